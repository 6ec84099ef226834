/*
 * Lists the stored customer's transactions. Once the host activity exists, it reads the customer
 * id, gives the recycler a vertical layout manager, and asks the API for that customer's rows. The
 * Retrofit callback fills the recycler with a TransactionAdapter when the body's result code reads
 * "1". Any other code, or an HTTP error, shows a short "Data Not Available" toast.
 */
package com.milevia.fragment

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.milevia.adapter.TransactionAdapter
import com.milevia.dailyebasket.R
import com.milevia.model.Transaction
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransactionFragment : Fragment() {

    lateinit var prefManager: PrefManager

    /**
     * Assigned in onActivityCreated before transaction() runs; transaction() reads it to build the
     * request.
     */
    lateinit var Cust_Id: String

    lateinit var transactionAdapter: TransactionAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_transaction, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        prefManager = PrefManager(this.context!!)
        view!!.findViewById<RecyclerView>(R.id.transaction_recycler).hasFixedSize()
        val linearLayoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.transaction_recycler)
            .layoutManager = linearLayoutManager


        // toString() turns a missing preference into the text "null", so the request still goes
        // out with that text.
        Cust_Id = prefManager.getString("Cust_Id").toString()

        transaction()

        view!!.findViewById<ConstraintLayout>(R.id.transaction_constain).setOnClickListener {
        }

    }

    fun transaction() {
        val retrofit = ApiClient.retrofit
        val apiServices = retrofit!!.create(ApiServices::class.java)
        val call = apiServices.transaction(Cust_Id)
        call.enqueue(object : Callback<Transaction?> {
            override fun onResponse(call: Call<Transaction?>, response: Response<Transaction?>) {
                // Once the view is gone (the screen was left) there is nothing to fill.
                if (view == null) return
                if (response.isSuccessful) {

                    // The code is compared as text, so a numeric 1 and a string "1" both match; a
                    // successful response with no body throws at the !!.
                    if (response.body()!!.resCode.toString() == "1") {
                        val transactions = response.body()!!.rows
                        transactionAdapter = TransactionAdapter(this@TransactionFragment.context!!, transactions!!)
                        view!!.findViewById<RecyclerView>(R.id.transaction_recycler).adapter =
                            transactionAdapter
                    } else {
                          Toast.makeText(context, "Data Not Available", Toast.LENGTH_SHORT)
                            .show()
                    }

                } else {
                    Toast.makeText(context, "Data Not Available", Toast.LENGTH_SHORT).show()

                }
            }

            // Failures are only printed, so the list stays empty and no message appears.
            override fun onFailure(call: Call<Transaction?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
