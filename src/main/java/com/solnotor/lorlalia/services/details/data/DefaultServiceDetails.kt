/*
 * Implements ServiceDetailsInterface with empty bodies, so creating it and receiving fetched
 * service details both do nothing.
 */
package com.solnotor.lorlalia.services.details.data

import android.content.Context

import com.solnotor.lorlalia.v2.features.services.details.data.ServiceDetailsInterface

import model.Service as Service2

class DefaultServiceDetails : ServiceDetailsInterface {

    override fun onCreate(context: Context) {
    }

    override fun onFetchedServiceDetails(serviceDetails: Service2) {
    }

}
