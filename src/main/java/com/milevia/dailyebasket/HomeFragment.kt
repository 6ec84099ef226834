/*
 * Builds the home screen: a banner slider and a two-column category grid, both filled from server
 * responses, plus a button that opens the prescription upload screen. onCreateView starts both
 * requests and the slide timer before the layout exists. onActivityCreated then binds the pager
 * and the grid that those callbacks and the timer write to. The timer thread hands each page
 * change to a main-thread Handler and shares currentpage and sliderlist with the slider callback.
 * onDestroyView cancels that timer.
 */
package com.milevia.dailyebasket

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.milevia.adapter.CategoryAdapter
import com.milevia.adapter.ImageSliderViewPager
import com.milevia.model.MainCatagoy
import com.milevia.model.Slider
import com.milevia.model.SliderData
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices

import java.io.IOException
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_home.view.*

import retrofit2.Call
import retrofit2.Response

class HomeFragment : Fragment() {
    private val Delay_ms: Long = 500 //delay in milliseconds before task is to be executed
    private val Period_ms: Long = 3000 // time in milliseconds between successive task executions.

    /**
     * Index of the next slide to show. The runnable shows it, then increments it, and resets it to
     * 0 once it reaches the slide count.
     */
    internal var currentpage = 0

    lateinit var new_frgament_viewpager : ViewPager
    /**
     * Stays empty until a successful slider response replaces it. Until then each timer tick
     * resets currentpage to 0 and asks for page 0.
     */
    var sliderlist = ArrayList<SliderData>()
    lateinit var timer: Timer

    /**
     * The Handler and timer created here are used by the runnable, and both responses are handled
     * in callbacks. None of them reads the returned view directly.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        slider()
        pagershow()
        getCatgory()

        return inflater.inflate(R.layout.fragment_home, container, false)


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view is non-null here because onActivityCreated runs after onCreateView has returned the
        // inflated layout.
        new_frgament_viewpager = view!!.findViewById(R.id.new_frgament_viewpager)
        view!!.recycler_catagory.hasFixedSize()

        // The span count of 2 lays the categories out in two columns.
        view!!.recycler_catagory.layoutManager = GridLayoutManager(context,2)

        view!!.upload_pres.setOnClickListener {
            startActivity(Intent(context!!,UploadPricriptionActivity::class.java))
        }

    }

    /**
     * Drives the auto-scroll. The Handler is created on the thread calling onCreateView, the main
     * thread, so posted page changes run where views may be touched.
     */
    private fun pagershow()
    {
        Log.d("Currentpage",currentpage.toString())
        val handler = Handler()
        // advances the slider one page, wrapping back to the first page
        val Update = Runnable {
            // With 3 slides, ticks show pages 0, 1 and 2. The next tick finds currentpage equal to
            // 3, resets it, and shows 0 again.
            if (currentpage >= sliderlist.size) {
                currentpage = 0
            }
            new_frgament_viewpager.setCurrentItem(currentpage++, true)
        }
        timer = Timer() // This will create a new Thread
        // The first tick comes 500 ms after scheduling and the rest every 3000 ms, until
        // onDestroyView cancels the timer.
        timer.schedule(object :
            TimerTask() { // task to be scheduled

            override fun run() {
                handler.post(Update)
            }
        }, Delay_ms, Period_ms)
    }

    fun slider()
    {
        try {
            ApiClient.getRetrofit()!!.create(ApiServices::class.java).getSlider().enqueue(object : retrofit2.Callback<Slider> {
                override fun onResponse(call: Call<Slider>, response: Response<Slider>)
                {
                    if (response.isSuccessful)
                    {
                        val slider = response.body()!!
                        // res_code is compared by its string form, so only a value that prints as
                        // 1 counts as success. Any other code hides the pager. A non-2xx HTTP
                        // reply changes nothing.
                        if (slider.res_code.toString() == "1")
                        {
                            // Replacing the list also changes the bound the timer wraps at, so the
                            // cycle follows the new slide count.
                            sliderlist = slider.sliderData!!
                            val pager = ImageSliderViewPager(context,sliderlist)
                            new_frgament_viewpager.adapter = pager
                        }
                        else
                            new_frgament_viewpager.visibility = View.GONE
                    }
                }
                override fun onFailure(call: Call<Slider>, t: Throwable)
                {
                    // A network or parsing failure hides the banner area instead of leaving an
                    // empty pager.
                    new_frgament_viewpager.visibility = View.GONE
                }
            })

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the slider timer that onCreateView started.
        timer.cancel()
    }
    /**
     * Uses context!!, so it must run while the fragment is attached. Here it is called from
     * onCreateView.
     */
    fun getCatgory()
    {
        // The loader can be closed with back but not by touching outside it. It is dismissed when
        // a response or a failure arrives.
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try
        {
            ApiClient.getRetrofit()!!.create(ApiServices::class.java).getMainCategory().enqueue(object : retrofit2.Callback<MainCatagoy>
            {
                override fun onResponse(call: Call<MainCatagoy>, response: Response<MainCatagoy>)
                {
                    if (response.isSuccessful)
                    {
                        val catagoy = response.body()!!
                        // Once the view is gone (the screen was left) there is no grid to fill.
                        if (catagoy.res_code.toString() == "1" && view != null)
                        {
                            // The adapter receives the server rows as they are, and the grid draws
                            // them in the two columns set in onActivityCreated.
                            val list = catagoy.rowsData!!
                         val adapter = CategoryAdapter(context!!,list)
                         view!!.recycler_catagory.adapter = adapter
                        }
                    }
                    // Reached for every HTTP reply, success or error, so the loader never stays
                    // open after a response.
                    dialog.dismiss()


                }
                override fun onFailure(call: Call<MainCatagoy>, t: Throwable)
                {

                    dialog.dismiss()
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
