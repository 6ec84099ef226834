/*
 * Declares the backend HTTP API for Retrofit: each method becomes a request on a path relative to
 * the base URL of whichever Retrofit instance creates it, and returns a Call that the caller must
 * execute or enqueue. The four methods without parameters are plain GETs, and every other method
 * is a form-encoded POST whose @Field names are the exact keys the server receives. Each response
 * is converted into the model class named in its Call type, or left as Any where no model is
 * given.
 */
package com.milevia.services

import com.milevia.model.Category
import com.milevia.model.Company
import com.milevia.model.Coupon
import com.milevia.model.Fruit
import com.milevia.model.Login
import com.milevia.model.MainCatagoy
import com.milevia.model.Order
import com.milevia.model.OrderDetails
import com.milevia.model.Payment
import com.milevia.model.Slider
import com.milevia.model.Transaction
import com.milevia.model.User
import com.milevia.model.Wallet

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiServices {

    //GET Data


    @GET("app_user/app_version")
    fun getAppVersion(): Call<Any>

    /**
     * Unlike the other paths, this one ends with a slash, and Retrofit resolves it against the
     * base URL exactly as written.
     */
    @GET("slider_images/showall_mobile/")
    fun getSlider(): Call<Slider>

    @GET("main_category/showall_mobile")
    fun getMainCategory(): Call<MainCatagoy>

    @GET("company/showall_mobile")
    fun getCompanyData(): Call<Company>


    // SEND Data to server


    @FormUrlEncoded
    @POST("category/showall_mobile")
    fun getCategory(@Field("main_cat_id") main_cat_id: String): Call<Category>

    /**
     * start and end page through the results, and Retrofit writes each Int as text, so 0 and 10
     * become start=0&end=10 in the body.
     */
    @FormUrlEncoded
    @POST("item/showall_mobile")
    fun getBiryani(@Field("Task") Task: String,@Field("Keyword") Keyword: String,
                   @Field("start") start: Int,@Field("end") end: Int,@Field("Cat_Id") Cat_Id: String): Call<Fruit>

    /**
     * It differs from insertUser by carrying Cust_Id and having no Referral_Code. The form key is
     * taken from each annotation, so the parameter named address is still sent as
     * Delivery_Address.
     */
    @FormUrlEncoded
    @POST("app_user/update")
    fun updateUser(@Field("Cust_Id") Cust_Id: String, @Field("Cust_Name") Cust_Name: String,
                   @Field("Mobile_Number") Mobile_Number: String, @Field("Gender") Gender: String,
                   @Field("Delivery_Address") address: String, @Field("Token") Token: String,
                   @Field("App_Type") App_Type: String, @Field("Status") Status: String,
                   @Field("Email_Id") Email_Id: String, @Field("Age_Group") Age_Group: String
    ): Call<User>

    @FormUrlEncoded
    @POST("app_user/insert")
    fun insertUser(@Field("Cust_Name") Cust_Name: String,
                   @Field("Mobile_Number") Mobile_Number: String, @Field("Gender") Gender: String,
                   @Field("Delivery_Address") address: String, @Field("Token") Token: String,
                   @Field("App_Type") App_Type: String, @Field("Status") Status: String,
                   @Field("Email_Id") Email_Id: String, @Field("Age_Group") Age_Group: String,@Field("Referral_Code") Referral_Code: String
    ): Call<User>

    @FormUrlEncoded
    @POST("item/search")
    fun getSearchData(@Field("Keyword") Keyword: String,
                      @Field("start") start: Int,@Field("end") end: Int): Call<Fruit>

    /**
     * It posts to the same path and keys as getSearchData, but takes start and end as Strings, so
     * the caller chooses their text.
     */
    @FormUrlEncoded
    @POST("item/search")
    fun search(@Field("Keyword") Keyword: String,
               @Field("start") start: String,@Field("end") end: String): Call<Fruit>

    @FormUrlEncoded
    @POST("couponcode/showall_mobile")
    fun getCoupon(@Field("Coupon_Code") Coupon_Code: String): Call<Coupon>

    /**
     * Sends the whole order as one form of 36 String fields, so every amount and count must be
     * formatted by the caller. Keys are case-sensitive, so Order_Status and status are two
     * separate fields. The Kotlin types accept no null for any of them.
     */
    @FormUrlEncoded
    @POST("order/insertorder_mobile")
    fun placeCODOrder(@Field("Cust_Id") Cust_Id: String,
                     @Field("No_Of_Items") No_Of_Items: String,
                      @Field("Order_Status") Order_Status: String,
                     @Field("Sub_Total") Sub_Total: String,
                      @Field("Delivery_Fee") Delivery_Fee: String,
                     @Field("Discount") Discount: String,
                      @Field("Total") Total: String,
                     @Field("Delivery_Address") Delivery_Address: String,
                      @Field("Delivery_LT") Delivery_LT: String,
                     @Field("Delivery_LG") Delivery_LG: String,
                     @Field("Payment_Mode") Payment_Mode: String,
                      @Field("App_Type") App_Type: String,
                     @Field("Coupon_Code") Coupon_Code: String,
                     @Field("Value_Type") Value_Type: String,
                     @Field("Value") Value: String,
                     @Field("Item_Id") Item_Id: String,
                     @Field("Note") Note: String,
                     @Field("Order_Qty") Order_Qty: String,
                     @Field("Tax") Tax: String,
                     @Field("paymentId") paymentId: String,
                     @Field("mode") mode: String,
                     @Field("status") status: String,
                     @Field("email") email: String,
                     @Field("phone") phone: String,
                     @Field("Cart_amount") Cart_amount: String,
                     @Field("Referral_Amt_sum") Referral_Amt_sum: String,
                     @Field("Referral_Cust_ID") Referral_Cust_ID: String,
                     @Field("Base_Qty") Base_Qty: String,
                     @Field("Base_Unit") Base_Unit: String,
                     @Field("MRP") MRP: String,
                     @Field("Disc_Per") Disc_Per: String,
                     @Field("Disc_Amount") Disc_Amount: String,
                     @Field("Selling_Amount") Selling_Amount: String,
                     @Field("Net_Amount") Net_Amount: String,
                     @Field("Referral_Per") Referral_Per: String,
                     @Field("Referral_Amt") Referral_Amt: String
    ): Call<Payment>

    /**
     * Call<Any> leaves the response untyped, so the caller must inspect or cast whatever the
     * converter returns.
     */
    @FormUrlEncoded
    @POST("paytm/generate_checksum")
    fun getChecksum(@Field("ORDER_ID") ORDER_ID: String,
                    @Field("CUST_ID") CUST_ID: String,
                    @Field("EMAIL") EMAIL: String,
                    @Field("MOBILE_NO") MOBILE_NO: String
    ): Call<Any>

    @FormUrlEncoded
    @POST("order/myorder_mobile")
    fun getOrder(@Field("Cust_Id") Cust_Id: String,
                 @Field("Type") Type: String,@Field("start") start: Int,@Field("end") end: Int): Call<Order>

    /**
     * It sends only the status, order id and reason it is given, and parses the reply as Order.
     */
    @FormUrlEncoded
    @POST("order/showall_mobile")
    fun orderCancel(@Field("Order_Status") Order_Status: String,
                    @Field("Order_Id") Order_Id: String,
                    @Field("Order_Cancelation_Reason") Order_Cancelation_Reason: String
                    ): Call<Order>

    @FormUrlEncoded
    @POST("order/orderdetail_mobile")
    fun orderDetails(@Field("Order_Id") Order_Id: String): Call<OrderDetails>

    @FormUrlEncoded
    @POST("login/user")
    fun login(@Field("Mobile_Number") Mobile_Number: String,
              @Field("Token") Token: String
    ): Call<Login>

    /**
     * It shares the Login response type with login, so both replies are read through the same
     * model.
     */
    @FormUrlEncoded
    @POST("app_user/get_profile")
    fun getProfile(@Field("Cust_Id") Cust_Id: String
    ): Call<Login>

    @FormUrlEncoded
    @POST("app_user/Get_Customer_Wallet_Amount")
    fun getBalance(@Field("Cust_Id") Cust_Id: String
    ): Call<Wallet>

    @FormUrlEncoded
    @POST("app_user/check_referrel_id")
    fun getReferral(@Field("Cust_Id") Cust_Id: String
    ): Call<User>


    /**
     * image is a plain form field, so any picture must already be encoded as text by the caller,
     * and the reply is parsed as Fruit.
     */
    @FormUrlEncoded
    @POST("order/insert_prescription_order")
    fun insert_prescription_order(@Field("Cust_Id") Cust_Id: String,
                                      @Field("Patient_Name") Patient_Name: String,
                                      @Field("Delivery_Address") Delivery_Address: String,
                                      @Field("image") image: String
    ): Call<Fruit>

    @FormUrlEncoded
    @POST("app_user/user_transaction_details_for_mobile")
    fun transaction(@Field("Cust_Id") Cust_Id: String): Call<Transaction>
}
