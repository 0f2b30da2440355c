package localdata

import android.content.Context
import android.os.Build
import com.solnotor.lorlalia.v2.utils.AppDispatchers

/** What the device tells about itself for the app's logs: its model and Android version. */
class LocalDataSource(val context: Context, val dispatchers: AppDispatchers) {
    val deviceModel: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"
    val osVersion: String get() = Build.VERSION.RELEASE ?: ""
}
