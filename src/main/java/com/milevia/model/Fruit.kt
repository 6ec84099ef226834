/*
 * Parses an item list response: JSON "rows" fills biryaniData as a mutable ArrayList.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Fruit {
    @SerializedName("rows")
    @Expose
    var biryaniData : ArrayList<FruitData>? = null
    private set
    var res_code : String? = null
        private set
}
