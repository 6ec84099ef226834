/*
 * Shows one category's product grid under an auto-rotating image slider, fills both from Retrofit
 * calls, and loads more products as the user scrolls. onCreateView reads the category id and
 * starts the slider and first-page requests, and onActivityCreated binds the views and the scroll
 * listener. The callbacks then fill or hide the ViewPager and RecyclerView. Paging shares end,
 * fruitsList and the isFetch gate between the scroll listener and loadMoreBiryani. A connectivity
 * receiver, registered in onCreate and removed in onDestroy, hides content when the network drops
 * and reruns both requests when it returns.
 */
package com.milevia.fragment

import android.app.Dialog
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.airbnb.lottie.LottieAnimationView
import com.milevia.adapter.FruitAdapter
import com.milevia.adapter.ImageSliderViewPager
import com.milevia.dailyebasket.R
import com.milevia.model.Fruit
import com.milevia.model.FruitData
import com.milevia.model.Slider
import com.milevia.model.SliderData
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices
import com.milevia.services.NetworkStateReceiver

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class AllFragment : Fragment(), NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Offset sent with the first-page request; loadBiryani resets it to 0 on every call.
     */
    private var start = 0
    /**
     * First character of ids as a string, e.g. "12" gives "1"; it is only logged.
     */
    private lateinit var type: String
    lateinit var ids: String


    lateinit var new_frgament_viewpager: ViewPager
    lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Paging gate: cleared when a next-page request starts and set again when loadMoreBiryani's
     * request answers or fails, so the next scroll can try again.
     */
    private var isFetch = true
    /**
     * Page cursor: loadBiryani sends it as the size of the first page, loadMoreBiryani sends it as
     * the offset, and each successful extra page adds 20.
     */
    var end = 20
    private lateinit var fruitAdapter: FruitAdapter
    private var fruitsList = ArrayList<FruitData>()

    private var networkStateReceiver: NetworkStateReceiver? = null
    /**
     * Starts true so that only a return after networkUnavailable triggers a reload.
     */
    private var network = true


    var sliderlist = ArrayList<SliderData>()

    /**
     * Index of the next slide; the slider runnable wraps it to 0 once it reaches sliderlist.size.
     */
    internal var currentpage = 0
    private val delayMs: Long = 500

    /**
     * 3000 ms between slides, after a first delay of delayMs (500 ms).
     */
    private val periodMs = (1000 * 3).toLong()
    lateinit var timer: Timer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregisterReceiver in onDestroy, and makes this fragment the listener for
        // connectivity changes.
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        this.context!!
            .registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val bundle = this.arguments
        // Throws if the arguments or the "type" entry are missing, since both are unwrapped with
        // !!.
        ids = bundle!!.getString("type")!!
        type = ids[0].toString()

        // Both requests start before the layout is inflated; their results arrive later through
        // Retrofit callbacks and touch views bound in onActivityCreated.
        slider()
        pagershow()

        loadBiryani()

        val rootView = inflater.inflate(R.layout.fragment_all, container, false)



        return rootView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        new_frgament_viewpager = view!!.findViewById(R.id.new_frgament_viewpager)

        gridLayoutManager = GridLayoutManager(activity, 2)

        view!!.findViewById<RecyclerView>(R.id.recycler_list_all).layoutManager = gridLayoutManager
        // With nested scrolling off, the outer NestedScrollView scrolls the grid, so its scroll
        // listener drives paging rather than the RecyclerView's.
        view!!.findViewById<RecyclerView>(R.id.recycler_list_all).isNestedScrollingEnabled = false
        // Load the next page once scrolled down to the end of the list
        view!!.findViewById<NestedScrollView>(R.id.nscroll_all).setOnScrollChangeListener { v: NestedScrollView, _, scrollY, _, oldScrollY ->
            if (v.getChildAt(v.childCount - 1) != null) {
                // True when the scroll has reached the bottom of the last content child while
                // moving down; scrolling up never triggers a load.
                if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && scrollY > oldScrollY) {

                    val totalItemCount = gridLayoutManager.itemCount
                    val pastVisibleItems = gridLayoutManager.findLastVisibleItemPosition()
                    if (isFetch) {
                        // Worked case: with 20 items and the last visible at position 18, 20 <= 20
                        // holds, so the next page is requested.
                        if (totalItemCount <= pastVisibleItems + 2) {
                            loadMoreBiryani()
                            // Cleared right after the call starts; the callbacks are delivered
                            // later, so they set it back only after this line has run.
                            isFetch = false
                        }
                    }
                }
            }
        }

    }

    private fun pagershow() {

        Log.d("Currentpage", currentpage.toString())
        // Created on the calling thread, so Update runs there and not on the Timer's background
        // thread that posts it.
        val mHandler = Handler()

        val Update = Runnable {
            // With 3 slides the pager shows 0, 1, 2; then currentpage reaches 3 and is reset to 0.
            if (currentpage >= sliderlist.size) {
                currentpage = 0
            }
            new_frgament_viewpager.setCurrentItem(currentpage++, true)
        }

        timer = Timer() // This will create a new Thread
        timer.schedule(object : TimerTask() { // task to be scheduled

            override fun run() {
                mHandler.post(Update)
            }
        }, delayMs, periodMs)
    }

    fun slider() {
        try {
            val retrofit: Retrofit? = ApiClient.retrofit
            val apiServices: ApiServices = retrofit!!.create(ApiServices::class.java)


            // Fills the pager only when res_code reads "1". Another code or a failure hides it,
            // and an unsuccessful HTTP status leaves it as it was.
            apiServices.getSlider().enqueue(object : Callback<Slider> {

                override fun onResponse(call: Call<Slider>, response: Response<Slider>) {
                    if (response.isSuccessful) {
                        val slider = response.body()

                        if (slider!!.res_code.toString() == "1") {

                            // Replacing the list also changes the wrap bound that the rotation in
                            // pagershow checks.
                            sliderlist = slider.sliderData!!


                            val sliderAdapter = ImageSliderViewPager(context, sliderlist)
                            new_frgament_viewpager.adapter = sliderAdapter
                            new_frgament_viewpager.visibility = View.VISIBLE


                        } else {
                            new_frgament_viewpager.visibility = View.GONE
                        }
                    }
                }

                override fun onFailure(call: Call<Slider>, t: Throwable) {
                    new_frgament_viewpager.visibility = View.GONE

                }
            })

        } catch (e: IOException) {

            e.printStackTrace()

        }
    }


    fun loadBiryani() {

        start = 0

        // Back can dismiss the loader but a touch outside cannot; every callback path dismisses
        // it.
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        try {
            Log.d("type", "one " + type + "id" + ids)
            val retrofit: Retrofit? = ApiClient.retrofit
            val apiServices: ApiServices = retrofit!!.create(ApiServices::class.java)
            apiServices.getBiryani("Category", "0", start, end, ids).enqueue(object : Callback<Fruit> {

                override fun onResponse(call: Call<Fruit>, response: Response<Fruit>) {

                    if (response.isSuccessful) {
                        val biryani = response.body()

                        try {
                            if (biryani!!.res_code.toString() == "1") {
                                // Replaces the list and builds a new adapter, so a reload after
                                // the network returns starts the grid over instead of appending.
                                fruitsList = biryani.biryaniData!!


                                fruitAdapter = FruitAdapter(context!!, fruitsList)
                                view!!.findViewById<RecyclerView>(R.id.recycler_list_all).adapter = fruitAdapter
                                view!!.findViewById<RecyclerView>(R.id.recycler_list_all).visibility = View.VISIBLE
                                view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.GONE
                                view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.GONE
                            } else {
                                view!!.findViewById<RecyclerView>(R.id.recycler_list_all).visibility = View.GONE
                                view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.GONE
                                view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.VISIBLE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    dialog.dismiss()


                }


                override fun onFailure(call: Call<Fruit>, t: Throwable) {


                    // A failed first page shows the network animation in place of the grid.
                    view?.findViewById<RecyclerView>(R.id.recycler_list_all)?.visibility = View.GONE
                    view?.findViewById<LottieAnimationView>(R.id.network)?.visibility = View.VISIBLE
                    view?.findViewById<LottieAnimationView>(R.id.empty)?.visibility = View.GONE

                    dialog.dismiss()
                }
            })


        } catch (e: IOException) {

            e.printStackTrace()
        }
    }

    fun loadMoreBiryani() {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        try {
            val retrofit: Retrofit? = ApiClient.retrofit
            val apiServices: ApiServices = retrofit!!.create(ApiServices::class.java)


            // Worked case: after the first page end is 20, so this sends 20 and 20; success moves
            // end to 40 for the following page.
            apiServices.getBiryani("Category", "0",end,20, ids).enqueue(object : Callback<Fruit> {

                override fun onResponse(call: Call<Fruit>, response: Response<Fruit>) {
                    if (response.isSuccessful) {
                        val biryani = response.body()

                        if (biryani!!.res_code.toString() == "1") {
                            isFetch = true
                            end += 20


                            // Appends to the list that loadBiryani handed to FruitAdapter, then
                            // tells the adapter to redraw.
                            fruitsList.addAll(biryani.biryaniData!!)


                            fruitAdapter.notifyDataSetChanged()
                            view?.findViewById<LottieAnimationView>(R.id.empty)?.visibility = View.GONE
                        } else {
                            isFetch = true

                        }

                        view?.findViewById<LottieAnimationView>(R.id.empty)?.visibility = View.GONE
                    }
                    isFetch = true
                    dialog.dismiss()
                }

                override fun onFailure(call: Call<Fruit>, t: Throwable) {

                    isFetch = true
                    dialog.dismiss()
                    view?.findViewById<LottieAnimationView>(R.id.empty)?.visibility = View.GONE

                }
            })


        } catch (e: IOException) {

            e.printStackTrace()

        }
    }

    /**
     * Stops the slider timer that onCreateView started.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        networkStateReceiver!!.removeListener(this)
        // Unregisters the receiver that onCreate registered on the same context.
        this.context!!.unregisterReceiver(networkStateReceiver)
    }


    override fun networkAvailable() {
        // Ignores availability broadcasts unless a drop was seen, so repeated notices do not
        // refetch; it reruns both requests and then sets the flag back.
        if (!network) {
            slider()
            loadBiryani()
            network = true

        }
    }

    override fun networkUnavailable() {
        network = false
        // Without a view (on the back stack) there is nothing to hide; networkAvailable reloads.
        if (view == null) return

        view!!.findViewById<RecyclerView>(R.id.recycler_list_all).visibility = View.GONE
        view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.VISIBLE
        view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.GONE


        // Hiding the pager too leaves only the network animation; slider() shows the pager again
        // when its request succeeds.
        new_frgament_viewpager.visibility = View.GONE


    }
}
