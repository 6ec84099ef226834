/*
 * Parses a slider response: "rows" fills sliderData as an ArrayList, and res_code comes from its
 * own key.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Slider {
    var res_code: String? = null
        private set
    @Expose
    @SerializedName("rows")
    var sliderData: ArrayList<SliderData>? = null
        private set
}
