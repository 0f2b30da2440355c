package com.solnotor.lorlalia.v2.features.services.book.data

import android.content.Context
import androidx.fragment.app.Fragment
import model.Service

/** What a build can change in the booking screen: the confirm button and an extra section. */
interface ServiceBookingInterface {
    fun showConfirmButton(): Boolean
    fun getOtherFragment(service: Service): Fragment?
    fun onCreate(context: Context)
}
