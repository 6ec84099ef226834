package com.milevia.adapter

import android.app.Dialog
import android.view.View

/**
 * Click listener whose only job is dismissing the dialog given to it.
 */
internal class FruitAdapterDismissListener(private val customDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        //The dialog will be dismissed when this will be click.
        customDialog.dismiss()
    }
}
