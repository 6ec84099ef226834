/*
 * One customer record used by both Login and User responses; keys must match the property names
 * exactly, and Cust_Id stays 0 when absent.
 */
package com.milevia.model

class UserData {
    var Cust_Id: Int = 0
        private set
    var Cust_Name: String? = null
        private set
    var Mobile_Number: String? = null
        private set
    var Gender: String? = null
        private set
    var Delivery_Address: String? = null
        private set
    var Age_Group: String? = null
        private set
    var Email_Id: String? = null
        private set
    var Referral_Code: String? = null
        private set
}
