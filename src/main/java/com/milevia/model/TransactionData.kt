/*
 * One transaction; @SerializedName maps Amount, Date_Time and Narration to camelCase properties,
 * and each stays null when its key is missing.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransactionData {
    @Expose
    @SerializedName("Amount")
    var amount: Double? = null
        private set

    @Expose
    @SerializedName("Date_Time")
    var dateTime: String? = null
        private set

    @Expose
    @SerializedName("Narration")
    var narration: String? = null
        private set

}
