/*
 * Fetches the company record once at launch through an enqueued Retrofit call, whose callbacks run
 * on the main thread. A successful answer with res_code 1 copies the first record into string
 * preferences, then opens the next screen and finishes. Any other answer or a network failure only
 * shows a toast, and nothing here sends the request again until onCreate runs again.
 */
package com.milevia.dailyebasket

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.milevia.model.Company
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher: stores the shop settings as string preferences under their own names, then opens
 * MainActivity when logged in, else LoginActivity. Without settings it stays here, so no later
 * screen reads missing ones.
 */
class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        getCompanyData()
    }

    private fun getCompanyData() {
        // ApiClient.retrofit is built on first use of ApiClient, which needs
        // Controller.getInstance() to be set already.
        ApiClient.retrofit!!.create(ApiServices::class.java).getCompanyData().enqueue(object : Callback<Company> {
            override fun onResponse(call: Call<Company>, response: Response<Company>) {
                // res_code must print as exactly 1 through toString(), and the !! on body() throws
                // if a successful response has no body.
                if (response.isSuccessful && response.body()!!.res_code.toString() == "1") {
                    // Only the first companyData element is used, and an empty list makes the [0]
                    // access throw.
                    val data = response.body()!!.companyData!![0]
                    val prefManager = PrefManager(this@SplashActivity)
                    // toString() on a null field gives the text null, and that text is what gets
                    // stored.
                    prefManager.setString("Address", data.Address.toString())
                    prefManager.setString("Cmp_Id", data.Cmp_Id.toString())
                    prefManager.setString("Company_Name", data.Company_Name.toString())
                    prefManager.setString("Contact_No1", data.Contact_No1.toString())
                    prefManager.setString("Contact_No2", data.Contact_No2.toString())
                    prefManager.setString("Delivery_Charge_Amt", data.Delivery_Charge_Amt.toString())
                    prefManager.setString("Email_Id", data.Email_Id.toString())
                    prefManager.setString("End_Time", data.End_Time.toString())
                    prefManager.setString("GST_Per", data.GST_Per.toString())
                    prefManager.setString("Mini_Order_Value", data.Mini_Order_Value.toString())
                    prefManager.setString("Point_Value", data.Point_Value.toString())
                    prefManager.setString("Referral_Per", data.Referral_Per.toString())
                    prefManager.setString("Referral_Point", data.Referral_Point.toString())
                    prefManager.setString("Start_Time", data.Start_Time.toString())
                    prefManager.setString("Status", data.Status.toString())
                    prefManager.setString("Wallet_Usage_Percent", data.Wallet_Usage_Percent.toString())
                    prefManager.setString("bonus_amt", data.bonus_amt.toString())
                    // Login state is read only after every setting is written, so either next
                    // screen finds the settings stored.
                    if (prefManager.isLogin) {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java).putExtra("op", "new"))
                    } else {
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                    }
                    // Finishing takes the splash off the back stack, so Back from the next screen
                    // does not return here.
                    finish()
                } else {
                    Toast.makeText(this@SplashActivity, "Something went wrong. Please retry.", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<Company>, t: Throwable) {
                Log.d("mytag", "Company onFailure:" + t.message)
                Toast.makeText(this@SplashActivity, "Internet Connection not available", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
