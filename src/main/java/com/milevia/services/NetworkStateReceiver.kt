package com.milevia.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.milevia.other.Controller

/**
 * Registered by screens for connectivity changes; on each change every listener is told whether
 * the device is connected now.
 */
class NetworkStateReceiver : BroadcastReceiver() {

    private val listeners = ArrayList<NetworkStateReceiverListener>()

    override fun onReceive(context: Context, intent: Intent) {
        val connected = isConnected()
        // A copy, so a listener may remove itself while being told.
        for (listener in ArrayList(listeners)) {
            if (connected) {
                listener.networkAvailable()
            } else {
                listener.networkUnavailable()
            }
        }
    }

    fun addListener(listener: NetworkStateReceiverListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NetworkStateReceiverListener) {
        listeners.remove(listener)
    }

    interface NetworkStateReceiverListener {
        fun networkAvailable()
        fun networkUnavailable()
    }

    companion object {
        /**
         * True when the application's active network is connected.
         */
        @JvmStatic
        fun isConnected(): Boolean {
            val manager = Controller.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
