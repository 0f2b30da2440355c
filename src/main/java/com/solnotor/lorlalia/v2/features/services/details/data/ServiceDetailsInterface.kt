package com.solnotor.lorlalia.v2.features.services.details.data

import android.content.Context
import model.Service

/** What a build can do in the service details screen. */
interface ServiceDetailsInterface {
    fun onCreate(context: Context)
    fun onFetchedServiceDetails(serviceDetails: Service)
}
