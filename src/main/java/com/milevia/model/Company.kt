/*
 * Parses a company response: JSON "rows" fills companyData, and the same-named key fills res_code.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Company {
    @SerializedName("rows")
    @Expose
    var companyData : List<CompanyData>? = null
    private set
    var res_code : String? = null
        private set
}
