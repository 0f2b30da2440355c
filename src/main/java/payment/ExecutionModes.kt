/*
 * Turns a live flag into an ExecutionMode: Live when true, Presence otherwise.
 */
package payment

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode

object ExecutionModes {
    fun fromLive(isLive: Boolean): ExecutionMode = if (isLive) ExecutionMode.Live else ExecutionMode.Presence
}
