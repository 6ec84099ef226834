/*
 * Parses a main-category response into res_code and a list of MainCatagoyData rows, each field
 * mapped by an explicit key.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MainCatagoy {

    @Expose
    @SerializedName("res_code")
    var res_code: String? = null
        private set

    @Expose
    @SerializedName("rows")
    var rowsData: ArrayList<MainCatagoyData>? = null
        private set

    /**
     * A nested class, not inner, so Gson can create it without an outer instance; main_cat_id is
     * text here, unlike the Int ids elsewhere.
     */
    class MainCatagoyData {
        @Expose
        @SerializedName("main_cat_id")
        var main_cat_id: String? = null
            private set

        @Expose
        @SerializedName("main_cat_name")
        var main_cat_name: String? = null
            private set

        @Expose
        @SerializedName("Image")
        var Image: String? = null
            private set

    }
}
