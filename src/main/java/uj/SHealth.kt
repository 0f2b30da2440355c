package uj

import android.content.Context
import android.content.pm.PackageManager

/** True when Samsung Health is installed on the device. */
fun isSHealthInstalled(context: Context): Boolean = try {
    context.packageManager.getPackageInfo("com.sec.android.app.shealth", 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
