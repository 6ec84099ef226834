/*
 * Handles the referral step of sign-up using the mobile number and token passed in the launching
 * Intent. The button either checks the entered code through getReferral or registers at once with
 * "0" as the referral value. A code is accepted only when the referral response's message is
 * exactly "True"; insertUser then runs with that code. insertUser stores the customer id, contact,
 * referral code, a banner flag and the login state in PrefManager, then opens MainActivity with op
 * "new". Each request shows a non-cancelable loader that its callbacks dismiss.
 */
package com.milevia.dailyebasket

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.milevia.model.User
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RefferalActivity : Activity() {

    /**
     * Device token from the Intent; insertUser needs it non-null and sends it along with the
     * platform "ANDROID".
     */
    private var tokan_id: String? = null
    lateinit var refferal_buttonSignIn: Button
    lateinit var edit_refferal: EditText
    /**
     * Taken from the "contact" extra; the !! in onCreate throws if that extra is absent.
     */
    lateinit var mobile: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refferal)

        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // statusBarColor is set only on API 21 and above, where that property exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#ddd4cb")
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mobile = intent.getStringExtra("contact")!!
        tokan_id = intent.getStringExtra("tokan_id")

        edit_refferal = findViewById(R.id.edit_refferal)
        refferal_buttonSignIn = findViewById(R.id.refferal_buttonSignIn)
        refferal_buttonSignIn.setOnClickListener {

            val refferal_str = edit_refferal.text.toString()
            // Empty input skips the check and registers with "0". Any other text, even spaces
            // only, goes to getRefer.
            if (!refferal_str.equals("")) {
                getRefer(refferal_str)
            } else {
                insertUser(mobile, "0")
            }
        }
    }

    fun insertUser(str_contact: String, reffer: String) {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {
            val retrofit = ApiClient.retrofit
            val apiInterface = retrofit!!.create(ApiServices::class.java)
            // This local shadows the field, and !! throws if no token was passed in.
            var tokan_id = this.tokan_id!!

            // Empty strings fill the fields this screen does not collect; the referral value is
            // passed last.
            val call = apiInterface.insertUser("", str_contact, "", "", tokan_id, "ANDROID", "ACTIVE", "", "", reffer)
            call.enqueue(object : Callback<User> {
                override fun onResponse(call: Call<User>, response: Response<User>) {
                    // An unsuccessful HTTP response only closes the loader.
                    if (response.isSuccessful) {
                        Log.d("mytag", "Response:" + response.message())
                        val res = response.body()!!
                        if (res.res_code.toString() == "1") {
                            // The first entry in userData is taken as the new account, and its
                            // Referral_Code is saved as "Refferal".
                            val user = res.userData!!.get(0)
                            val refferal_id = user.Referral_Code.toString()
                            Toast.makeText(this@RefferalActivity, "Welcome to Daily eBasket", Toast.LENGTH_SHORT).show()
                            val prefManager = PrefManager(this@RefferalActivity)
                            prefManager.setString("Cust_Id", user.Cust_Id.toString())
                            prefManager.setString("Cust_Contact", str_contact)
                            prefManager.setString("Refferal", refferal_id)
                            // Banner is set to "1" on every new registration.
                            prefManager.setString("Banner", "1")
                            prefManager.setLogin(true)
                            startActivity(Intent(this@RefferalActivity, MainActivity::class.java)
                                    .putExtra("op", "new"))
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            // Finishing keeps back from returning to this screen after sign-up.
                            finish()
                        } else {
                            // When res_code is not "1", the server's message is shown and the user
                            // stays here.
                            Toast.makeText(this@RefferalActivity, res.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    dialog.dismiss()
                }

                override fun onFailure(call: Call<User>, t: Throwable) {
                    dialog.dismiss()
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun getRefer(referral_id: String) {
        // Repeats the caller's emptiness check; an empty id does nothing.
        if (referral_id.length != 0) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_loader)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
            try {
                val retrofit = ApiClient.retrofit
                val apiInterface = retrofit!!.create(ApiServices::class.java)
                val call = apiInterface.getReferral(referral_id)
                call.enqueue(object : Callback<User> {
                    @SuppressLint("SetTextI18n")
                    override fun onResponse(call: Call<User>, response: Response<User>) {
                        // The loader closes before insertUser opens its own, so only one is shown
                        // at a time.
                        dialog.dismiss()
                        if (response.isSuccessful) {
                            val body = response.body()!!
                            // Example: message "True" leads to insertUser(mobile, code). "true",
                            // or a null message (toString gives "null"), leads to the invalid-code
                            // alert instead.
                            if (body.message.toString() == "True") {
                                insertUser(mobile, referral_id)
                            } else {
                                val builder = AlertDialog.Builder(this@RefferalActivity)
                                builder.setMessage("Please Enter Valid Referral Code.")
                                builder.setTitle("Referral")
                                builder.setCancelable(true)
                                builder.setPositiveButton("OK") { di, _ -> di.dismiss() }
                                val alertdialog = builder.create()
                                alertdialog.show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<User>, t: Throwable) {
                        // A failure only logs and closes the loader, leaving the code in place so
                        // the user can retry.
                        Log.d("mytag", "Login onFailure:" + t.message)
                        dialog.dismiss()
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
