/*
 * Shows a category screen: tabs and a swipeable pager whose pages are built from a category list
 * fetched over the network, plus a cart bar showing the cart total and item count.
 * onActivityCreated reads the category id from the application-level Controller and starts the
 * asynchronous fetch. It also registers a local broadcast receiver for cart updates and computes
 * the first totals from the Controller's product list. After that the receiver refreshes the bar
 * from the totals carried in each broadcast, and the bar slides only when isUp must change.
 * Tapping the checkout text opens the cart, or a profile screen when no name or email is stored.
 */
package com.milevia.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.R
import com.milevia.model.Category
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller
import com.milevia.services.ApiServices

import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_sub_cat.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubCatFragment : Fragment() {

    lateinit var mainActivity: MainActivity
    lateinit var cart: ConstraintLayout
    lateinit var txt_amt: TextView
    lateinit var txt_check: TextView
    lateinit var tab_linear: LinearLayout
    /**
     * Tab keys in page order: "1" for category id 1, otherwise "Name_Id". Each page gets its key
     * as its "type" argument and as its page title.
     */
    val str_name: ArrayList<String> = ArrayList()
    /**
     * Page fragments, one per tab and parallel to str_name; getCategory clears both lists and
     * refills them together.
     */
    val list_fragment: ArrayList<Fragment> = ArrayList()
    /**
     * Empty until the first checkout tap, then "cart". While it is empty, the tap goes straight to
     * the cart without the name/email check.
     */
    var type_act = ""
    lateinit var aController: Controller
    /**
     * Replaced by the Controller's catId in onActivityCreated before it is sent with the category
     * request.
     */
    private var CatID = "1"
    /**
     * Passed as both margins to actionBarSize, so every call there sets the tab area's top margin
     * to 0.
     */
    val ht = 0
    /**
     * True while the cart bar is slid up. Slides run only when this flag must change, so repeated
     * updates with a non-empty cart do not replay the animation.
     */
    var isUp = false
    lateinit var prefManager: PrefManager
    /**
     * Key of the tab last selected or last built by the adapter; as a lateinit, reading it before
     * either happens throws.
     */
    lateinit var str_type: String
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_sub_cat, container, false)
        cart = view.findViewById(R.id.cart)
        txt_amt = view.findViewById(R.id.txt_amt)

        txt_check = view.findViewById(R.id.txt_check)
        tab_linear = view.findViewById(R.id.tab_linear)


        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity = context as MainActivity
        prefManager = PrefManager(context!!)
        // The application object doubles as the shared store for the category id and the cart
        // products.
        aController = mainActivity.applicationContext as Controller
        mainActivity.supportActionBar!!.title = context!!.getString(R.string.app_name)
        CatID = aController.catId
        // Returns right after enqueuing the request; tabs and pages are added later in the
        // callback.
        getCategory(CatID)
        // Both list sizes logged here are 0, because getCategory has just cleared them and the
        // response has not arrived yet.
        Log.d("CatID", aController.catId + "    " + list_fragment.size + "    " + str_name.size)


        LocalBroadcastManager.getInstance(context!!)
                .registerReceiver(userDataChangeReceiver, IntentFilter(CartBroadcastService.ACTION_LOCATION_BROADCAST))

        val list_size = aController.productsArraylistSize
        if (list_size > 0) {
            cart.visibility = View.VISIBLE
            var total_qty = 0

            var total = 0.00
            // Example: products with qty 2 at 45.5 and qty 1 at 10 give total_qty 3 and total
            // 101.0, shown as the Rs string followed by " 101.00 | 3 Items".
            for (m in 0 until list_size) {
                total_qty += aController.getProducts(m).cart_qty
                val amt = aController.getProducts(m).cart_qty * aController.getProducts(m).Selling_Amount

                total = total + amt
            }
            val qty: String
            // Only counts above 1 take the plural, so 0 and 1 both read "Item".
            if (total_qty > 1) {
                qty = total_qty.toString() + " Items"
            } else {
                qty = total_qty.toString() + " Item"
            }
            txt_amt.setText(context!!.getString(R.string.Rs) + " " + DecimalFormat("0.00").format(total) + " | " + qty)
            cart.visibility = View.VISIBLE

            // A bottom margin equal to the bar's height keeps the tab area out from under the bar;
            // actionBarSize below replaces these params with new ones.
            val mlp = tab_linear.layoutParams as ViewGroup.MarginLayoutParams
            mlp.setMargins(0, 0, 0, cart.height)
            tab_linear.setLayoutParams(mlp)

            if (!isUp && list_size > 0) {
                onSlideViewButtonClick(cart, true)
                actionBarSize(ht, ht)
            }

        } else {

            // Slides the bar down only if it was up; either way the bar is hidden.
            if (isUp) {
                onSlideViewButtonClick(cart, false)
                actionBarSize(ht, 0)

            }

            cart.visibility = View.GONE
        }


        txt_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // First tap: opens the cart directly and marks type_act so later taps go through
                // the name/email check.
                if (type_act.length == 0) {
                    mainActivity.supportActionBar!!.title = getString(R.string.title_cart)
                    type_act = "cart"
                    val fm = fragmentManager!!
                    val ft = fm.beginTransaction()
                    ft.setCustomAnimations(R.anim.slide_up, R.anim.stay)
                    ft.replace(R.id.container, CartFragment())
                    // The back stack entry lets Back return to this screen.
                    ft.addToBackStack("2")
                    ft.commit()
                } else {
                    // The !! throws if the preference lookup yields null; an empty name falls back
                    // to the email.
                    var str = prefManager.getString("Cust_Name")!!
                    if (str.length == 0) {
                        str = prefManager.getString("Email")!!
                        if (str.length == 0) {

                            mainActivity.supportActionBar!!.title = getString(R.string.nav_profile)
                            // With neither a name nor an email stored, the profile screen opens
                            // with type "payment" instead of the cart.
                            loadFragment(ProfileFragment(), "payment")
                            return
                        }
                    }
                    mainActivity.supportActionBar!!.title = getString(R.string.title_cart)
                    type_act = "cart"
                    val fm = fragmentManager!!
                    val ft = fm.beginTransaction()
                    ft.setCustomAnimations(R.anim.slide_up, R.anim.stay)
                    ft.replace(R.id.container, CartFragment())
                    ft.addToBackStack("2")
                    ft.commit()
                }


            }
        })
    }

    /**
     * Builds fresh WRAP_CONTENT RelativeLayout params on each call, so any earlier size or margins
     * on tab_linear are dropped.
     */
    private fun actionBarSize(top: Int, bot: Int) {

        val mlp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        mlp.setMargins(0, top, 0, bot)
        tab_linear.setLayoutParams(mlp)

    }

    /**
     * Passes s to the new fragment as its "type" argument and swaps it into the container, with a
     * back stack entry.
     */
    private fun loadFragment(fragment: Fragment, s: String) {
        val bundle = Bundle()
        bundle.putString("type", s)
        fragment.arguments = bundle
        // get the FragmentManager
        val fm = fragmentManager!!
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        val fragmentTransaction = fm.beginTransaction()
        // replace the FrameLayout with new Fragment
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.addToBackStack("2")
        fragmentTransaction.commit()
    }

    // Slide up animation
    private fun slideUp(view: View) {
        // Made visible first so the slide can be seen.
        view.visibility = View.VISIBLE
        // Starts one bar-height below its resting place and moves up over 300 ms; fillAfter keeps
        // the final frame.
        val animate = TranslateAnimation(
                0f,  // fromXDelta
                0f,  // toXDelta
                view.height.toFloat(),  // fromYDelta
                0f
        ) // toYDelta
        animate.duration = 300
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    // Slide down animation
    private fun slideDown(view: View) {

        val animate = TranslateAnimation(
                0f,  // fromXDelta
                0f,  // toXDelta
                0f,  // fromYDelta
                view.height.toFloat()
        )
        animate.duration = 300
        animate.fillAfter = true
        view.startAnimation(animate)
        view.clearAnimation()

    }

    /**
     * The only place that sets isUp, so the flag always matches the last slide started.
     */
    fun onSlideViewButtonClick(view: ConstraintLayout, flag: Boolean) {
        if (flag) {
            isUp = true
            slideUp(view)

        } else {
            isUp = false
            slideDown(view)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onActivityCreated, which runs for each new view.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(userDataChangeReceiver)
    }

    private val userDataChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Visibility follows the Controller's product count, while the text uses the
            // broadcast's "qty" and "total" extras, defaulting to 0 and 0.00. Example: qty 1,
            // total 45.5 gives " 45.50 | 1 Item".
            val list_size = aController.productsArraylistSize
            if (list_size > 0) {
                cart.visibility = View.VISIBLE

                val qty: String
                if (intent!!.getIntExtra("qty", 0) > 1) {
                    qty = intent.getIntExtra("qty", 0).toString() + " Items"
                } else {
                    qty = intent.getIntExtra("qty", 0).toString() + " Item"
                }

                // Only the text update is inside the try; the margin and slide steps below still
                // run if it throws a KotlinNullPointerException.
                try {


                    txt_amt.setText(this@SubCatFragment.context!!.getString(R.string.Rs) + " " + DecimalFormat("0.00").format(intent.getDoubleExtra("total", 0.00)) + " | " + qty)
                } catch (e: KotlinNullPointerException) {
                    e.printStackTrace()
                }
                val mlp = tab_linear.layoutParams as ViewGroup.MarginLayoutParams
                mlp.setMargins(0, 0, 0, cart.height)
                tab_linear.setLayoutParams(mlp)
                if (!isUp && list_size > 0) {
                    onSlideViewButtonClick(cart, true)
                    actionBarSize(ht, ht)
                }

            } else {
                if (isUp) {
                    onSlideViewButtonClick(cart, false)
                    actionBarSize(ht, 0)

                }

                cart.visibility = View.GONE
            }
        }
    }


    fun getCategory(CatId: String) {

        try {

            // Excludes the pager and its children from state saving driven by the parent
            // hierarchy.
            viewpager.isSaveFromParentEnabled = false

            // Clearing first keeps a repeated call from appending a second set of keys and pages.
            str_name.clear()
            list_fragment.clear()

            val apiService =
                    ApiClient.getRetrofit()!!.create(ApiServices::class.java)

            // The request is asynchronous; everything below in onResponse runs when the reply
            // arrives.
            val categoryCall = apiService.getCategory(CatId)

            categoryCall.enqueue(object : Callback<Category> {
                override fun onResponse(call: Call<Category>, response: Response<Category>) {

                    // Once the view is gone (the screen was left) there is no pager to fill.
                    if (response.isSuccessful && view != null) {
                        // The !! throws if a successful response has no body.
                        val category = response.body()!!

                        // Comparing the text form accepts res_code whether it is held as a number
                        // or a string.
                        if (category.res_code.toString().equals("1")) {

                            val categoryData = category.categoryData!!

                            // Example: {Cat_Id 1, "All"} adds an AllFragment keyed "1"; {Cat_Id 7,
                            // "Fruits"} adds a ListFragment keyed "Fruits_7". Both tabs show the
                            // category name.
                            for (i in 0 until categoryData.size) {

                                if (categoryData[i].Cat_Id == 1) {

                                    detail_tabs.addTab(detail_tabs.newTab().setText(categoryData[i].Category_Name))
                                    str_name.add(
                                            "" + categoryData[i].Cat_Id
                                    )


                                    list_fragment.add(AllFragment())

                                } else {
                                    detail_tabs.addTab(detail_tabs.newTab().setText(categoryData[i].Category_Name))
                                    str_name.add(
                                            categoryData[i].Category_Name!! + "_" + categoryData[i].Cat_Id
                                    )


                                    list_fragment.add(ListFragment())
                                }
                            }


                            // The pages are this fragment's children, so they go when it goes.
                            viewpager.adapter =
                                    ViewPagerAdapter(childFragmentManager, str_name, list_fragment)

                            // Swipes move the selected tab; the tab listener below moves the pager
                            // the other way.
                            viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(detail_tabs))
                            // keep every page but the current one alive, at least one
                            var count = 1
                            // Example: 5 pages give a limit of 4; a single page gives 1.
                            if (viewpager.adapter!!.count > 1) {
                                count = viewpager.adapter!!.count - 1
                            } else
                                count = 1
                            viewpager.offscreenPageLimit = count
                            detail_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                                override fun onTabReselected(tab: TabLayout.Tab) {}


                                override fun onTabUnselected(tab: TabLayout.Tab) {}


                                override fun onTabSelected(tab: TabLayout.Tab) {
                                    // Keeps str_type on the key of the chosen tab.
                                    str_type = str_name.get(tab.position)
                                    viewpager.currentItem = tab.position
                                }
                            })

                        }
                    }
                }

                override fun onFailure(call: Call<Category>, t: Throwable) {


                }
            })

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Serves the pre-built fragments from list_fragment in order, giving each its key as the
     * "type" argument.
     */
    inner class ViewPagerAdapter(
            manager: FragmentManager,
            private val mFragmentTitleList: ArrayList<String>,
            private val list_fragment: ArrayList<Fragment>
    ) :

            FragmentStatePagerAdapter(manager) {

        override fun getItem(position: Int): Fragment {


            // Reads the outer str_name, which is the same list passed in as mFragmentTitleList
            // here.
            str_type = str_name.get(position)
            val bundle = Bundle()
            bundle.putString("type", str_type)
            // Returns the stored instance rather than a new one, replacing its arguments on each
            // call.
            val frg = list_fragment.get(position)
            frg.arguments = bundle

            Log.d("CatIDSSS", frg.toString())
            return frg
        }

        override fun getCount(): Int {
            // Page count equals the number of categories returned by the last successful fetch.
            return list_fragment.size
        }

        override fun getPageTitle(position: Int): String {
            // Titles are the keys, such as "Fruits_7", not the display names; the tabs get their
            // text from addTab in getCategory.
            return mFragmentTitleList[position]
        }


    }

}
