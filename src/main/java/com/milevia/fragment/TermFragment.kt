/*
 * Shows a fixed terms-and-conditions layout and retitles the host's action bar each time the
 * screen resumes.
 */
package com.milevia.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.R

class TermFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_term, container, false)
    }

    /**
     * Setting the title here rather than once at creation restores it whenever this screen returns
     * to the front; the cast and !! require a MainActivity host with a support action bar.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).supportActionBar!!.setTitle("Term & Conditions")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
