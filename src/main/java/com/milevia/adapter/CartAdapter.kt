/*
 * Shows the cart rows from a list of FruitData and lets the user raise or lower each row's
 * quantity. Each quantity change is written into the matching entry, by Item_Id, in the product
 * list held by the application-level Controller. The adapter then sums cart_qty and Selling_Amount
 * × cart_qty over that whole list and sends both sums in a local broadcast with
 * CartBroadcastService's action. A row that drops to zero is removed from this adapter and, when
 * its Controller entry is zero, from the Controller too; an emptied cart resets the coupon fields
 * and returns to MainActivity.
 */
package com.milevia.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.R
import com.milevia.model.FruitData
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * biryaniList is the list actually shown and shrinks as rows reach zero; context loads images and
 * builds the intent back to MainActivity.
 */
class CartAdapter(internal val context: Context, internal var biryaniList : ArrayList<FruitData>) : RecyclerView.Adapter<CartAdapter.ViewHolder>() {

    /**
     * Both lateinit fields are set in onCreateViewHolder, so the click handlers only work after at
     * least one holder has been created.
     */
    lateinit var activity: Activity
    lateinit var aController : Controller

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cart_item, parent, false)
        // The cast assumes the list is hosted directly by an Activity; any other context throws
        // ClassCastException here.
        activity = itemView.context as Activity
        aController=activity.applicationContext as Controller

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // One cart item, despite the name.
        val list = biryaniList.get(position)

        with(holder) {

            val textView = itemView.findViewById(R.id.txt_name) as TextView
            // Lets a long item name scroll inside its text view instead of being cut off.
            textView.setMovementMethod(ScrollingMovementMethod())

            // thumbnail(0.1f) first shows a tenth-size image while the full image loads.
            Glide.with(context.applicationContext)
                    .load(list.Image)
                    .thumbnail(0.1f)
                    .into(itemView.findViewById<ImageView>(R.id.imageView))
            itemView.findViewById<TextView>(R.id.txt_name).setText(list.Item_Name)
            itemView.findViewById<TextView>(R.id.txt_category).setText(list.Category_Name)

            Log.d("mytag","CART UNIT:"+list.Base_Unit)
            if(list.Base_Unit.equals("dozen")){
                // Price is unit price times quantity, for example 45.5 × 3 gives "₹ 136.50 | "
                // followed by Base_Qty and Base_Unit.
                itemView.findViewById<TextView>(R.id.txt_total).setText("₹ "+ DecimalFormat("0.00").format(list.Selling_Amount * list.cart_qty) +" | "+list.Base_Qty +" "+list.Base_Unit)
            }else  if(list.Base_Unit.equals("piece")){
                itemView.findViewById<TextView>(R.id.txt_total).setText("₹ "+ DecimalFormat("0.00").format(list.Selling_Amount * list.cart_qty)+" | "+list.Base_Qty +" "+list.Base_Unit)
            }else {
                itemView.findViewById<TextView>(R.id.txt_total).setText("₹ "+ DecimalFormat("0.00").format(list.Selling_Amount * list.cart_qty) +" | "+list.Base_Qty +" "+list.Base_Unit)
            }

            // q starts from the row's own cart_qty but is replaced by the Controller's copy when
            // an entry with the same Item_Id exists. Both click listeners capture this same q, so
            // they share one running count for this binding.
            var q=list.cart_qty
            // The counter panel is made visible only when such a Controller entry is found.
            for(i in 0..(aController.productsArraylistSize-1)){
                if(list.Item_Id.equals(aController.getProducts(i).Item_Id)){
                    itemView.findViewById<LinearLayout>(R.id.linear_counter).visibility=LinearLayout.VISIBLE
                    q=aController.getProducts(i).cart_qty
                    itemView.findViewById<TextView>(R.id.counter).setText(""+aController.getProducts(i).cart_qty)
                    break
                }
            }

            itemView.findViewById<Button>(R.id.decrease).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // Decrease does nothing at zero, so q never goes negative.
                    if(q>0){
                        q=q-1
                        holder.itemView.findViewById<TextView>(R.id.counter).setText(""+q)

                        val productsArraylistSize=aController.productsArraylistSize
                        var total=0.0
                        var k=0
                        var qt=0
                        // One pass writes the new quantity into the matching entry and totals
                        // every entry afterwards. Example: entries at 2 × 30.0 and 1 × 50.0 give k
                        // = 3 and total = 110.0. qt keeps the index of the last match.
                        for(j in 0..(productsArraylistSize-1)){
                            if(list.Item_Id.equals(aController.getProducts(j).Item_Id)){
                                (aController.getProducts(j)).cart_qty=q
                                qt=j
                            }
                            k=k+aController.getProducts(j).cart_qty
                            total=total+((aController.getProducts(j).Selling_Amount)*(aController.getProducts(j).cart_qty))

                        }
                        val returnIntent = Intent(CartBroadcastService.ACTION_LOCATION_BROADCAST)
                        returnIntent.putExtra("qty", k)
                        returnIntent.putExtra("total", total)
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(returnIntent)

                        // The zero path removes the Controller entry only if its stored quantity
                        // is zero, then sends cart_count 2.
                        if(q==0){
                            if(aController.getProducts(qt).cart_qty==0){
                                aController.removeProducts(qt)
                                val returnIntent = Intent(CartBroadcastService.ACTION_LOCATION_BROADCAST)
                                returnIntent.putExtra("cart_count", 2)
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(returnIntent)
                            }

                            // The same qty and total are sent again after the removal.
                            val returnIntent1 = Intent(CartBroadcastService.ACTION_LOCATION_BROADCAST)
                            returnIntent1.putExtra("qty", k)
                            returnIntent1.putExtra("total", total)
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(returnIntent1)
                            // position is the index captured when this row was bound.
                            biryaniList.removeAt(position)
                            notifyItemRemoved(position)
                            notifyDataSetChanged()

                            holder.itemView.findViewById<LinearLayout>(R.id.linear_counter).visibility=LinearLayout.GONE
                            // When the Controller list is empty, the four coupon fields are reset
                            // to empty strings. MainActivity is then started with op=add and this
                            // activity is finished.
                            if(aController.productsArraylistSize==0){

                                aController.coupon_value=""
                                aController.coupon_amt=""
                                aController.coupon_value_type=""
                                aController.coupon_code=""
                                activity.startActivity(Intent(context, MainActivity::class.java).putExtra("op", "add"))
                                activity.finish()
                            }

                        }else{
                            // Rebinding rereads the quantity from the Controller, which keeps the
                            // counter and price in step with q.
                            notifyItemChanged(position)
                            notifyDataSetChanged()
                        }


                    }
                }
            })

            // Increase has no upper limit. If no Controller entry matches Item_Id, only the
            // counter text changes and the broadcast sums stay the same.
            itemView.findViewById<Button>(R.id.increase).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {

                    val productsArraylistSize=aController.productsArraylistSize
                    q=q+1

                    holder.itemView.findViewById<TextView>(R.id.counter).setText(""+q)
                    var total=0.0
                    var k=0

                    for(i in 0..(productsArraylistSize-1)){
                        if(list.Item_Id.equals(aController.getProducts(i).Item_Id)){
                            (aController.getProducts(i)).cart_qty=q
                        }
                        k=k+aController.getProducts(i).cart_qty
                        total=total+((aController.getProducts(i).Selling_Amount)*(aController.getProducts(i).cart_qty))
                    }

                    val returnIntent = Intent(CartBroadcastService.ACTION_LOCATION_BROADCAST)
                    returnIntent.putExtra("qty", k)
                    returnIntent.putExtra("total", total)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(returnIntent)
                    notifyItemChanged(position)
                    notifyDataSetChanged()


                }
            })

        }
    }

    /**
     * The count follows biryaniList, so removed rows disappear from the list immediately.
     */
    override fun getItemCount(): Int {
        return biryaniList.size
    }

    /**
     * The holder caches no views; every bind looks them up again with findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
