/*
 * Shows the customer's profile, lets them edit it, and sends the changes to the server.
 * onCreateView reads the "type" argument into myValue and asks for GET_ACCOUNTS. onActivityCreated
 * fills the fields from PrefManager, can fall back to a Google account email, and wires up the
 * pickers and the submit button. Submit checks the name, asks for confirmation, then calls
 * updateUser. updateUser sends the fields through Retrofit along with str_contact and tokan_id.
 * When the server answers with res_code 1, it writes the fields back to preferences and opens a
 * screen chosen by myValue.
 */
package com.milevia.fragment

import android.Manifest
import android.accounts.AccountManager
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.PopupMenu
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.milevia.dailyebasket.BillSummeryActivity
import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.PrescriptionBillActivity
import com.milevia.dailyebasket.R
import com.milevia.model.User
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import com.onesignal.OneSignal

import kotlinx.android.synthetic.main.fragment_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : Fragment() {
    /**
     * Holds the "type" argument: "profile" and "upload_payment" pick the button label and the next
     * screen, and any other value leads to BillSummeryActivity.
     */
    private var myValue: String? =null
    lateinit var prefManager: PrefManager
    private var str_contact: String?=null
    private var email=""
    private var type=""
     /**
      * Stays empty until the OneSignal handler sets it, so updateUser sends whatever value it
      * holds at that moment.
      */
     var tokan_id: String = ""
    private val emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]{2,3}$"
    /**
     * The first non-space character must be a letter or digit, and the rest may only be letters,
     * digits or whitespace; for example "Ab 12" matches and "Ab-c" does not.
     */
    internal val namepattern = "^\\s*[\\da-zA-Z][\\da-zA-Z\\s]*$"

    override fun onCreateView(
            inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?
    ): View {
        // The !! throws if the fragment was created without an arguments bundle.
        myValue = this.arguments!!.getString("type")

      // The account lookup in onActivityCreated needs this permission; the request with code 101
      // finishes asynchronously.
      if(ContextCompat.checkSelfPermission(
                      activity!!,
                      Manifest.permission.GET_ACCOUNTS
              ) != PackageManager.PERMISSION_GRANTED
      )  {
          ActivityCompat.requestPermissions(
                  activity!!,
                  arrayOf(Manifest.permission.GET_ACCOUNTS),
                  101)
      }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This must be set before any preference read here and before updateUser runs, since both
        // use it.
        prefManager= PrefManager(context!!)

        // Keep the OneSignal user id once push registration is available
        OneSignal.idsAvailable(OneSignal.IdsAvailableHandler { userId, registrationId ->
            if (registrationId != null) {
                tokan_id = userId
            }
        })
         // Cached for updateUser, which unwraps it with !!, so a missing Cust_Contact makes the
         // request fail.
         str_contact = prefManager.getString("Cust_Contact")
        edit_contact.setText(str_contact)
        edit_name.setText(prefManager.getString("Cust_Name"))
        edit_age.setText(prefManager.getString("Age_Group"))
        edit_gender.setText(prefManager.getString("Gender"))
        edit_email.setText(prefManager.getString("Email"))
        // A stored "0" means the customer has no referrer.
        if (prefManager.getString("Refferal").equals("0"))
        {
            contact_refferal.setText("You referred by: No referral")

        }else
        {
            contact_refferal.setText("You referred by: ${prefManager.getString("Refferal")}")
        }

      // Runs only when no email is stored, and the !! throws if the key is null; it takes the
      // first Google account whose name looks like an email address.
      if(prefManager.getString("Email")!!.isEmpty()){
             val emailPattern = Patterns.EMAIL_ADDRESS
             val gmailAccounts = AccountManager.get(activity).getAccountsByType("com.google")
             if (gmailAccounts.isNotEmpty()) {
                 val account = gmailAccounts[0]
                 if (emailPattern.matcher(account.name).matches()) {
                     edit_email.setText(account.name)
                     Log.d("mytag","EMAIll::"+account.name)
                 }
             }
          }

        // Any email shown at this point, stored or taken from an account, is locked against focus
        // so the user cannot type over it.
        if (edit_email.text.toString().length != 0) {

            edit_email.isFocusable= false

        }

        profile_relitve.setOnClickListener {

        }
        // edit_age is filled only from this popup, and its text is later saved under "Age_Group".
        edit_age.setOnClickListener {
            val options = PopupMenu(context!!, edit_age,R.style.popupMenuStyle)
            options.menu.add("Home")
            options.menu.add("Office")
            options.setOnMenuItemClickListener { item ->
                edit_age!!.setText(item.toString())
                true
            }
            options.show()
        }
        edit_gender.setOnClickListener {
            val options = PopupMenu(context!!, edit_gender,R.style.popupMenuStyle)
            options.menu.add("Male")
            options.menu.add("Female")
            options.setOnMenuItemClickListener { item ->
                edit_gender!!.setText(item.toString())
                true
            }
            options.show()
        }
        // Only "profile" gets the update label; null or any other type shows the payment label.
        if(myValue.equals("profile"))
        {
            btn_submit.text="Update Profile"
        }
        else
        {
            btn_submit.text="Proceed to Payment"
        }
        btn_submit.setOnClickListener {
            val get_name: String = edit_name.text.toString();
            val get_age: String = edit_age.text.toString()
            val get_gender: String = edit_gender.text.toString()
            val get_email: String = edit_email.text.toString()
            // Only the name is validated; age, gender and email are sent as they are, even when
            // empty.
            if (get_name.isEmpty()) {
                Toast.makeText(activity, "Please enter your name.", Toast.LENGTH_SHORT).show()
            } else if (!get_name.matches(namepattern.toRegex())) {
                Toast.makeText(activity, "Please enter your name.", Toast.LENGTH_SHORT).show()
            }
            else {
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage("Do you want to update profile?")
                builder.setCancelable(false)
                // The address is always sent as an empty string from this screen.
                builder.setPositiveButton("Ok") { dialog, id ->
                    updateUser(get_name,"",get_age,get_gender,get_email)
                }
                builder.setNegativeButton("Cancel") { dialog, id -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()

            }


        }
        // Disables long-press and text selection on the two picker fields, so their values come
        // from the popups.
        edit_age.isLongClickable = false;
        edit_age.setTextIsSelectable(false);
        edit_gender.isLongClickable = false;
        edit_gender.setTextIsSelectable(false);
    }
    /**
     * Shows a loader that cannot be dismissed, then sends the update asynchronously; the loader
     * closes in either callback. The arguments map to fixed positions in ApiServices.updateUser,
     * alongside the customer id, contact number, push id and the constants "ANDROID" and "Active".
     */
    fun updateUser(str_name: String, str_address: String, str_age: String, str_gender: String, str_email: String) {
        val customDialog = Dialog(context!!)
        customDialog.setContentView(R.layout.dialog_loader)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        customDialog.show()

        try {
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            val call = apiService.updateUser(
                    prefManager.getString("Cust_Id")!!, str_name,
                    str_contact!!, str_gender,
                    str_address, tokan_id,
                    "ANDROID",
                    "Active",
                    str_email,
                    str_age
            )
            call.enqueue(object : Callback<User> {
                override fun onResponse(call: Call<User>, response: Response<User>) {
                    customDialog.dismiss()
                    if (response.isSuccessful) {
                        val model: User = response.body()!!
                        // Comparing as text lets both a numeric 1 and a string "1" count as
                        // success.
                        if (model.res_code.toString() == "1") {
                            // These values are read from the views rather than from the arguments;
                            // the modal loader blocks input, so the views still hold what was
                            // sent.
                            prefManager.setString("Cust_Name",edit_name.text.toString())
                            prefManager.setString("Gender",edit_gender.text.toString())
                            prefManager.setString("Age_Group",edit_age.text.toString())
                            prefManager.setString("Email",edit_email.text.toString())
                            prefManager.setLogin(true)
                            Toast.makeText(
                                    context,
                                    "Profile update successfully",
                                    Toast.LENGTH_SHORT
                            ).show()
                            // The next screen follows myValue: "profile" goes to MainActivity with
                            // op=new, "upload_payment" goes to PrescriptionBillActivity, and
                            // anything else goes to BillSummeryActivity; in each case the host
                            // activity is finished.
                            if(myValue.equals("profile")){
                                startActivity(Intent(context, MainActivity::class.java).putExtra("op","new"))
                                activity!!.finish()
                            }
                            else if(myValue.equals("upload_payment"))
                            {
                                startActivity(Intent(context, PrescriptionBillActivity::class.java))
                                activity!!.finish()

                            }else
                            {
                                startActivity(Intent(context, BillSummeryActivity::class.java))
                                activity!!.finish()
                            }

                        }
                    }
                }

                // A network failure only closes the loader; no message is shown.
                override fun onFailure(call: Call<User>, t: Throwable) {
                    customDialog.dismiss()

                }

            })
        } catch (e: Exception) {
            // This catch covers only errors thrown while the call is built and enqueued; the
            // callbacks run later, outside this block.
            e.printStackTrace()
        }

    }
}
