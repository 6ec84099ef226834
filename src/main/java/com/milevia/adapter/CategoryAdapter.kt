/*
 * Displays main categories as cards, each showing a name and an image. Tapping a card stores that
 * category's id in the application-level Controller. It then replaces the content of
 * fragment_container_viewpager with a new SubCatFragment on the back stack and sends a local
 * broadcast carrying cart_count 1. The adapter assumes it is created with a MainActivity as its
 * context.
 */
package com.milevia.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.R
import com.milevia.fragment.SubCatFragment
import com.milevia.model.MainCatagoy
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller

import java.util.ArrayList

class CategoryAdapter(
        private val context: Context,
        val list: ArrayList<MainCatagoy.MainCatagoyData>
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
    /**
     * Both fields are assigned in onCreateViewHolder, before any click can occur.
     */
    lateinit var aController: Controller
    lateinit var activity: MainActivity
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        val itemView =
                LayoutInflater.from(context).inflate(R.layout.card_category, parent, false)
        // Casting the constructor context fails unless the adapter is built with a MainActivity.
        activity = context as MainActivity
        aController=activity.applicationContext as Controller
        return ViewHolder(itemView)
    }

    override fun getItemCount() : Int{
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder) {
            itemView.findViewById<TextView>(R.id.txt_title).setText(list.get(position).main_cat_name)

            // Glide uses the adapter's context, so image loading is tied to that activity.
            Glide.with(context)
                    .load(list.get(position).Image)
                    .into(itemView.findViewById<ImageView>(R.id.imageView_one))

            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The category id is kept in shared Controller state as a string, where code
                    // outside this adapter can read it.
                    aController.catId=list.get(position).main_cat_id.toString()
                    val fragmentManager = activity.supportFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    val nextFrag = SubCatFragment()

                    val args = Bundle()
                    args.putString("catid",list.get(position).main_cat_id.toString())
                    aController.catId=list.get(position).main_cat_id.toString()
                    // The back-stack entry named "2" lets the Back button return from the
                    // subcategory screen to this list.
                    transaction.replace(R.id.fragment_container_viewpager, nextFrag)
                    transaction.addToBackStack("2")
                    transaction.commit()
                    // The broadcast uses the same action as the cart screen's quantity updates,
                    // with cart_count 1 instead of quantity data.
                    val returnIntent = Intent(CartBroadcastService.ACTION_LOCATION_BROADCAST)
                    returnIntent.putExtra("cart_count", 1)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(returnIntent)
                }
            })


        }}

    /**
     * The holder holds no view references; views are looked up on each bind.
     */
    class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)
}
