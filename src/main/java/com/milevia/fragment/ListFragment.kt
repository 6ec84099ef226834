/*
 * Shows a two-column grid of items fetched from ApiServices.getBiryani for one category type, and
 * grows the list as the user scrolls near the bottom. loadBiryani fetches the first page, replaces
 * fruitsList and builds a new FruitAdapter. loadMoreBiryani fetches later pages, appends them to
 * the same list and notifies that adapter. The scroll listener and the paging callbacks share the
 * isFetch flag so that only one extra page is requested at a time. A connectivity receiver,
 * registered in onCreate and removed in onDestroy, reloads the first page when the network returns
 * and shows the network animation when it drops.
 */
package com.milevia.fragment

import android.app.Dialog
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.milevia.adapter.FruitAdapter
import com.milevia.dailyebasket.R
import com.milevia.model.Fruit
import com.milevia.model.FruitData
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices
import com.milevia.services.NetworkStateReceiver
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListFragment : Fragment(), NetworkStateReceiver.NetworkStateReceiverListener {
    private var networkStateReceiver: NetworkStateReceiver? = null
    /**
     * Second part of the "type" argument after splitting on underscores; every request sends it.
     */
    private var type: String? = null
    lateinit var gridLayoutManager: GridLayoutManager
    /**
     * True when a further page may be requested.
     */
    private var isFetch: Boolean = true
    private lateinit var fruitAdapter: FruitAdapter
    /**
     * Paging arguments: the first load sends start and end, each later page sends end and a count
     * of 10, and end then grows by 10.
     */
    var start: Int = 0
    var end: Int = 30
    private var fruitsList: ArrayList<FruitData> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        // Registration happens before any view exists, so networkAvailable and networkUnavailable
        // can run while the view is absent; onDestroy undoes it.
        context!!.registerReceiver(networkStateReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Takes index 1 of the split, e.g. "food_veg" gives "veg"; an argument without an
        // underscore has no index 1 and throws.
        type = arguments!!.getString("type")!!.split("_")[1]
        // The request is only enqueued here; its callback runs later, after this method has
        // returned the inflated layout that the callback reaches through view.
        loadBiryani()

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two items per row; the scroll listener below reads this same manager.
        gridLayoutManager = GridLayoutManager(activity, 2)
        view.findViewById<RecyclerView>(R.id.recycler_list).layoutManager = gridLayoutManager
        view.findViewById<RecyclerView>(R.id.recycler_list)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (dy > 0) //check for scroll down
                    {
                        val totalItemCount: Int = gridLayoutManager.itemCount
                        val pastVisiblesItems: Int =
                            gridLayoutManager.findLastVisibleItemPosition()

                        if (isFetch) {
                            // Fires when the last visible position is within two of the end, e.g.
                            // 30 items with position 28 visible gives 30 <= 30 and loads the next
                            // page.
                            if (totalItemCount <= pastVisiblesItems + 2
                            ) {
                                loadMoreBiryani()
                                // Blocks further triggers from continued scrolling while this
                                // request is in flight; its answer or failure in loadMoreBiryani
                                // sets it back to true.
                                isFetch = false
                            }
                        }
                    }
                }
            }
            )
    }


    fun loadBiryani() {
        // Resets start but keeps end, so after two extra pages a reload sends 0 and 50.
        start = 0
        var dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        // The loader cannot be cancelled by back or outside touches; only the callbacks dismiss
        // it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {

            ApiClient.retrofit!!.create(ApiServices::class.java).getBiryani(
                "Category",
                "0",
                start,
                end, type!!
            ).enqueue(
                object : Callback<Fruit> {
                    override fun onResponse(
                        call: Call<Fruit>,
                        response: Response<Fruit>
                    ) {
                        if (response.isSuccessful) {
                            try {
                                response.body()!!.apply {
                                    if (this.res_code.toString() == "1") {
                                        // Replaces the list and the adapter rather than appending,
                                        // so a reload drops pages that loadMoreBiryani added.
                                        fruitsList = this.biryaniData!!
                                        fruitAdapter = FruitAdapter(context!!, fruitsList)
                                        view!!.findViewById<RecyclerView>(R.id.recycler_list).adapter =
                                            fruitAdapter
                                        start += 10
                                        isFetch = true
                                        view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility =
                                            View.VISIBLE
                                        view!!.findViewById<LottieAnimationView>(R.id.network).visibility =
                                            View.GONE
                                        view!!.findViewById<LottieAnimationView>(R.id.empty).visibility =
                                            View.GONE
                                    } else {
                                        // Any res_code other than 1 means no results: the list is
                                        // hidden and the empty animation shown.
                                        view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility =
                                            View.GONE
                                        view!!.findViewById<LottieAnimationView>(R.id.network).visibility =
                                            View.GONE
                                        view!!.findViewById<LottieAnimationView>(R.id.empty).visibility =
                                            View.VISIBLE
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Dismissed after every response, successful or not, and also when
                        // handling the body threw.
                        dialog.dismiss()
                    }

                    override fun onFailure(call: Call<Fruit>, t: Throwable) {
                        dialog.dismiss()
                        // The dialog is dismissed first because it must close even when the view
                        // is already gone.
                        if (view == null) return
                        view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility =
                            View.GONE
                        view!!.findViewById<LottieAnimationView>(R.id.network).visibility =
                            View.VISIBLE
                        view!!.findViewById<LottieAnimationView>(R.id.empty).visibility =
                            View.GONE
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Runs only from the scroll listener, which needs items on screen and so an adapter set by a
     * successful loadBiryani; it reuses that adapter and fruitsList.
     */
    fun loadMoreBiryani() {
        var dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {
            // Sends end as the offset and 10 as the count, e.g. with end 30 it asks for 10 items
            // from 30.
            ApiClient.retrofit!!.create(ApiServices::class.java).getBiryani(
                "Category",
                "0",
                end,
                10,
                type!!
            ).enqueue(
                object : Callback<Fruit> {
                    override fun onResponse(
                        call: Call<Fruit>,
                        response: Response<Fruit>
                    ) {
                        if (response.isSuccessful) {
                            response.body()!!.apply {
                                if (this.res_code.toString() == "1") {
                                    fruitsList.addAll(this.biryaniData!!)
                                    fruitAdapter.notifyDataSetChanged()
                                    // end moves only on success, so the next scroll requests a
                                    // failed page again with the same offset.
                                    end += 10
                                    isFetch = true
                                } else {
                                    isFetch = true
                                }
                            }
                        }
                        // Set again on every response, error responses included, so scrolling can
                        // trigger a retry.
                        isFetch = true
                        dialog.dismiss()
                    }

                    override fun onFailure(call: Call<Fruit>, t: Throwable) {
                        isFetch = true
                        dialog.dismiss()
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors onCreate: both the listener and the registration are removed.
        networkStateReceiver!!.removeListener(this)
        context!!.unregisterReceiver(networkStateReceiver)
    }

    override fun networkAvailable() {
        // Reloads the first page and rebuilds the adapter each time connectivity returns.
        loadBiryani()
    }

    override fun networkUnavailable() {
        // Without a view (on the back stack) there is nothing to hide.
        if (view == null) return
        view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility =
            View.GONE
        view!!.findViewById<LottieAnimationView>(R.id.network).visibility =
            View.VISIBLE
        view!!.findViewById<LottieAnimationView>(R.id.empty).visibility =
            View.GONE
    }

    /**
     * Only calls the superclass; the receiver stays registered until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
