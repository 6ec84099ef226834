/*
 * Dialog click handler that only dismisses the dialog; the index argument is ignored.
 */
package com.milevia.dailyebasket

import android.content.DialogInterface

internal object OnCreate2DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
