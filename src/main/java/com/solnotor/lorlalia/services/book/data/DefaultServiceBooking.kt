/*
 * Supplies baseline booking behaviour: the confirm button is shown, no alternative fragment is
 * offered for any service, and creation does nothing, unless a subclass overrides it.
 */
package com.solnotor.lorlalia.services.book.data

import android.content.Context
import androidx.fragment.app.Fragment
import com.solnotor.lorlalia.v2.features.services.book.data.ServiceBookingInterface
import model.Service

open class DefaultServiceBooking : ServiceBookingInterface {
    override fun showConfirmButton(): Boolean = true

    override fun getOtherFragment(service: Service): Fragment? {
        return null
    }

    override fun onCreate(context: Context) {}
}
