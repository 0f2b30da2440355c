package mapper

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode

/** How an activity is taken part in, from the screens' own terms. */
object ExecutionModeMapper {

    /** A live-streamed activity, or one in the facility. */
    fun toExecutionMode(isLive: Boolean): ExecutionMode = if (isLive) ExecutionMode.Live else ExecutionMode.Presence

    /** From an event's payment type ("live", "vod"); anything else is taken part in at the facility. */
    fun toExecutionMode(paymentType: String?): ExecutionMode = when (paymentType?.lowercase()) {
        "live" -> ExecutionMode.Live
        "vod" -> ExecutionMode.Vod
        else -> ExecutionMode.Presence
    }

    fun fromLive(isLive: Boolean): ExecutionMode = toExecutionMode(isLive)
}
