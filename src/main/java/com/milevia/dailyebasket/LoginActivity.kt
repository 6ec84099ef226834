/*
 * Signs a customer in by phone number. The verify button checks connectivity and the number's
 * length, then webService sends the number with the push id. A result code of 1 hands off to phone
 * verification, and any other code opens the referral screen. insertUser creates an account and,
 * on success, saves the customer id, contact, referral code and login flag in preferences before
 * opening the main screen. A connectivity receiver lives from onCreate to onDestroy. Both requests
 * read tokan_id and show a blocking loader dialog until their callback runs.
 */
package com.milevia.dailyebasket

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.milevia.model.Login
import com.milevia.model.User
import com.milevia.model.UserData
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import com.milevia.services.NetworkStateReceiver
import com.google.gson.Gson
import com.onesignal.OneSignal
import java.io.IOException
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : Activity(), NetworkStateReceiver.NetworkStateReceiverListener{

    private lateinit var networkStateReceiver: NetworkStateReceiver
    // Empty until the push service reports its ids; the sign-in does not wait for them.
    private var tokan_id : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // statusBarColor only takes effect once translucent status is cleared and system bar
        // backgrounds are drawn, so these two flags are set before the colour.
        val window = this.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // statusBarColor exists from API 21, so older devices skip the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#ddd4cb")
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver.addListener(this)
        this.registerReceiver(networkStateReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

        // The OneSignal user id is kept as the push token once a registration id exists
        OneSignal.idsAvailable(object : OneSignal.IdsAvailableHandler {
            override fun idsAvailable(userId: String?, registrationId: String?) {
                // When the registration id is null, tokan_id keeps its previous value, so a login
                // can still be sent with the empty token.
                if (registrationId != null)
                    tokan_id = userId
            }
        })

        btn_verify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Connectivity is queried at tap time, so no request starts while offline and only
                // the short toast shows.
                if(NetworkStateReceiver.isConnected()){
                    val str_contact = edit_contact.getText().toString().trim()
                    // Only the length after trimming is checked: " 0123456789 " trims to ten
                    // characters and passes, while a nine-character entry shows the long toast.
                    if (!str_contact.isEmpty() && str_contact.length == 10) {
                        webService(str_contact)
                    } else {
                        Toast.makeText(this@LoginActivity, "Please enter valid contact number.", Toast.LENGTH_LONG).show()
                    }
                }
                else{
                    Toast.makeText(this@LoginActivity, "Internet Connection not available", Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

    // Pairs with the registration in onCreate.
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkStateReceiver)
    }

    /**
     * Left empty; connectivity is checked on demand in the verify click handler instead of being
     * tracked here.
     */
    override fun networkAvailable() {

    }

    override fun networkUnavailable() {

    }

    private fun webService(str_contact : String){
        // The loader can't be closed by back press or outside touch, so each path below (response,
        // failure or a throw while building the call) dismisses it.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            // enqueue runs the request off the main thread and Retrofit delivers callbacks on the
            // main thread on Android, which lets them start activities and dismiss the dialog
            // directly.
            apiService.login(str_contact,tokan_id!!).enqueue(object : Callback<Login> {
                override fun onResponse(call: Call<Login>, response: Response<Login>) {
                    if (response.isSuccessful) {
                        var res = response.body()!!
                        // res_code is compared through toString, so success needs it to print
                        // exactly as 1.
                        if (res.res_code.toString() == "1") {
                            println("Login onResponse:"+Gson().toJson(res))
                            // Known numbers go to verification with login set to "1", and finish
                            // keeps back from returning to this screen.
                            startActivity(Intent(this@LoginActivity, VerifyPhoneActivity::class.java).putExtra("contact", str_contact).putExtra("tokan_id", tokan_id).putExtra("login", "1"))
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            finish()

                        } else {
                            // Any other code opens the referral screen without finish and without
                            // the login extra, leaving this screen on the back stack.
                            startActivity(Intent(this@LoginActivity, RefferalActivity::class.java).putExtra("contact", str_contact).putExtra("tokan_id", tokan_id))
                        }
                    }
                    dialog.dismiss()
                }
                override fun onFailure(call: Call<Login>, t: Throwable) {
                    Log.d("mytag", "Login onFailure:" + t.message)
                    dialog.dismiss()
                }
            })
        } catch (e: Exception) {
            Log.d("mytag", "Login Exception:" + e.message)
            dialog.dismiss()
        }
    }
    fun insertUser(str_contact:String ,reffer:String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            // Sends the contact and push token with platform "ANDROID" and status "ACTIVE"; the
            // other fields go as blanks or "0".
            apiService.insertUser("", str_contact,"","",tokan_id!!,"ANDROID","ACTIVE","","","0").enqueue(object : Callback<User> {
                override fun onResponse(call: Call<User>, response: Response<User>) {
                    if (response.isSuccessful) {
                        Log.d("mytag","Response:" + response.message())
                        val res = response.body()!!
                        if (res.res_code.toString() == "1") {
                            // The first userData record is taken as the new customer; its id and
                            // referral code are stored as strings.
                            val user:UserData = res.userData!![0]
                            Toast.makeText(this@LoginActivity, "Welcome to Dawa Shop", Toast.LENGTH_SHORT).show()
                            val prefManager = PrefManager(this@LoginActivity)
                            prefManager.setString("Cust_Id", user.Cust_Id.toString())
                            prefManager.setString("Cust_Contact",str_contact)
                            prefManager.setString("Refferal", user.Referral_Code.toString())
                            prefManager.setString("Banner","1")
                            prefManager.setLogin(true)
                            // MainActivity receives op "new", and finish keeps back from returning
                            // to the login screen.
                            startActivity(Intent(this@LoginActivity, MainActivity::class.java).putExtra("op","new"))
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            finish()
                        } else {
                            // A code other than 1 shows the server's message and keeps the user on
                            // this screen.
                            Toast.makeText(this@LoginActivity, res.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    dialog.dismiss()
                }
                override fun onFailure(call: Call<User>, t: Throwable) {
                    // A failure only closes the loader, with no message to the user.
                    dialog.dismiss()
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
