/*
 * Supplies the Cast framework's configuration: the receiver application id is read from a string
 * resource, and no additional session providers are added.
 */
package com.solnotor.lorlalia.vod.features.player

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.solnotor.lorlalia.fninefitnesstraining.R

class VodCastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder()
            .setReceiverApplicationId(context.getString(R.string.chromecast_app_id))
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
        // Returns an empty, mutable list, so no extra session providers are registered alongside
        // the default one.
        return ArrayList<SessionProvider>()
    }
}
