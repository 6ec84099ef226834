/*
 * One line of an order; only the names, image, Order_Qty and Net_Amount can be read from outside.
 */
package com.milevia.model

class OrderDetailsData {
    var Category_Name: String? = null
        private set
    var Image: String? = null
        private set
    var Item_Name: String? = null
        private set
    /**
     * Gson fills these private fields through reflection, but they have no accessors, so nothing
     * outside this class can read them.
     */
    private var Order_Id: Int? = 0
    private var Item_Id: Int? = 0
    private var Cat_Id: Int? = 0
    private var Base_Qty: Double? = 0.0
    private var MRP: Double? = 0.0
    private var Disc_Per: Double? = 0.0
    private var Disc_Amount: Double? = 0.0
    private var Selling_Amount: Double? = 0.0
    private var Offer_Id: Int? = 0

    var Order_Qty: Int? = 0
        private set
    var Net_Amount: Double? = 0.0
        private set
}
