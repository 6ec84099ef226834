/*
 * Collects a delivery address, checks each field in order, joins them into one comma-separated
 * line and stores it locally. It then sends the whole customer profile, read back from
 * preferences, to the server. On a code of 1 it saves the profile and moves on. The next screen is
 * the prescription bill when the caller passed "prescription", and otherwise the bill summary with
 * that value as the coupon code. Back navigation opens the same next screen rather than the
 * previous one.
 */
package com.milevia.dailyebasket

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.milevia.model.User
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import com.onesignal.OneSignal

import kotlin.text.Regex

import kotlinx.android.synthetic.main.activity_location.*

import retrofit2.Call
import retrofit2.Response

class LocationActivity : AppCompatActivity() {


    lateinit var prefManager:PrefManager
    /**
     * Comes from the "coupan_code" extra and picks the next screen both on save and on back.
     */
    var coupancode = ""
    /**
     * Stays empty unless the OneSignal callback supplies an id. It is sent to the server as the
     * device token.
     */
    var tokan_id = ""
    private var flatnamepattern = "^\\s*[\\da-zA-Z_0-9][^\\w][\\d0-9a-zA-Z_0-9\\s]*$"
    /**
     * Allows optional leading spaces, then a letter or digit, then letters, digits and spaces.
     * "Green Park 2" matches, while "St. Mark" fails on the dot.
     */
    internal var namepattern = "^\\s*[\\da-zA-Z][\\da-zA-Z\\s]*$"
    /**
     * matches() needs the whole string to fit, so this accepts 1 to 6 digits: "411001" passes, and
     * "4110012" and "41a" fail.
     */
    internal var pinpattern = "[0-9]{1,6}$"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)

        prefManager = PrefManager(this)

        // The caller must supply this extra; if it is absent, !! throws and the screen does not
        // open.
        coupancode = intent.getStringExtra("coupan_code")!!
        val address = prefManager.getString("Delivery_Address")!!
        // A previously saved address is shown for reference. With none, both the field and its
        // label are hidden.
        if (address.length != 0 ) {
            edit_address.setText(address)
        }
        else {
            txt_select.visibility = View.GONE
            edit_address.visibility = View.GONE
        }

        // The user id is kept only when a registration id is also present.
        OneSignal.idsAvailable { userId, registrationId ->
            if (registrationId != null) {
                tokan_id = userId
            }

        }

        btn_save.setOnClickListener {

            val apartment = edit_apt.text.toString()
            val society = edit_society.text.toString()
            val street = edit_location.text.toString()
            val city = edit_city.text.toString()
            val landmark = edit_landmark.text.toString()
            val pincode = edit_pincode.text.toString()

            // Conditions are tested top-down and only the first failing field shows a toast, so
            // one message appears per tap. Empty and badly formatted values get the same text.
            // Apartment is only checked for being non-empty.
            when
            {
                apartment.length == 0 -> Toast.makeText(this,"Please enter flat/house number.",Toast.LENGTH_LONG).show()
                society.length == 0 -> Toast.makeText(this, "Please enter society name.", Toast.LENGTH_LONG).show()
                !society.matches(Regex(namepattern)) -> Toast.makeText(this, "Please enter society name.", Toast.LENGTH_LONG).show()
                street.length == 0 -> Toast.makeText(this, "Please enter street/location.", Toast.LENGTH_LONG).show()
                !street.matches(Regex(namepattern)) -> Toast.makeText(this, "Please enter street/location.", Toast.LENGTH_LONG).show()
                city.length == 0 -> Toast.makeText(this, "Please enter city.", Toast.LENGTH_LONG).show()
                !city.matches(Regex(namepattern)) -> Toast.makeText(this, "Please enter city.", Toast.LENGTH_LONG).show()
                landmark.length == 0 -> Toast.makeText(this, "Please enter landmark.", Toast.LENGTH_LONG).show()
                !landmark.matches(Regex(namepattern)) -> Toast.makeText(this, "Please enter landmark.", Toast.LENGTH_LONG).show()
                pincode.length == 0 -> Toast.makeText(this, "Please enter pincode.", Toast.LENGTH_LONG).show()
                !pincode.matches(Regex(pinpattern))-> Toast.makeText(this, "Please enter pincode.", Toast.LENGTH_LONG).show()
                else ->
                {
                   // For example "12, Green Park, MG Road, Pune, Near Temple, 411001".
                   val strAdd = "$apartment, $society, $street, $city, $landmark, $pincode"
                    // Saved before the request, so the new address stays on the device even if the
                    // server update fails.
                    prefManager.setString("Delivery_Address", strAdd)

                    // The remaining profile fields are read back from preferences so the update
                    // resends them unchanged alongside the new address.
                    val cust_name = prefManager.getString("Cust_Name")!!
                    val age_grup = prefManager.getString("Age_Group")!!
                    val cust_gend = prefManager.getString("Gender")!!
                    val email_txt = prefManager.getString("Email")!!
                    updateUser(cust_name, strAdd, age_grup, cust_gend, email_txt)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * super runs first and ends this screen. The chosen bill screen is then started, so back leads
     * forward to billing, not to the earlier screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()


        if (coupancode == "prescription")
        {
            startActivity(Intent(this,PrescriptionBillActivity::class.java))
            finish()
        }
        else
        {
            startActivity(Intent(this,BillSummeryActivity::class.java).putExtra("coupanCode",coupancode))
            finish()

        }

    }
    /**
     * Sends the arguments in this order: customer id, name, contact, gender, address, device
     * token, platform "ANDROID", status "Active", email and age group. The id and contact come
     * from preferences.
     */
    fun updateUser(str_name:String, str_address:String, str_age:String, str_gender:String, str_email:String)
    {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCanceledOnTouchOutside(false)
        // Unlike the home loader, this one cannot be dismissed by the user, so the screen stays
        // blocked until a response or failure arrives.
        dialog.setCancelable(false)
        dialog.show()

        try
        {
            ApiClient.getRetrofit()!!.create(ApiServices::class.java).updateUser(prefManager.getString("Cust_Id")!!,str_name,prefManager.getString("Cust_Contact")!!,
                    str_gender,str_address,tokan_id ,"ANDROID","Active",str_email,str_age).enqueue(object : retrofit2.Callback<User> {
                override fun onResponse(call: Call<User>, response: Response<User>) {
                    if (response.isSuccessful)
                    {
                        val user = response.body()!!

                        // On any other code, or an HTTP error, the loader closes, the user stays
                        // on this screen, and no message is shown.
                        if (user.res_code.toString() == "1")
                        {
                            prefManager.setString("Cust_Name",str_name)
                            prefManager.setString("Gender",str_gender)
                            prefManager.setString("Delivery_Address",str_address)
                            prefManager.setString("Age_Group",str_age)
                            prefManager.setString("Email",str_email)
                            dialog.dismiss()
                            if (coupancode == "prescription")
                            {
                                startActivity(Intent(this@LocationActivity,PrescriptionBillActivity::class.java))
                                this@LocationActivity.finish()

                            }
                            else
                            {
                                startActivity(Intent(this@LocationActivity,BillSummeryActivity::class.java).putExtra("coupanCode",coupancode))
                                this@LocationActivity.finish()
                            }

                        }
                    }
                    // Also reached after the success branch, so dismiss can run twice for one
                    // response.
                    dialog.dismiss()
                }
                // Failure only closes the loader. The address saved before the request remains in
                // preferences.
                override fun onFailure(call: Call<User>, t: Throwable)
                {
                    dialog.dismiss()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
