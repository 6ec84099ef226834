/*
 * Shows the customer's past orders in a RecyclerView, loading them a page at a time through
 * getOrder. onActivityCreated starts the first request through loadOrder and installs a scroll
 * listener. loadOrder fills orderData and builds orderAdapter, and only after that may the scroll
 * listener call loadMoreBiryani, which appends later pages to the list. The isFetch flag and the
 * start and end counters are shared by these callbacks and decide when the next page is requested
 * and with which values.
 */
package com.milevia.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.airbnb.lottie.LottieAnimationView
import com.milevia.adapter.OrderAdapter
import com.milevia.dailyebasket.R
import com.milevia.model.Order
import com.milevia.model.OrderData
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PastOrderFragment : Fragment() {

    private lateinit var orderData: ArrayList<OrderData>
    private lateinit var orderAdapter: OrderAdapter

    /**
     * start is reset to 0 and sent with the first-page request; end is the first number sent by
     * each load-more request and grows by 10 after each good page, giving 10, 20, 30.
     */
    var start = 0
    var end = 10
    /**
     * Gates further loading. It is false until the first page arrives, is cleared as soon as a
     * load-more request starts, and is set again when that request answers or fails.
     */
    private var isFetch = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_past_order, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        orderData = ArrayList()

        loadOrder()

        val linearLayoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false)
        linearLayoutManager.scrollToPosition(0)

        view!!.findViewById<RecyclerView>(R.id.recycler_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls are checked. Loading starts when the last visible position
                // is within two of the item count: with 10 items, a last visible position of 8
                // gives 10 <= 8 + 2, so a fetch starts.
                if (dy > 0) {
                    val totalItemCount = recyclerView.layoutManager!!.itemCount
                    val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (isFetch) {
                        if (totalItemCount <= pastVisibleItems + 2) {
                            loadMoreBiryani()
                            // Clearing isFetch after the call still blocks repeat triggers,
                            // because the enqueued callback only runs later on the main thread;
                            // until it answers, further scrolls do nothing.
                            isFetch = false
                        }
                    }
                }
            }
        })
    }

    private fun loadOrder() {
        start = 0
        // The user cannot dismiss the loader; the callbacks below close it, and onResponse does so
        // whatever the response holds.
        val customDialog = Dialog(context!!)
        customDialog.setContentView(R.layout.dialog_loader)
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.show()
        try {
            val apiServices: ApiServices = ApiClient.retrofit!!.create(ApiServices::class.java)
            apiServices.getOrder(PrefManager(context!!).getString("Cust_Id")!!, "Past", start, end)
                .enqueue(object: Callback<Order> {
                    override fun onResponse(call: Call<Order>, response: Response<Order>) {
                        // Once the view is gone (the screen was left) there is nothing to fill.
                        if (response.isSuccessful && view != null) {
                            val order = response.body()
                            // res_code is compared by its string form to "1"; any other value
                            // hides the list and shows the empty animation.
                            if (order!!.res_code.toString() == "1") {
                                // The list is replaced here; loadMoreBiryani later appends to this
                                // list and then notifies orderAdapter.
                                orderData = order.orderData as ArrayList<OrderData>
                                orderAdapter = OrderAdapter(context!!, orderData)
                                val layoutManager = LinearLayoutManager(context)
                                view!!.findViewById<RecyclerView>(R.id.recycler_list).layoutManager = layoutManager
                                view!!.findViewById<RecyclerView>(R.id.recycler_list).itemAnimator = DefaultItemAnimator()
                                view!!.findViewById<RecyclerView>(R.id.recycler_list).adapter = orderAdapter
                                view!!.findViewById<RecyclerView>(R.id.recycler_list).isNestedScrollingEnabled = false
                                // Marks the first page as loaded and arms the scroll listener.
                                start +=10
                                isFetch = true
                            } else {
                                view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                                view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.GONE
                                view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.VISIBLE
                            }
                        }
                        customDialog.dismiss()
                    }

                    // Dismissal comes before the view check, so the loader closes even when the
                    // view is gone; otherwise the network animation replaces the list.
                    override fun onFailure(call: Call<Order>, t: Throwable) {
                        customDialog.dismiss()
                        if (view == null) return
                        view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                        view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.VISIBLE
                        view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.GONE
                    }
                })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Passes end and 10 where loadOrder passes start and end.
     */
    private fun loadMoreBiryani() {
        try {
            val apiServices: ApiServices = ApiClient.retrofit!!.create(ApiServices::class.java)
            apiServices.getOrder(PrefManager(context!!).getString("Cust_Id")!!, "Past", end, 10)
                .enqueue(object: Callback<Order> {
                    override fun onResponse(call: Call<Order>, response: Response<Order>) {
                        if (response.isSuccessful) {
                            val order = response.body()
                            if (order!!.res_code.toString() == "1") {
                                orderData.addAll(order.orderData as ArrayList<OrderData>)
                                orderAdapter.notifyDataSetChanged()
                                // end advances only on a page with res_code 1, so after a failed
                                // or empty page the next request repeats the same end value.
                                end +=10
                                isFetch = true
                            }else{
                                isFetch = true
                            }
                        }
                        // isFetch is set again on every response, whatever its status or res_code,
                        // and on failure as well, so a later scroll near the end can trigger
                        // another request.
                        isFetch = true
                    }

                    override fun onFailure(call: Call<Order>, t: Throwable) {
                        isFetch = true
                    }
                })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
