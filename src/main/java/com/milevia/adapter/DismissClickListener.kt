/*
 * Click listener that closes the dialog it was given, whatever view was clicked.
 */
package com.milevia.adapter

import android.app.Dialog
import android.view.View

internal class DismissClickListener(private val customDialog: Dialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        customDialog.dismiss()
    }
}
