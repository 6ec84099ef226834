/*
 * Shows the shop's contact details. The opening hours and address come from values saved in
 * PrefManager, while the phone number and e-mail are fixed strings in the code. The action bar
 * title is set on resume, which requires MainActivity as the host.
 */
package com.milevia.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.R
import com.milevia.network.PrefManager

class ContactFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val prefManager = PrefManager(context!!)

        val txt_time : TextView = view!!.findViewById(R.id.txt_time)
        // The two saved times are joined with a dash, so a Start_Time of "09:00" and an End_Time
        // of "21:00" display as "09:00 - 21:00".
        txt_time.text = prefManager.getString("Start_Time")+" - "+prefManager.getString("End_Time")

        val txt_add : TextView = view!!.findViewById(R.id.txt_address)
        // The address is shown as saved, with no formatting or fallback applied here.
        txt_add.text= prefManager.getString("Address")

        val txt_contact : TextView = view!!.findViewById(R.id.txt_contact1)
        // Unlike the hours and address, the phone and e-mail lines are not read from preferences.
        txt_contact.text= "Contact us at -5550100100"

        val txt_email : TextView = view!!.findViewById(R.id.txt_email)
        txt_email.text= "support@shop.example"
    }


    override fun onResume() {
        super.onResume()
        // The cast throws if another activity hosts this fragment.
        val mainActivity = activity as MainActivity
        mainActivity.supportActionBar!!.title = "Contact Us"
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
