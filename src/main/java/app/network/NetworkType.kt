/*
 * Reports the device's current connection kind, using network capabilities on API 23 and later and
 * the older active network info below that. A missing network or an unrecognised transport gives
 * NONE.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.solnotor.lorlalia.sdk.android.support.extension.model.NetworkType

val Context.networkType: NetworkType
  get() {
    val connectivityManager =
      getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return if (Build.VERSION.SDK_INT >= 23) {
      connectivityManager.activeNetwork
        ?.let { network ->
          connectivityManager.getNetworkCapabilities(network)
            ?.let {
              // The transports are checked in this order, so a network with both Wi-Fi and
              // cellular transports reports WIFI; any other transport, such as Bluetooth, gives
              // NONE.
              when {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
                it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
                else -> NetworkType.NONE
              }
            }
        } ?: NetworkType.NONE
    } else {
      connectivityManager.activeNetworkInfo
        ?.let {
          // Only the Wi-Fi, mobile and Ethernet types are mapped; any other legacy type gives
          // NONE.
          when (it.type) {
            ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            ConnectivityManager.TYPE_MOBILE -> NetworkType.CELLULAR
            ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
            else -> NetworkType.NONE
          }
        } ?: NetworkType.NONE
    }
  }
