/*
 * Shows one product from intent extras: name, category, description, price, an optional offer, and
 * an image that Glide loads from the "Image" URL extra. Back closes this screen and opens
 * MainActivity, passing on the "op" extra it received.
 */
package com.milevia.dailyebasket

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.milevia.other.Controller

class FruitDetailsActivity : AppCompatActivity() {
    private var minteger = 1

    lateinit var aController:Controller

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fruit_detail)

        aController = applicationContext as Controller

        findViewById<TextView>(R.id.txt_name).text = intent.getStringExtra("Item_Name")
        findViewById<TextView>(R.id.txt_category).text = intent.getStringExtra("Category_Name")
        findViewById<TextView>(R.id.txt_desc).text = intent.getStringExtra("Item_Description")
        // The price extra is an int with ".0" appended, so 45 shows "Price : ₹ 45.0", and a
        // missing extra shows 0.
        findViewById<TextView>(R.id.txt_price).text =
            "Price : ₹ " + intent.getIntExtra("Selling_Amount", 0) + ".0"

        val offer = intent.getStringExtra("Offer_Name")
        // The "Offer_Name" extra must be present, because a missing extra is null and isEmpty
        // would throw; an empty offer hides the offer text.
        if (offer.isEmpty()) {
            findViewById<TextView>(R.id.txt_offer).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.txt_offer).text = intent.getStringExtra("Offer_Name")
        }

        Glide.with(this).load(intent.getStringExtra("Image")).into(findViewById<ImageView>(R.id.imageView))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this,MainActivity::class.java)
                .putExtra("op",intent.getStringExtra("op"))
        )
        finish()
    }
}
