/*
 * Dialog button handler whose only action is dismissing the dialog; the index is unused.
 */
package com.milevia.dailyebasket

import android.content.DialogInterface

internal object ShowAlertDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
