package utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.os.Bundle
import com.squareup.picasso.Transformation
import com.solnotor.lorlalia.fninefitnesstraining.R

object PermissionUtils {
    /** What the welcome screen is opened with: the extras (a deep link, a push) the start screen received. */
    @JvmStatic
    fun getWelcomeExtra(activity: Activity): Bundle? = activity.intent?.extras

    /** The screen's width in pixels. */
    @JvmStatic
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** The dimension [res] in whole pixels. */
    @JvmStatic
    fun dimenPx(context: Context, res: Int): Int = context.resources.getDimensionPixelSize(res)

    /** Whether the app may read and write the device calendar (booked classes are copied into it). */
    @JvmStatic
    fun hasCalendarPermission(context: Context): Boolean =
        hasPermission(context, android.Manifest.permission.READ_CALENDAR) && hasPermission(context, android.Manifest.permission.WRITE_CALENDAR)

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    /** Opens the system settings page of this app (where the user grants permissions). */
    fun openAppSettings(context: Context) {
        context.startActivity(
            android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", context.packageName, null))
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Whether this build runs against the "devext" environment (R.string.environment). */
    @JvmStatic
    fun isDevEnvironment(context: Context): Boolean = "devext" == context.getString(R.string.environment)

    /** The colour [res] of the app's resources. */
    @JvmStatic
    fun getColor(context: Context, res: Int): Int = ContextCompat.getColor(context, res)

    fun isGranted(context: Context, permission: String): Boolean = hasPermission(context, permission)

    fun hasPermissions(context: Context, permissions: Array<String>): Boolean = permissions.all { hasPermission(context, it) }

    /** Those of [permissions] not granted yet. */
    @JvmStatic
    fun getMissingPermissions(context: Context, permissions: Array<String>): List<String> =
        permissions.filterNot { hasPermission(context, it) }

    @JvmStatic
    fun getColorCompat(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
    /** Custom builds book with the user's own facilities; the others with the facilities of the chain. */
    @JvmStatic
    fun isPermissionRequired(context: Context): Boolean = context.resources.getBoolean(R.bool.is_custom_app)

    /** The transformation list images get (none: images are shown as they are). */
    @JvmStatic
    fun getImageTransform(context: Context): Transformation? = null

    /** True when the app with [packageName] is installed. */
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
        false
    }

    /** True when the user allowed the app to read Samsung Health (the choice kept in the list preference). */
    fun isSamsungHealthEnabled(context: Context): Boolean =
        app.settings.ListPreferenceStore(context).getListPreference() == "S Healtht"
}
