/*
 * Parses a transaction history: the key res_code maps to resCode as a nullable Int, and rows maps
 * to TransactionData entries.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Transaction {
    @Expose
    @SerializedName("res_code")
    var resCode : Int? = null
        private set

    @Expose
    @SerializedName("rows")
    var rows: List<TransactionData>? = null
        private set
}
