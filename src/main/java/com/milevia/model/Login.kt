/*
 * Parses a login response: message and res_code by their own key names, and the "rows" array as
 * UserData entries.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Login {
    var message: String? = null
        private set
    var res_code: String? = null
        private set
    @Expose
    @SerializedName("rows")
    var userData: List<UserData>? = null
        private set
}
