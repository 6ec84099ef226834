/*
 * Dialog button handler that only dismisses the dialog; the button index is ignored.
 */
package com.milevia.dailyebasket

import android.content.DialogInterface

internal object CodOrderDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
