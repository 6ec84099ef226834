/*
 * Shows a fixed about text from string resources plus an app version label, and sets the action
 * bar title each time the fragment resumes. The title step works only when the hosting activity is
 * MainActivity.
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

class AboutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The view is read in onActivityCreated, which runs after onCreateView, so view is
        // non-null here.
        val txtab : TextView = view!!.findViewById(R.id.txt_about)
        txtab.text = getString(R.string.about)

        val about_version : TextView = view!!.findViewById(R.id.about_version)
        // The version is a literal in code rather than read from the package, so it must be edited
        // by hand when the app version changes.
        about_version.text = "App Version :" + "2.1" + "\n\n"


    }


    /**
     * The title is set on every resume, so it is restored when the user comes back to this screen.
     */
    override fun onResume() {
        super.onResume()
        val mainActivity = activity as MainActivity
        mainActivity.supportActionBar!!.title = "About Us"
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
