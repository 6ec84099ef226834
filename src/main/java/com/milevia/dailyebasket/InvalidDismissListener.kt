/*
 * Dismisses the dialog whose button was clicked; the button index is not used.
 */
package com.milevia.dailyebasket

import android.content.DialogInterface

internal object InvalidDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
