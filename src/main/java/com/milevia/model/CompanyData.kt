/*
 * One company row whose properties take JSON keys by exact, case-sensitive name, so renaming a
 * property stops it from being filled.
 */
package com.milevia.model

class CompanyData {
    var Address : String? = null
        private set
    /**
     * Stays 0 when the key is absent, so a missing id looks like an id of 0.
     */
    var Cmp_Id : Int = 0
        private set
    var Company_Name : String? = null
        private set
    var Contact_No1 : String? = null
        private set
    var Contact_No2 : String? = null
        private set
    /**
     * Delivery_Charge_Amt is the only Double here and defaults to 0.0; the other amounts and
     * percentages arrive as strings and need parsing first.
     */
    var Delivery_Charge_Amt : Double = 0.0
        private set
    var Email_Id : String? = null
        private set
    var End_Time : String? = null
        private set
    var GST_Per : String? = null
        private set
    var Mini_Order_Value : String? = null
        private set
    var Point_Value : String? = null
        private set
    var Referral_Per : String? = null
        private set
    var Referral_Point : String? = null
        private set
    var Start_Time : String? = null
        private set
    var Status : String? = null
        private set
    var Wallet_Usage_Percent : String? = null
        private set
    var bonus_amt : String? = null
        private set
}
