package com.milevia

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.R
import com.milevia.dailyebasket.SplashActivity
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import com.milevia.other.Controller
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.net.Socket
import java.util.concurrent.CountDownLatch

/** Starts the shop server replacement (stubs/server) once per test run, unless one already answers. */
object ShopServer {
    /** The port of the app's base_url setting. */
    val PORT by lazy { java.net.URI(controller().getString(R.string.base_url)).port }
    private var process: Process? = null

    private fun answers() = try { Socket("127.0.0.1", PORT).close(); true } catch (e: Exception) { false }

    @Synchronized
    fun ensure() {
        if (process != null || answers()) return
        var root = File("").absoluteFile
        while (!File(root, "stubs/server/ShopServer.java").exists()) root = root.parentFile
        process = ProcessBuilder("java", "stubs/server/ShopServer.java", PORT.toString())
            .directory(root).redirectErrorStream(true).redirectOutput(File(root, "app/target/shop-server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        val deadline = System.currentTimeMillis() + 60_000
        while (!answers()) {
            check(System.currentTimeMillis() < deadline) { "shop server did not start" }
            Thread.sleep(200)
        }
    }
}

/** Runs the main looper until [done] holds: Retrofit's callbacks arrive there. */
fun idleUntil(what: String = "condition", timeoutMs: Long = 20_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** The application object, as the app reaches it. */
fun controller(): Controller = Controller.getInstance()

fun prefs(): PrefManager = PrefManager(controller())

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun View.click(id: Int) = findViewById<View>(id).performClick()
fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun api(): ApiServices = ApiClient.retrofit!!.create(ApiServices::class.java)

/** A base URL on the shop server that it answers with HTTP 404: a path it does not know. */
fun httpErrors() = "http://127.0.0.1:${ShopServer.PORT}/gone/"

/** Runs [block] with the app's requests sent to [base] instead of the shop server. */
fun <T> serverAt(base: String, block: () -> T): T {
    val real = ApiClient.retrofit
    ApiClient.retrofit = real.newBuilder().baseUrl(base).build()
    try { return block() } finally { ApiClient.retrofit = real }
}

/** Holds the requests the app makes in [block] until it has returned; then they fail ([fail]) or reach the server, and their callbacks run. */
fun answersLater(fail: Boolean = false, block: () -> Unit) {
    val real = ApiClient.retrofit
    val gate = CountDownLatch(1)
    val client = (real.callFactory() as OkHttpClient).newBuilder()
        .addInterceptor { gate.await(); if (fail) throw IOException("offline"); it.proceed(it.request()) }.build()
    ApiClient.retrofit = real.newBuilder().client(client).build()
    try { block() } finally { ApiClient.retrofit = real; gate.countDown() }
    idleUntil("the held answers") { client.dispatcher().runningCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits until the loader just shown (the latest dialog) has closed. */
fun loaderCloses() {
    val loader = ShadowDialog.getLatestDialog()
    idleUntil("the loader closed") { !loader.isShowing }
}

/** Live java.util.Timer threads: the sliders' page timers. */
fun timers() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") && it.isAlive }

fun <T : Activity> launch(cls: Class<T>, intent: android.content.Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(cls, intent).setup()

/** Registers [mobile] on the shop server and stores the customer as the sign-in screens do; returns Cust_Id. */
fun signIn(mobile: String, name: String = "Test Buyer", address: String = "1 Test Street"): String {
    ShopServer.ensure()
    val user = api().insertUser(name, mobile, "Male", address, "token", "ANDROID", "ACTIVE", "", "", "0")
        .execute().body()!!.userData!![0]
    val p = prefs()
    p.setString("Cust_Id", user.Cust_Id.toString())
    p.setString("Cust_Name", name)
    p.setString("Cust_Contact", mobile)
    p.setString("Delivery_Address", address)
    p.setString("Refferal", user.Referral_Code ?: "0")
    p.setLogin(true)
    return user.Cust_Id.toString()
}

/** Starts the app at its launcher and follows it to the screen it opens (home when signed in). */
fun startApp(): ActivityController<out Activity> {
    ShopServer.ensure()
    while (shadowOf(controller()).nextStartedActivity != null) Unit // drop what earlier screens started
    val splash = launch(SplashActivity::class.java).get()
    var next: android.content.Intent? = null
    idleUntil("the launcher's next screen") { shadowOf(splash).nextStartedActivity?.takeIf { it.component != null }?.also { next = it } != null }
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup()
}

/** Signs in [mobile] and starts the app: its home screen. */
fun home(mobile: String): MainActivity {
    signIn(mobile)
    return startApp().get() as MainActivity
}
