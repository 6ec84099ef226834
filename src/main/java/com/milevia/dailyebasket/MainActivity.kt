/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one container into which
 * fragments are swapped, with the first fragment picked from the "op" intent extra. Toolbar items
 * and drawer entries either replace that fragment, restart this activity to reach home, or call
 * the wallet endpoint to show an invite dialog. A cart badge on the toolbar mirrors the
 * "cart_count" preference, and a local broadcast receiver adjusts that count when
 * CartBroadcastService, which runs only between onResume and onPause, sends an update. On creation
 * the profile is fetched and copied into preferences, and the drawer header reads them a second
 * later. Back presses close the drawer, leave the cart for home, pop a fragment, or ask before
 * closing the app.
 */
package com.milevia.dailyebasket

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.milevia.fragment.AboutFragment
import com.milevia.fragment.CartFragment
import com.milevia.fragment.ContactFragment
import com.milevia.fragment.OrderFragment
import com.milevia.fragment.ProfileFragment
import com.milevia.fragment.TermFragment
import com.milevia.fragment.TransactionFragment
import com.milevia.model.Login
import com.milevia.model.Wallet
import com.milevia.model.WalletData
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller
import com.milevia.services.ApiServices
import com.milevia.services.NetworkStateReceiver

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listens to its own drawer clicks and to NetworkStateReceiver; the network callbacks below do
 * nothing, so connectivity is checked only on demand, through NetworkStateReceiver.isConnected()
 * at logout.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Badge inside the cart menu item's action view; null until onCreateOptionsMenu runs, and
     * setupBadge skips the view while it is null.
     */
    private var textCartItemCount: TextView? = null

    // action bar height resolved from the theme
    private var ht: Int = 0
    private var networkStateReceiver : NetworkStateReceiver? = null
    /**
     * Local copy of the "cart_count" preference; setupBadge reloads it from preferences on every
     * call, so a change made here lasts only if it is also saved to preferences.
     */
    var mCartItemCount :Int =0
    lateinit var prefManager: PrefManager
    private val str_name : ArrayList<String> = ArrayList()

    private val list_fragment : ArrayList<Fragment> = ArrayList()
    /**
     * Set to "cart" when the cart fragment is opened from the intent or the toolbar, so
     * onBackPressed returns to home instead of popping the back stack; cleared by any back press
     * that does more than close the drawer.
     */
    private var type_act :String = ""
    /**
     * Last balance read by getWallet, held as 0.0 when the server reports zero or less.
     */
    var wallet_amt : Double = 0.0
    /**
     * Value of one wallet point, parsed from the "Point_Value" preference in onCreate; getWallet
     * divides the balance and bonuses by it to express them in points.
     */
    var Point_Value: Double? = 0.0
    /**
     * Application object cast in onCreate; the cart emptiness checks and the product clearing at
     * logout go through it.
     */
    lateinit var aController: Controller

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        prefManager = PrefManager(this)
        // The cast requires the application class to be Controller; otherwise it throws
        // ClassCastException here.
        aController = applicationContext as Controller
        toolbar.setTitleTextColor(resources.getColor(R.color.textColor))
        // Runs before the menu exists, so here it only loads mCartItemCount from preferences and
        // leaves the badge untouched.
        setupBadge()
        setSupportActionBar(toolbar)

        val tv = TypedValue()
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's action bar size from its packed dimension form to pixels for
            // this display; if the attribute does not resolve, ht stays 0.
            ht = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }

        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        // Registered with the activity context and paired with the unregister in onDestroy.
        this.registerReceiver(networkStateReceiver, IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION))

        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        toggle.drawerArrowDrawable.color = resources.getColor(R.color.textColor)
        // Requires "Point_Value" to be stored as a numeric string: a missing value fails the
        // non-null assertion and a non-numeric one throws NumberFormatException, both during
        // onCreate.
        Point_Value=prefManager.getString("Point_Value")!!.toDouble()
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        // "new" and "add" both open home, "cart" also marks type_act for back handling, and
        // "upload_pay" opens the profile with type "upload_payment". A missing or other value
        // loads no fragment here.
        when (intent.getStringExtra("op")) {
            "new" -> {
                supportActionBar!!.title = getString(R.string.app_name)
                loadFragmentDrawer(HomeFragment())
            }
            "add" -> {
                supportActionBar!!.title = getString(R.string.app_name)
                loadFragmentDrawer(HomeFragment())
            }
            "cart" -> {
                type_act = "cart"
                supportActionBar!!.title = getString(R.string.title_cart)
                loadFragmentDrawer(CartFragment())
            }
            "order" -> {
                supportActionBar!!.title = getString(R.string.title_order)
                loadFragmentDrawer(OrderFragment())
            }
            "upload_pay" -> {
                supportActionBar!!.title = getString(R.string.nav_profile)
                loadFragment(ProfileFragment(),"upload_payment")
            }
        }

        // Stays registered until onDestroy, so badge updates are received even while paused
        // whenever a broadcast is sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(userDataChangeReceiver,
            IntentFilter(CartBroadcastService.ACTION_LOCATION_BROADCAST))

        // Reads the name and customer id one second later, at run time, so a Cust_Name stored by
        // getProfile's response before then is shown; a later response is not reflected until the
        // next creation.
        Handler().postDelayed({
            textView.text = "Welcome! "+prefManager.getString("Cust_Name")
            txt_refer.text = "Referral Code - "+prefManager.getString("Cust_Id")
        }, 1000)

        // The result arrives asynchronously and only updates preferences; no view is refreshed
        // from it.
        getProfile()
        // Requests only on API 23 and above, and only when at least one listed permission is not
        // yet granted.
        if (!arePermissionsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestMultiplePermissions()
        }
    }

    /**
     * True only if every entry in permissions is granted; returns false at the first one that is
     * not.
     */
    fun arePermissionsEnabled(): Boolean {
        for (permission in permissions){
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                return false
            }
        }
        return true
    }

    private val permissions = arrayListOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /**
     * Collects just the permissions still missing and asks for them in one system dialog under
     * request code 101.
     */
    fun requestMultiplePermissions(){
        val remainingPermissions = arrayListOf<String>()
        for (permission in permissions){
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                remainingPermissions.add(permission)
            }
        }
        requestPermissions(remainingPermissions.toTypedArray(), 101)
    }

    /**
     * Replaces whatever fragment is in frame_container and records the swap on the back stack
     * under the name "2", so each call adds one entry that onBackPressed can pop.
     */
    private fun loadFragmentDrawer(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_container, fragment)
        transaction.addToBackStack("2")
        transaction.commit()
    }

    /**
     * Same as loadFragmentDrawer but first attaches a "type" string argument, which
     * ProfileFragment receives as "profile" or "upload_payment" from the callers here.
     */
    private fun loadFragment(fragment: Fragment,type:String) {
        val args = Bundle()
        args.putString("type", type)
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_container, fragment)
        transaction.addToBackStack("2")
        transaction.commit()
    }

    /**
     * Order matters: an open drawer is closed first, then the cart flag wins over the back stack.
     * Example: home loaded in onCreate gives one entry; opening orders makes two; back pops to
     * home, leaving one; back again shows the exit dialog.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else if(type_act == "cart"){
            // Starts a fresh MainActivity on the home screen and finishes this one, rather than
            // popping back to the fragment below the cart.
            startActivity(Intent(this@MainActivity, MainActivity::class.java).putExtra("op","add"))
            finish()
            type_act = ""
        } else {
            type_act = ""
            if (supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStack()
            }else{
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Are you sure you want to close this app?")
                builder.setTitle(getString(R.string.app_name))
                builder.setCancelable(true)
                // finishAffinity closes this task's activities and System.exit then ends the
                // process.
                builder.setPositiveButton("Yes") { _, _ ->
                    finishAffinity()
                    System.exit(0)
                }
                builder.setNegativeButton("No") { dialog, _ ->
                    dialog.dismiss()
                }
                val alertDialog = builder.create()
                alertDialog.show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        val itemCart: MenuItem = menu.findItem(R.id.action_settings)
        val actionView = itemCart.actionView
        // Requires the cart item to use an action layout containing cart_badge; the cast throws if
        // the view is missing or is not a TextView.
        textCartItemCount = actionView.findViewById(R.id.cart_badge) as TextView
        setupBadge()

        // A custom action view takes the clicks itself, so they are forwarded to the same handler
        // a plain menu item would use.
        actionView.setOnClickListener(View.OnClickListener {
            onOptionsItemSelected(itemCart)
        })

        return true
    }

    /**
     * Reloads the count from preferences, then shows it on the badge capped at two digits: 5 shows
     * "5", 150 shows "99", and 0 or a negative count hides the badge.
     */
    private fun setupBadge() {
        mCartItemCount= prefManager.getInt("cart_count")!!
        if (textCartItemCount != null) {
            if (mCartItemCount <= 0) {
                if (textCartItemCount!!.visibility != View.GONE) {
                    textCartItemCount!!.visibility = View.GONE
                }
            } else {
                textCartItemCount!!.text = Integer.toString(Math.min(mCartItemCount, 99))
                if (textCartItemCount!!.visibility != View.VISIBLE) {
                    textCartItemCount!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Every branch still falls through to the superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.call -> {
                val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+910000000000", null))
                startActivity(intent)
            }
            R.id.action_settings->{
                // The cart opens only when the Controller holds products; the badge count is not
                // consulted here.
                if(aController.productsArraylistSize > 0) {
                    type_act = "cart"
                    supportActionBar!!.title = getString(R.string.title_cart)
                    loadFragmentDrawer(CartFragment())
                }else{
                    Toast.makeText(this@MainActivity,"No item in Cart",Toast.LENGTH_SHORT).show()
                }
            }
            // Search replaces this activity: it is finished right after SearchActivity starts.
            R.id.search -> {
                startActivity(Intent(this@MainActivity, SearchActivity::class.java))
                finish()
            }
            R.id.wallet->{
                getWallet()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every item ends by closing the drawer and returning true, so the tapped entry is shown as
     * selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            // Home is reached by restarting this activity with op "add", which discards its back
            // stack.
            R.id.drawer_home -> {
                startActivity(Intent(this@MainActivity, MainActivity::class.java).putExtra("op","add"))
                finish()
            }
            R.id.drawer_my_order -> {
                supportActionBar!!.title = getString(R.string.title_order)
                loadFragmentDrawer(OrderFragment())
            }
            R.id.drawer_profile -> {
                supportActionBar!!.title = getString(R.string.nav_profile)
                loadFragment(ProfileFragment(),"profile")
            }
            R.id.drawer_logout -> {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Are you sure you want to logout from this app?")
                builder.setTitle("Logout")
                builder.setCancelable(true)
                builder.setPositiveButton("Yes") { _, _ ->
                    if(NetworkStateReceiver.isConnected()) {
                        prefManager.setLogin(false)
                        startActivity(
                            Intent(
                                this@MainActivity,
                                LoginActivity::class.java
                            ).putExtra("op", "new")
                        )
                        finish()
                        // Products are cleared after finish(), which only schedules the activity's
                        // end, so this still runs.
                        if (aController.productsArraylistSize > 0) {
                            aController.removeAllProducts()
                        }
                    }else{
                        Toast.makeText(this,"Internet Connection not available",Toast.LENGTH_SHORT).show()
                    }
                }
                builder.setNegativeButton("No") { dialog, _ ->
                    dialog.dismiss()
                }
                val alertDialog = builder.create()
                alertDialog.show()
            }
            // Share and invite both open the wallet-based invite dialog.
            R.id.drawer_share -> {
                getWallet()
            }
            R.id.drawer_invite->{
                getWallet()
                if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                    drawer_layout.closeDrawer(GravityCompat.START)
                }
            }
            R.id.drawer_transaction -> {
                supportActionBar!!.title = getString(R.string.transaction_history)
                loadFragmentDrawer(TransactionFragment())
            }
            R.id.drawer_about -> {
                supportActionBar!!.title = getString(R.string.about_us)
                loadFragmentDrawer(AboutFragment())
            }
            R.id.drawer_contact -> {
                supportActionBar!!.title = getString(R.string.contact_us)
                loadFragmentDrawer(ContactFragment())
            }
            R.id.drawer_tnc -> {
                supportActionBar!!.title = getString(R.string.terms_amp_condition)
                loadFragmentDrawer(TermFragment())
            }
            // The market: URI needs an app that handles it; without one, startActivity throws
            // ActivityNotFoundException and a toast is shown.
            R.id.drawer_rate -> {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this@MainActivity, " unable to find market app", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Reacts to CartBroadcastService broadcasts. It first refreshes the badge from preferences;
     * only an extra cart_count of 2 changes the stored count.
     */
    private val userDataChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val cartCount = intent!!.getIntExtra("cart_count",0)
            Log.d("assss", mCartItemCount.toString())
            setupBadge()
            // Example: a stored count of 3 with products left becomes 2, saved and shown; with no
            // products left the count is reset to 0 and the badge hidden.
            if (cartCount == 2) {
                if(aController.productsArraylistSize == 0) {
                    mCartItemCount=0
                    prefManager.setInt("cart_count",mCartItemCount)
                    setupBadge()
                }else{
                    // mCartItemCount was just reloaded by setupBadge above, so this decrements the
                    // stored value, not an older local one.
                    mCartItemCount--
                    prefManager.setInt("cart_count",mCartItemCount)
                    setupBadge()
                }
            }
        }
    }

    override fun networkAvailable() {
    }

    override fun networkUnavailable() {
    }

    /**
     * The service runs only while this screen is in the foreground: started on each resume,
     * stopped on each pause.
     */
    override fun onResume() {
        super.onResume()
        startService(Intent(this, CartBroadcastService::class.java))
    }

    override fun onPause() {
        super.onPause()
        stopService(Intent(this,CartBroadcastService::class.java))
    }

    // A finished screen stops listening, so a newer one alone counts the cart down.
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDataChangeReceiver)
        unregisterReceiver(networkStateReceiver)
    }

    /**
     * Loads the customer by the stored Cust_Id and, on HTTP success with res_code "1", copies the
     * first userData entry into preferences and marks the user logged in. Failures and other codes
     * change nothing.
     */
    fun getProfile() {
        try {
            val apiService =
                ApiClient.getRetrofit()!!.create(ApiServices::class.java)

            // toString on a missing Cust_Id yields the text "null", which is then sent as the id.
            val call: Call<Login> = apiService.getProfile(prefManager.getString("Cust_Id").toString())

            //calling the api

            call.enqueue(object : Callback<Login> {
                override fun onResponse(call: Call<Login>, response: Response<Login>) {
                    if (response.isSuccessful) {
                        // The body and userData are asserted non-null; an exception thrown inside
                        // this callback is outside the try block, which covers only building and
                        // enqueuing the call.
                        val login: Login = response.body()!!
                        if (login.res_code.toString() == "1") {
                            val pref = PrefManager(this@MainActivity)
                            val user = login.userData
                            // Only the first record is used; an empty userData list throws
                            // IndexOutOfBoundsException. Each field goes through toString, so a
                            // null field is stored as "null".
                            pref.setString("Cust_Name", user!![0].Cust_Name.toString())
                            pref.setString("Cust_Contact", user[0].Mobile_Number.toString())
                            pref.setString("Gender", user[0].Gender.toString())
                            pref.setString("Delivery_Address", user[0].Delivery_Address.toString())
                            pref.setString("Age_Group", user[0].Age_Group.toString())
                            pref.setString("Email", user[0].Email_Id.toString())
                            pref.setLogin(true)
                        }
                    }
                }

                override fun onFailure(call: Call<Login>, t: Throwable) {
                }
            })
        } catch (e: java.lang.Exception) {
            // Catches only failures while obtaining Retrofit or building the call.
            e.printStackTrace()
        }
    }

    /**
     * Shows a blocking loader, fetches the wallet balance for Cust_Id and, on res_code "1", opens
     * the invite dialog with the balance in points, the referral code, the bonus texts and a share
     * button.
     */
    fun getWallet() {
        // This loader cannot be dismissed by the user. It closes in onFailure or after any
        // response, whatever the HTTP status or res_code.
        var customDialog = Dialog(this)
        customDialog.setContentView(R.layout.dialog_loader)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        customDialog.show()
        try {
            val apiService = ApiClient.getRetrofit()!!.create(ApiServices::class.java)
            val call = apiService.getBalance(prefManager.getString("Cust_Id")!!)
            call.enqueue(object :
                Callback<Wallet> {
                override fun onResponse(call: Call<Wallet>, response: Response<Wallet>) {
                    if (response.isSuccessful) {
                        val wallet = response.body()
                        // Dialog content depends on res_code "1"; any other code or an HTTP error
                        // just closes the loader with nothing shown.
                        if (wallet!!.res_code == "1") {
                            val items: List<WalletData> = wallet.walletData!!
                            // Only the first wallet record is read.
                            if (items[0].WalletBalance > 0) {
                                wallet_amt = items[0].WalletBalance
                            } else {
                                wallet_amt = 0.0
                            }
                            val mbuilder = AlertDialog.Builder(this@MainActivity)
                            val mView = LayoutInflater.from(this@MainActivity).inflate(R.layout.invitescreen, null)
                            val txt_points = mView.findViewById<TextView>(R.id.invite_point)
                            val img_close = mView.findViewById<ImageView>(R.id.invite_close)
                            val txt_referral_code = mView.findViewById<TextView>(R.id.invite_refferal)
                            val txt_invite_bonus = mView.findViewById<TextView>(R.id.invite_txt1)
                            val txt_royalty = mView.findViewById<TextView>(R.id.invite_txt2)
                            val btn_share = mView.findViewById<Button>(R.id.invite_btn)
                            mbuilder.setView(mView)
                            // show() both creates and displays the dialog; the close icon
                            // dismisses the returned instance.
                            val mDialogAdd = mbuilder.show()
                            // Balance in points. Example: wallet_amt 250.0 and Point_Value 2.0
                            // give 125.0, shown as "125".
                            val point= (wallet_amt/Point_Value!!)
                            val royalty_point= prefManager.getString("bonus_amt")!!.toDouble()
                            val royalty_point_per= prefManager.getString("Referral_Per")!!.toDouble()
                            // royalty_point_cash comes from Referral_Per and royalty_point_Amt
                            // from bonus_amt, each divided by Point_Value; both are printed as raw
                            // Doubles, so 50.0 / 2.0 appears as "25.0".
                            val royalty_point_cash= (royalty_point_per/Point_Value!!)
                            val royalty_point_Amt= (royalty_point/Point_Value!!)
                            // Pattern "0" prints no decimals and rounds half to even: 12.5 shows
                            // "12", 13.5 shows "14".
                            val df = DecimalFormat("0")
                            txt_points.text = "" + df.format(point)

                            img_close.setOnClickListener { mDialogAdd.dismiss() }

                            // fromHtml renders the customer id in bold black.
                            txt_referral_code.text = Html.fromHtml(
                                "Your Referral code is <font color='black'><b>"+prefManager.getString("Cust_Id")+"</b></font>"
                            )
                            txt_invite_bonus.text =
                                Html.fromHtml(" You earn " + "<font color='black'>" + royalty_point_Amt + "</font>" + " wallet point for every successful invitation.")

                            txt_royalty.text =
                                Html.fromHtml(
                                    " You earn " + "<font color='black'>" + royalty_point_cash + "%" + "</font>" + " royalty point against every purchasing of your friend.")

                            btn_share.setOnClickListener {
                                val intent = Intent(Intent.ACTION_SEND)
                                intent.type = "text/plain"
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Daily eBasket")
                                // Converting the Spanned to a String drops the tags, so the shared
                                // text is plain; fromHtml treats the \n characters as spaces and
                                // only <br> yields line breaks.
                                val sAux = "" + Html.fromHtml(
                                           "\n Enter my referral code <font color='black'><b>${prefManager.getString("Cust_Id")}</b></font> to earn welcome bonus point."+ "<br><br>" + "\n\n Click here and install Daily eBasket\n")
                                // Appends a Play Store link built from this app's package name.
                                intent.putExtra(Intent.EXTRA_TEXT, sAux + "https://play.google.com/store/apps/details?id=" + this@MainActivity.packageName + " ")
                                startActivity(Intent.createChooser(intent, "choose one"))
                            }
                        }
                    }
                    customDialog.dismiss()
                }

                override fun onFailure(call: Call<Wallet>, t: Throwable) {
                    // Network errors are only logged.
                    Log.d("mytag", "Login onFailure:" + t.message)
                    customDialog.dismiss()
                }
            })
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
