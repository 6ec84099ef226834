/*
 * Parses a coupon response: JSON "rows" fills couponData, and the same-named key fills res_code.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Coupon {
    @SerializedName("rows")
    @Expose
    var couponData: List<CouponData>? = null
        private set
    var res_code : String? = null
        private set
}
