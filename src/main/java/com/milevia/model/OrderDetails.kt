/*
 * Parses an order detail response: "rows" fills orderData with OrderDetailsData lines, and
 * res_code comes from its own key.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrderDetails {
    var res_code: String? = null
        private set
    @Expose
    @SerializedName("rows")
    var orderData: List<OrderDetailsData>? = null
        private set

}
