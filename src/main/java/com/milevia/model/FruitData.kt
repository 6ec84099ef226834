/*
 * One item row; the properties without private set (quantities, prices, cart_qty and
 * referral_Amount) can be changed by other code after parsing.
 */
package com.milevia.model

class FruitData {
    var Base_Qty: String? = null
    var Base_Unit: String? = null
    var Category_Name: String? = null
        private set
    var Disc_Amount: Double = 0.0
    var Disc_Per: Double = 0.0
        private set
    var Image: String? = null
        private set
    var Item_Description: String? = null
        private set
    var Item_Id: Int = 0
        private set
    var Item_Name: String? = null
        private set
    var MRP: Double = 0.0
    var Offer_Name: String? = null
        private set
    var Selling_Amount: Double = 0.0
    var cart_qty: Int = 0
    var referral_per: Double = 0.0
        private set
    /**
     * The only nullable amount in this class, so readers must handle null as well as the 0.0
     * default.
     */
    var referral_Amount: Double? = 0.0
}
