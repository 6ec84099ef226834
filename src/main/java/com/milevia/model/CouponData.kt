/*
 * One coupon row; Value is kept as text beside its Value_Type.
 */
package com.milevia.model

class CouponData {
    var Coupon_Code : String? = null
        private set
    var Value_Type : String? = null
        private set
    var Value : String? = null
        private set
}
