/*
 * Dialog button handler that just dismisses its dialog, whatever button index arrives.
 */
package com.milevia.dailyebasket

import android.content.DialogInterface

internal object GetCouponDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
