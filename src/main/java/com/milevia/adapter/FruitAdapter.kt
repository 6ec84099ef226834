package com.milevia.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.milevia.dailyebasket.FruitDetailsActivity
import com.milevia.dailyebasket.R
import com.milevia.model.FruitData
import com.milevia.network.PrefManager
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * The product grid. A card's quantity is the one of the Controller's cart entry with the same
 * Item_Id; add, increase and decrease change that entry as CartAdapter does.
 */
class FruitAdapter(internal val context: Context, internal var fruitsList: ArrayList<FruitData>) : RecyclerView.Adapter<FruitAdapter.ViewHolder>() {

    // The application object must be a Controller, which holds the cart.
    internal val aController = context.applicationContext as Controller

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.fruit_card, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = fruitsList.get(position)

        with(holder) {
            Glide.with(context)
                    .load(list.Image)
                    .into(itemView.findViewById<ImageView>(R.id.imageView))
            itemView.findViewById<TextView>(R.id.txt_name).setText(list.Item_Name)
            itemView.findViewById<TextView>(R.id.txt_category).setText(list.Category_Name)
            itemView.findViewById<TextView>(R.id.txt_mrp).setText("MRP ₹ " + DecimalFormat("0.00").format(list.MRP))
            itemView.findViewById<TextView>(R.id.txt_price).setText("₹ " + DecimalFormat("0.00").format(list.Selling_Amount))
            itemView.findViewById<TextView>(R.id.txt_offer).setText(list.Offer_Name)

            // q is the cart quantity, 0 while the product is not in the Controller's list.
            var q = 0
            for (i in 0 until aController.productsArraylistSize) {
                if (list.Item_Id == aController.getProducts(i).Item_Id) {
                    q = aController.getProducts(i).cart_qty
                    break
                }
            }
            itemView.findViewById<TextView>(R.id.counter).setText("" + q)
            itemView.findViewById<Button>(R.id.btn_add).visibility = if (q > 0) View.GONE else View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.linear_counter).visibility = if (q > 0) View.VISIBLE else View.GONE

            // The first add puts this product into the cart with quantity 1 and raises the badge
            // count kept in the "cart_count" preference.
            itemView.findViewById<Button>(R.id.btn_add).setOnClickListener {
                list.cart_qty = 1
                aController.setProducts(list)
                val prefManager = PrefManager(context)
                prefManager.setInt("cart_count", prefManager.getInt("cart_count")!! + 1)
                updateCart(list.Item_Id, 1)
                notifyItemChanged(position)
            }

            itemView.findViewById<Button>(R.id.increase).setOnClickListener {
                q = q + 1
                updateCart(list.Item_Id, q)
                notifyItemChanged(position)
            }

            // Decrease does nothing at zero; at zero the product leaves the cart.
            itemView.findViewById<Button>(R.id.decrease).setOnClickListener {
                if (q > 0) {
                    q = q - 1
                    updateCart(list.Item_Id, q)
                    notifyItemChanged(position)
                }
            }

            itemView.setOnClickListener {
                context.startActivity(Intent(context, FruitDetailsActivity::class.java)
                        .putExtra("Item_Name", list.Item_Name)
                        .putExtra("Category_Name", list.Category_Name)
                        .putExtra("Item_Description", list.Item_Description)
                        .putExtra("Selling_Amount", list.Selling_Amount.toInt())
                        .putExtra("Offer_Name", list.Offer_Name ?: "")
                        .putExtra("Image", list.Image)
                        .putExtra("op", "add"))
            }
        }
    }

    /**
     * Stores quantity q in the cart entry with this id and recounts the cart, as CartAdapter does:
     * receivers of ACTION_LOCATION_BROADCAST get "qty" (item count) and "total" (sum of price ×
     * qty). An entry whose quantity reaches 0 is removed and "cart_count" 2 is sent, which
     * MainActivity counts down.
     */
    private fun updateCart(id: Int, q: Int) {
        var total = 0.0
        var k = 0
        var qt = -1
        for (j in 0 until aController.productsArraylistSize) {
            if (id == aController.getProducts(j).Item_Id) {
                aController.getProducts(j).cart_qty = q
                qt = j
            }
            k = k + aController.getProducts(j).cart_qty
            total = total + aController.getProducts(j).Selling_Amount * aController.getProducts(j).cart_qty
        }
        if (q == 0 && qt >= 0) {
            aController.removeProducts(qt)
            val returnIntent = Intent(CartBroadcastService.ACTION_LOCATION_BROADCAST)
            returnIntent.putExtra("cart_count", 2)
            LocalBroadcastManager.getInstance(context).sendBroadcast(returnIntent)
        }
        val returnIntent = Intent(CartBroadcastService.ACTION_LOCATION_BROADCAST)
        returnIntent.putExtra("qty", k)
        returnIntent.putExtra("total", total)
        LocalBroadcastManager.getInstance(context).sendBroadcast(returnIntent)
    }

    override fun getItemCount(): Int {
        return fruitsList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
