/*
 * Verifies a phone number with a Firebase SMS code, then either logs the user in or registers them
 * on the app's backend, saves the returned customer data through PrefManager and opens
 * MainActivity. onCreate reads the contact, token and login flag from the launching intent and
 * starts verification at once. The callbacks object stores the verification id that
 * verifyVerificationCode needs, or fills in and submits the code itself when it arrives
 * automatically. After a successful Firebase sign-in, the login extra picks the path: "1" calls
 * webService, anything else calls insertUser, and each shows a loader dialog while its Retrofit
 * call runs.
 */
package com.milevia.dailyebasket

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import com.chaos.view.PinView
import com.milevia.model.Login
import com.milevia.model.User
import com.milevia.model.UserData
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyPhoneActivity : Activity() {
    private var mAuth: FirebaseAuth? = null
    private var mobile: String? = null
    /**
     * Token from the launching intent; insertUser and webService both send it to the backend, and
     * webService also stores it under "Token".
     */
    private var tokan_id: String? = null
    /**
     * Null until onCodeSent runs; verifyVerificationCode refuses to build a credential while it is
     * null.
     */
    private var mVerificationId: String? = null
    /**
     * Only the exact value "1" selects the login path in signInWithPhoneAuthCredential.
     */
    private var login: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_phone)
        val window = this.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // statusBarColor exists only from API 21, so older devices keep their default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#ddd4cb")
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        mAuth = FirebaseAuth.getInstance()
        // All three extras are read as nullable, but contact and tokan_id are later asserted
        // non-null, so the launcher must supply both.
        mobile = intent.getStringExtra("contact")
        tokan_id = intent.getStringExtra("tokan_id")
        login = intent.getStringExtra("login")
        println("BIRYANI - CONTACT NUMBER : $mobile")
        // Verification starts as soon as the screen opens, with the "+91" prefix added to the bare
        // number; a missing contact extra throws here.
        sendVerificationCode("+91" + mobile!!)

        findViewById<Button>(R.id.buttonSignIn).setOnClickListener(View.OnClickListener {
            // The PinView text is read through a string template, so an empty field shows the wait
            // message instead of submitting.
            if("${findViewById<PinView>(R.id.firstPinView).text}".isNotEmpty()){
                verifyVerificationCode("${findViewById<PinView>(R.id.firstPinView).text}")
            }
            else{
                Toast.makeText(this@VerifyPhoneActivity, "Please wait for OTP", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Firebase enforces the 60-second timeout and ties the callbacks to this activity's lifecycle.
     */
    private fun sendVerificationCode(number: String) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            number,
            60,
            TimeUnit.SECONDS,
            this,
            mCallbacks
        )
    }
    /**
     * As a property initializer this object is built when the activity is constructed, so it
     * already exists when onCreate calls sendVerificationCode.
     */
    private val mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // When the SMS code comes back automatically, it is written into the PinView and
            // verified without a button press; a credential with no SMS code is ignored here.
            override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
                val code = phoneAuthCredential.smsCode
                if (code != null) {
                    findViewById<PinView>(R.id.firstPinView).setText(code)
                    verifyVerificationCode(code)
                }
            }

            // Failure only shows and logs Firebase's message; nothing retries or resends.
            override fun onVerificationFailed(e: FirebaseException) {
                Toast.makeText(this@VerifyPhoneActivity, e.message, Toast.LENGTH_LONG).show()
                Log.d("mytag", "FirebaseException::" + e.message)
            }

            override fun onCodeSent(verificationId: String, forceResendingToken: PhoneAuthProvider.ForceResendingToken) {
                super.onCodeSent(verificationId, forceResendingToken)
                // This id must pair with the typed code in PhoneAuthProvider.getCredential.
                mVerificationId = verificationId
            }
        }
    private fun verifyVerificationCode(codes: String) {
        // Until onCodeSent has brought the verification id there is nothing to check the code against.
        if (mVerificationId == null) {
            Toast.makeText(this@VerifyPhoneActivity, "Please wait for OTP", Toast.LENGTH_LONG).show()
            return
        }
        //creating the credential
        try {
            // getCredential's IllegalArgumentException is caught below and only printed, so the
            // user gets no message in that case.
            val credential = PhoneAuthProvider.getCredential(mVerificationId!!, codes)

            //signing the user
            signInWithPhoneAuthCredential(credential)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // The listener is bound to this activity, so Firebase drops it if the activity stops
        // first.
        mAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(this, OnCompleteListener<AuthResult> { task ->
                if (task.isSuccessful) {
                    // Kotlin's equals on a nullable String returns false for null, so a missing
                    // login extra takes the registration path.
                    if (login.equals("1")){
                        webService(mobile!!)
                    }
                    else{
                        // The second argument is passed as "0", but insertUser's request uses its
                        // own fixed literals.
                        insertUser(mobile!!, "0")
                    }
                } else {
                    var message = "Something is wrong, we will fix it soon..."
                    // Only a wrong or expired code gets the specific message; every other sign-in
                    // error falls back to the generic one.
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        message = "please enter valid code..."
                    }
                    Toast.makeText(this@VerifyPhoneActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
    }
    /**
     * Registers the verified number on the backend and, on res_code "1", saves the new customer's
     * id, contact and referral code, marks the user logged in and opens MainActivity, finishing
     * this screen.
     */
    fun insertUser(str_contact: String, reffer: String) {
        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.dialog_loader)
        // The loader cannot be dismissed by the user; only the Retrofit callbacks close it.
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.show()
        try {
            val retrofit = ApiClient.retrofit!!
            val apiServices: ApiServices = retrofit.create(ApiServices::class.java)
            // Of the ten arguments, only str_contact and tokan_id vary; the rest are fixed
            // literals.
            val call = apiServices.insertUser(
                "",
                str_contact,
                "",
                "",
                tokan_id!!,
                "ANDROID",
                "ACTIVE",
                "",
                "",
                "0"
            )
            // enqueue runs the request off the main thread, and Retrofit on Android delivers these
            // callbacks back on the main thread, so touching views here is allowed.
            call.enqueue(object : Callback<User?> {
                override fun onResponse(call: Call<User?>, response: Response<User?>) {
                    if (response.isSuccessful) {
                        Log.d("mytag", "Response:" + response.message())
                        val loginModel: User = response.body()!!
                        // res_code is compared as its string form, so "1" matches whether the
                        // model holds it as a number or as text.
                        if ("${loginModel.res_code}" == "1") {
                            // Only the first UserData entry is used; the response must carry at
                            // least one.
                            val data: UserData = loginModel.userData!![0]
                            Toast.makeText(this@VerifyPhoneActivity, "Welcome to Dawa Shop", Toast.LENGTH_SHORT)
                                .show()
                            val prefManager = PrefManager(this@VerifyPhoneActivity)
                            prefManager.setString("Cust_Id", "${data.Cust_Id}")
                            prefManager.setString("Cust_Contact", str_contact)
                            prefManager.setString("Refferal", "${data.Referral_Code}")
                            // "Banner" is set only on registration, not on the login path.
                            prefManager.setString("Banner", "1")
                            prefManager.setLogin(true)
                            // The "op" = "new" extra is passed on both success paths; finish
                            // removes this screen so Back does not return to it.
                            val intent = Intent(this@VerifyPhoneActivity, MainActivity::class.java).putExtra("op", "new")
                            startActivity(intent)
                            overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            finish()
                        } else {
                            Toast.makeText(this@VerifyPhoneActivity, loginModel.message, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                    // Runs after every response, including non-2xx ones, which close the loader
                    // without a message.
                    customDialog.dismiss()
                }

                override fun onFailure(call: Call<User?>, t: Throwable) {
                    Log.d("mytag", "Register onFailure:" + t.message)
                    // Network or parse failures show the generic message, unlike webService's
                    // failure handler, which only logs.
                    Toast.makeText(this@VerifyPhoneActivity, "Something is wrong, we will fix it soon...", Toast.LENGTH_SHORT).show()
                    customDialog.dismiss()
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    /**
     * Logs an existing user in with the verified number and token, copying the profile fields from
     * the first UserData entry into PrefManager before opening MainActivity.
     */
    private fun webService(strContact: String) {
        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.dialog_loader)
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.show()
        try {
            val retrofit = ApiClient.retrofit!!
            val apiServices: ApiServices = retrofit.create(ApiServices::class.java)
            // The login call sends only the contact and the intent's token.
            val call = apiServices.login(strContact, tokan_id!!)
            call.enqueue(object : Callback<Login?> {
                override fun onResponse(call: Call<Login?>, response: Response<Login?>) {
                    if (response.isSuccessful) {
                        val loginModel: Login = response.body()!!
                        if ("${loginModel.res_code}" == "1") {
                            // Logs the whole response model as JSON to standard output.
                            println("Login onResponse:" + Gson().toJson(loginModel))
                            val prefManager = PrefManager(this@VerifyPhoneActivity)
                            val dataModels: List<UserData> = loginModel.userData!!
                            val data = dataModels[0]
                            prefManager.setString("Cust_Id", "${data.Cust_Id}")
                            prefManager.setString("Cust_Name", "${data.Cust_Name}")
                            // Stores the mobile field rather than strContact; the only caller
                            // passes mobile, so both hold the same number.
                            prefManager.setString("Cust_Contact", mobile!!)
                            prefManager.setString("Gender", "${data.Gender}")
                            prefManager.setString("Delivery_Address", "${data.Delivery_Address}")
                            prefManager.setString("Age_Group", "${data.Age_Group}")
                            // The token is stored only on this path, so a newly registered user
                            // has no "Token" preference from this screen.
                            prefManager.setString("Token", tokan_id!!)
                            prefManager.setString("Refferal", "${data.Referral_Code}")
                            prefManager.setLogin(true)
                            val intent =
                                Intent(this@VerifyPhoneActivity, MainActivity::class.java).putExtra("op", "new")
                            startActivity(intent)
                            overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            finish()
                            // The server's message is shown on success as well as on a non-"1"
                            // result.
                            Toast.makeText(
                                this@VerifyPhoneActivity,
                                loginModel.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@VerifyPhoneActivity,
                                loginModel.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    customDialog.dismiss()
                }

                // A failed login request closes the loader but tells the user nothing.
                override fun onFailure(call: Call<Login?>, t: Throwable) {
                    Log.d("mytag", "Login onFailure:" + t.message)
                    customDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            // Catching Exception also covers the null assertions on ApiClient.retrofit and
            // tokan_id while the call is built.
            Log.d("mytag", "Login Exception:" + e.message)
        }
    }
}
