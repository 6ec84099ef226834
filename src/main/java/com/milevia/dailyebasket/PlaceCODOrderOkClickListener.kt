/*
 * Handles OK on the order thank-you dialog: dismisses the dialog, opens MainActivity with op set
 * to "add", and finishes the callback's activity.
 */
package com.milevia.dailyebasket

import android.app.Dialog
import android.content.Intent
import android.view.View

internal class PlaceCODOrderOkClickListener(private val callback: PlaceCODOrderCallback, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()

        callback.activity.startActivity(Intent(callback.activity, MainActivity::class.java)
                .putExtra("op", "add")
        )
        callback.activity.finish()
    }

}
