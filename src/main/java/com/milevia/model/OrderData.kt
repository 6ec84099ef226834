/*
 * One order row; the money and location fields are strings, so arithmetic needs parsing first, and
 * only Order_Id and paymentId are Int.
 */
package com.milevia.model

class OrderData {
    var Cart_amount: String? = null
        private set
    var Coupon_Code: String? = null
        private set
    var Delivery_Address: String? = null
        private set
    var Delivery_Fee: String? = null
        private set
    var Delivery_LG: String? = null
        private set
    var Delivery_LT: String? = null
        private set
    var Discount: String? = null
        private set
    var Note: String? = null
        private set
    var Order_Date_Time: String? = null
        private set
    var Order_Id: Int = 0
        private set
    var Order_Status: String? = null
        private set
    var Payment_Mode: String? = null
        private set
    var Sub_Total: String? = null
        private set
    var Tax: String? = null
        private set
    var Total: String? = null
        private set
    /**
     * paymentId is cased differently from the other keys; it still has to match its JSON key
     * exactly or it stays 0.
     */
    var paymentId: Int = 0
        private set
}
