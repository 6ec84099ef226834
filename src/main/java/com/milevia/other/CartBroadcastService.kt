package com.milevia.other

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager

/**
 * While started, sends the cart's item count ("qty", Int) and amount ("total", Double) on
 * LocalBroadcastManager once a second, so the open screen's cart bar and badge stay current.
 */
class CartBroadcastService : Service() {

    private val handler = Handler()

    private val sender = object : Runnable {
        override fun run() {
            val aController = applicationContext as Controller
            var qty = 0
            var total = 0.0
            // Same sums as the cart screens: e.g. 2 × 45.5 and 1 × 10.0 give qty 3, total 101.0.
            for (i in 0 until aController.productsArraylistSize) {
                qty += aController.getProducts(i).cart_qty
                total += aController.getProducts(i).cart_qty * aController.getProducts(i).Selling_Amount
            }
            val intent = Intent(ACTION_LOCATION_BROADCAST)
            intent.putExtra("qty", qty)
            intent.putExtra("total", total)
            LocalBroadcastManager.getInstance(this@CartBroadcastService).sendBroadcast(intent)
            handler.postDelayed(this, 1000)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Sends at once, then every second; a repeated start does not add a second loop.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.removeCallbacks(sender)
        sender.run()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(sender)
        super.onDestroy()
    }

    companion object {
        const val ACTION_LOCATION_BROADCAST = "com.milevia.other.CartBroadcastService.LocationBroadcast"
    }
}
