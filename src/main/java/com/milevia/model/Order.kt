/*
 * Parses an order list response: "rows" fills orderData, and message and res_code come from their
 * same-named keys.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Order {
    @SerializedName("rows")
    @Expose
    var orderData: List<OrderData>? = null
        private set
    var message: String? = null
        private set
    var res_code: String? = null
        private set
}
