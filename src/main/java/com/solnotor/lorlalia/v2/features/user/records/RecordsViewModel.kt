/*
 * Fetches one kind of personal record and reports loading, then success or error, as a stream of
 * Resource values.
 */
package com.solnotor.lorlalia.v2.features.user.records

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.api.ClientFactory
import app.api.toApiResponse
import kotlinx.coroutines.Dispatchers
import records.RecordsClient
import resource.ApiResponse
import resource.Resource

/** The user's personal records of one kind, best first. */
class RecordsViewModel : ViewModel() {
    /**
     * Runs on the IO dispatcher and builds a records client per call. Any exception becomes an
     * error, and a response that is not a success becomes an error carrying the ApiError message,
     * or null for other kinds.
     */
    fun loadRecords(context: Context, kind: String): LiveData<Resource<List<RecordsClient.Record>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val client = ClientFactory(context.applicationContext, ClientFactory.AppConfig("", 0, false)).createRecordsClient()
        emit(when (val answer = try { client.getRecords(kind).toApiResponse() } catch (e: Exception) { ApiResponse.error(e) }) {
            is ApiResponse.ApiSuccess -> Resource.success(answer.data)
            else -> Resource.error((answer as? ApiResponse.ApiError)?.message, null)
        })
    }
}
