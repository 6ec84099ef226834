/*
 * Shows a review screen for a prescription order: it fills the contact fields from PrefManager,
 * shows the prescription image held on the application's Controller and, after a Yes in the
 * confirm dialog, sends the customer id, name, delivery address and image string to
 * insert_prescription_order. On success it clears the image from the Controller, and the thank-you
 * dialog's OK opens MainActivity and finishes. The profile flag ties the edit-info fragment to
 * back navigation. While it is set, back pops the fragment and restores the title and the place
 * button; otherwise back leaves for UploadPricriptionActivity.
 */
package com.milevia.dailyebasket

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.milevia.fragment.ProfileFragment
import com.milevia.model.Fruit
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.other.Controller
import com.milevia.services.ApiServices

import kotlinx.android.synthetic.main.activity_prescription_bill.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrescriptionBillActivity : AppCompatActivity() {

    lateinit var aController: Controller
    lateinit var prefManager: PrefManager

    /**
     * Copied from aController.prescip_image in onCreate and sent unchanged with the order.
     */
    private var imageStr: String = ""
    /**
     * Read only in onCreate, so an address edited elsewhere shows up only when a new instance of
     * this screen is created.
     */
    private var address: String = ""
    private var img: Bitmap? = null
    /**
     * True while ProfileFragment covers the screen; onBackPressed uses it to choose between
     * popping the fragment and leaving.
     */
    private var profile = false

    fun setProfile(profile: Boolean) {
        this.profile = profile
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prescription_bill)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)

        prefManager = PrefManager(this)
        aController = applicationContext as Controller
        address = prefManager.getString("Delivery_Address").toString()

        btn_place.visibility = View.VISIBLE
        edit_contact.setText(prefManager.getString("Cust_Contact"))
        edit_name.setText(prefManager.getString("Cust_Name"))
        edit_age.setText(prefManager.getString("Age_Group"))

        // Both the image and its string form come from the application-wide Controller; they are
        // cleared only after a successful order.
        imageStr = aController.prescip_image
        img = aController.image
        bill_image.setImageBitmap(img)

        // With an empty address, txt_address keeps the text it already has.
        if (address.length != 0) {
            txt_address.text = address
        }
        edit_addre.setOnClickListener {
            startActivity(Intent(this, LocationActivity::class.java)
                    .putExtra("coupan_code", "prescription"))
            // Finishing here means the screen runs onCreate again, and reads the address again,
            // only if it is started anew.
            finish()
        }
        edit_info.setOnClickListener {
            loadFragment(ProfileFragment(), "upload_payment")
            supportActionBar!!.title = "Profile"
            setProfile(true)
            // The place button is hidden so no order can be sent while the profile form is on top.
            btn_place.visibility = View.GONE
        }

        btn_place.setOnClickListener {

            var builder: AlertDialog.Builder = AlertDialog.Builder(this@PrescriptionBillActivity)
            builder.setMessage("Are you sure you want to place order?")
            builder.setTitle(getString(R.string.app_name))
            // Not cancelable, so the user must tap Yes or No.
            builder.setCancelable(false)
            builder.setPositiveButton("Yes") { di, _ ->
                di.dismiss()
                insertPriscption()
            }
            builder.setNegativeButton("No") { di, _ ->
                di.dismiss()
            }
            val alertdialog = builder.create()
            alertdialog.show()
        }
    }

    fun insertPriscption() {
        // This loader blocks input until the request returns; both callbacks dismiss it.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()

        val retrofit = ApiClient.retrofit
        val apiInterface = retrofit!!.create(ApiServices::class.java)
        // Both values are required: !! throws if either was never saved.
        val cust_id = prefManager.getString("Cust_Id")!!
        val cust_name = prefManager.getString("Cust_Name")!!

        val call = apiInterface.insert_prescription_order(cust_id, cust_name, address, imageStr)
        call.enqueue(object : Callback<Fruit> {
            // Only the loader closes, with no message, so the user can tap place again.
            override fun onFailure(call: Call<Fruit>, t: Throwable) {
                t.printStackTrace()
                dialog.dismiss()
            }

            override fun onResponse(call: Call<Fruit>, response: Response<Fruit>) {
                // An HTTP error has no body: it counts as an order not placed.
                val res = response.body()
                // Only res_code "1" counts as success; any other code, or a null body, shows the
                // toast.
                if (res?.res_code == "1") {
                    // This local shadows the loader; the dismiss at the end of onResponse still
                    // refers to the loader.
                    val dialog = Dialog(this@PrescriptionBillActivity)
                    dialog.setContentView(R.layout.thank_you)
                    dialog.setCancelable(false)
                    val txt = dialog.findViewById<TextView>(R.id.txt)
                    txt.text = "Thank u for your order."
                    dialog.setCanceledOnTouchOutside(false)
                    // Clearing the shared image means a later upload starts empty.
                    aController.prescip_image = ""
                    aController.image = null

                    val dialog_btn = dialog.findViewById<Button>(R.id.btn_ok)
                    dialog_btn.setOnClickListener {
                        dialog.dismiss()
                        startActivity(Intent(this@PrescriptionBillActivity, MainActivity::class.java)
                                .putExtra("op", "add"))
                        finish()
                    }
                    dialog.show()
                } else {
                    Toast.makeText(this@PrescriptionBillActivity, "Order not Place", Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            }
        })
    }


    private fun loadFragment(fragment: Fragment, tag: String) {
        val bundle = Bundle()
        // ProfileFragment receives the tag under the "type" key.
        bundle.putString("type", tag)
        fragment.arguments = bundle
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        // Being on the back stack lets super.onBackPressed() pop the fragment instead of finishing
        // the activity.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Example: edit_info sets profile to true; the first back resets it, restores the title
        // "Address Detail" and the button, and pops the fragment; a second back finds profile
        // false and opens UploadPricriptionActivity.
        if (profile) {
            profile = false
            supportActionBar!!.title = "Address Detail"
            btn_place.visibility = View.VISIBLE
            super.onBackPressed()
        } else {
            startActivity(Intent(this@PrescriptionBillActivity, UploadPricriptionActivity::class.java))
            finish()
        }
    }

}
