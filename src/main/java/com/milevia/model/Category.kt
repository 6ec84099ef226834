/*
 * Parses a category response: JSON "rows" fills categoryData, and the same-named key fills
 * res_code.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Category {
    @SerializedName("rows")
    @Expose 
    var categoryData: List<CategoryData>? = null
        private set
    var res_code: String? = null
        private set
}
