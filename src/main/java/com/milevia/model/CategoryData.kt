/*
 * One category row; Gson matches the keys Cat_Id and Category_Name exactly.
 */
package com.milevia.model

class CategoryData {
    var Cat_Id : Int = 0
        private set
    var Category_Name : String? = null
        private set
}
