/*
 * Parses a wallet response: "rows" fills walletData, and res_code comes from its same-named key.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Wallet {
    var res_code: String? = null
        private set
    
    @Expose
    @SerializedName("rows")
    var walletData: List<WalletData>? = null
        private set
}
