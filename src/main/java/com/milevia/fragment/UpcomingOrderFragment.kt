/*
 * Shows the customer's upcoming orders as a list that loads more as the user scrolls down.
 * loadOrder fetches the first page behind a blocking loader dialog, builds the OrderAdapter over
 * orderData and attaches it to the recycler. An error code swaps the list for an empty-state
 * animation, and a network failure swaps it for a network animation. The scroll listener then
 * calls loadMoreBiryani, which appends the next page to the same list and advances end. isFetch
 * ties the two together: paging opens only after the first page arrives, and only one further load
 * is in flight at a time.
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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.util.ArrayList

class UpcomingOrderFragment : Fragment() {

    /**
     * Set empty in onActivityCreated, replaced by the first page's list, then extended by each
     * later page.
     */
    private lateinit var orderData: ArrayList<OrderData>
    private lateinit var orderAdapter: OrderAdapter

    /**
     * The first request sends start and end as 0 and 10. Later pages send end followed by a fixed
     * 10, and end grows by 10 after each page with code "1".
     */
    var start = 0
    var end = 10

    /**
     * Stays false until the first page arrives. It is cleared when a further load starts, so
     * repeated scroll events do not enqueue duplicates, and set again when that page answers or
     * fails.
     */
    private var isFetch = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_past_order, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        orderData = ArrayList<OrderData>()

        loadOrder()

        val linearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        linearLayoutManager.scrollToPosition(0)


        view!!.findViewById<RecyclerView>(R.id.recycler_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (dy > 0) { //check for scroll down
                        val totalItemCount = recyclerView.layoutManager!!.itemCount
                        val lastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        if (isFetch) {
                            // With 10 items loaded, reaching last visible position 8 gives 10 <= 8
                            // + 2, so the next page is requested. isFetch is cleared right after,
                            // so further scroll events wait for that answer.
                            if (totalItemCount<= lastVisibleItem+2) {
                               loadMoreBiryani()
                                isFetch = false
                            }
                        }
                    }
                }
            })
    }
    private fun loadOrder() {
        start = 0
        // The user cannot dismiss the loader; each callback of this call closes it, whatever the
        // outcome.
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {

            // This text is only printed for logging; getOrder below builds the request itself.
            val url = ("URL : http://203.0.113.10:1000/order/myorder_mobile?Cat_Id=" + PrefManager(context!!).getString(
                "Cust_Id"
            ) + "&Type=Upcoming&start=" + start + "&end=" + end)
            println(url)

            val retrofit = ApiClient.retrofit
            val apiServices = retrofit!!.create(ApiServices::class.java)
            val call =
                apiServices.getOrder(PrefManager(context!!).getString("Cust_Id")!!, "Upcoming", start, end)
            call.enqueue(object : Callback<Order?> {
                override fun onResponse(
                    call: Call<Order?>,
                    response: Response<Order?>
                ) {
                    // Once the view is gone (the screen was left) there is nothing to fill.
                    if (response.isSuccessful && view != null) {

                        // The code is compared as text; any value other than "1" counts as having
                        // no upcoming orders.
                        if (response.body()!!.res_code.toString() == "1") {

                           // loadMoreBiryani appends to this same list and then notifies
                           // orderAdapter, which is built over it just below.
                           orderData =  response.body()!!.orderData
                                    as ArrayList<OrderData>

                            orderAdapter = OrderAdapter(this@UpcomingOrderFragment.context!!, orderData)
                            val layoutManager = LinearLayoutManager(this@UpcomingOrderFragment.context)
                            view!!.findViewById<RecyclerView>(R.id.recycler_list).layoutManager = layoutManager
                            view!!.findViewById<RecyclerView>(R.id.recycler_list).itemAnimator = DefaultItemAnimator()
                            view!!.findViewById<RecyclerView>(R.id.recycler_list).adapter = orderAdapter
                            view!!.findViewById<RecyclerView>(R.id.recycler_list).isNestedScrollingEnabled = false

                            // loadOrder resets start; scroll paging becomes possible from this
                            // point.
                            start += 10
                            isFetch = true

                        } else {

                            view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                            view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.GONE
                            view!!.findViewById<LottieAnimationView>(R.id.empty).visibility =
                                View.VISIBLE
                        }
                    }

                    // Runs for every response, including an HTTP error or a view that is already
                    // gone, so the loader never stays up after an answer.
                    dialog.dismiss()
                }

                override fun onFailure(call: Call<Order?>, t: Throwable) {

                    // Dismissed before the view check, so the loader also closes when the screen
                    // has been left.
                    dialog.dismiss()
                    if (view == null) return

                    view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility =
                        View.GONE
                    view!!.findViewById<LottieAnimationView>(R.id.network).visibility =
                        View.VISIBLE
                    view!!.findViewById<LottieAnimationView>(R.id.empty).visibility =
                        View.GONE
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the next page of upcoming orders and appends it to orderData under the existing
     * adapter rather than building a new one.
     */
    private fun loadMoreBiryani() {

        try {

            val retrofit = ApiClient.retrofit
            val apiServices = retrofit!!.create(ApiServices::class.java)
            // After the first page end is 10, so this first sends 10 and 10; once that page
            // arrives, the next call sends 20 and 10.
            val call =
                apiServices.getOrder(PrefManager(context!!).getString("Cust_Id")!!, "Upcoming", end, 10)
            call.enqueue(object : Callback<Order?> {
                override fun onResponse(
                    call: Call<Order?>,
                    response: Response<Order?>
                ) {
                    if (response.isSuccessful) {

                        if (response.body()!!.res_code.toString() == "1") {

                            orderData.addAll(
                                response.body()!!.orderData
                                        as ArrayList<OrderData>
                            )
                            orderAdapter.notifyDataSetChanged()
                            // end moves only when a page arrives with code "1"; after any other
                            // outcome, the next scroll asks for the same page again.
                            end += 10

                            isFetch = true
                        } else {

                            isFetch = true
                        }
                    }
                    // Set after every response, whatever its status, so paging cannot stay locked
                    // after an HTTP error.
                    isFetch = true
                }

                // After a failure here, or an HTTP error above, the next scroll tries again.
                override fun onFailure(call: Call<Order?>, t: Throwable) {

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
