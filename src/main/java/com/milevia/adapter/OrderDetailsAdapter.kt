/*
 * Binds OrderDetailsData items into order_detail_card rows, showing each item's image, name,
 * category and a quantity-and-amount line.
 */
package com.milevia.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.milevia.dailyebasket.R
import com.milevia.model.OrderDetailsData
import java.util.ArrayList

class OrderDetailsAdapter(private val context: Context, private var biryaniList: ArrayList<OrderDetailsData>) :
    RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder>() {
    lateinit var activity: Activity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.order_detail_card,
                        parent, false)
        // Takes the inflated view's context, which must be an Activity, or the cast throws.
        activity = itemView.context as Activity
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = biryaniList[position]

        // Loading through the application context keeps the request free of the activity's
        // lifecycle; thumbnail(0.1f) shows a tenth-size version while the full image loads.
        Glide.with(context.applicationContext)
                .load(data.Image)
                .thumbnail(0.1f)
                .into(holder.itemView.findViewById<ImageView>(R.id.imageView))

        holder.itemView.findViewById<TextView>(R.id.txt_name).text = data.Item_Name
        holder.itemView.findViewById<TextView>(R.id.txt_category).text = data.Category_Name
        var qty = data.Order_Qty

        // Singular only when the quantity is present and equals 1: quantity 1 with amount 50 reads
        // "1 Item | ₹ 50", while 3 reads "3 Items | …"; a null quantity falls to the else branch
        // and shows "null Items".
        if(qty!=null && qty.toInt()==1){
            holder.itemView.findViewById<TextView>(R.id.txt_total).text  = qty.toString()+ " Item | "+"\u20B9 "+data.Net_Amount
        }else{
            holder.itemView.findViewById<TextView>(R.id.txt_total).text  = qty.toString()+" Items | "+"\u20B9 "+data.Net_Amount
        }
    }

    override fun getItemCount(): Int {
        return biryaniList.size

    }



    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
