package tgappapi

import android.content.Context
import api.enduser.AccessApi
import api.enduser.EndUserApis
import app.api.ClientFactory

/** The client factory of the companion-app calls: it builds the access interface for the current account. */
class TgAppClientFactory(context: Context, config: AppConfig) : ClientFactory(context, config) {
    fun createAccessApi(): AccessApi = EndUserApis.access(context)
}
