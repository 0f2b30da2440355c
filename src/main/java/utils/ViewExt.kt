/*
 * Extension and top-level helpers for showing and hiding views, pixel sizes, theme colours,
 * messages, Picasso image loading, dates and null defaults. Many are aliases that forward to one
 * implementation. For example, gone and visible forward to hide and show, and the permission
 * helpers forward to PermissionUtils. The theme colour is the only helper that reads shared state:
 * Constants.primaryColor.
 */
package utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import config.Constants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// region Views

fun View.hide() { visibility = View.GONE }
fun View.show() { visibility = View.VISIBLE }
/**
 * gone and visible call hide and show, so a change to those two reaches all four helpers.
 */
fun View.gone() = hide()
fun View.visible() = show()

/** A dimension resource in pixels. */
fun View.get(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)
/**
 * Android's getDimensionPixelSize rounds the size to whole pixels and makes a non-zero size at
 * least one pixel.
 */
fun View.getDimensionPixelSize(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)
fun Context.getDimensionPixelSize(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)
fun Context.getDimenPx(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)
fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * This reads the system display metrics and truncates instead of rounding. At density 2.625, 3 dp
 * gives 7.875 and so 7 here, while the Context-based dpToPx gives 8.
 */
fun dpToPx(dp: Int): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), android.content.res.Resources.getSystem().displayMetrics
).toInt()

fun MenuItem.tint(@ColorInt color: Int) {
    // mutate gives this icon its own drawable state, so the tint does not spread to other places
    // that show the same resource. An item with no icon is left as it is.
    icon?.let { setIcon(DrawableCompat.wrap(it.mutate()).apply { DrawableCompat.setTint(this, color) }) }
}

fun MenuItem.setIconColor(@ColorInt color: Int) = tint(color)

// endregion

// region Theme

fun Context.themePrimaryColor(): Int = if (Constants.primaryColor != 0) Constants.primaryColor else getColorCompat(R.color.main_colour)
/**
 * Gives Constants.primaryColor when it is non-zero, else R.color.main_colour, the same as
 * themePrimaryColor.
 */
fun Context.themeIconColor(): Int = themePrimaryColor()
fun getPrimaryColor(context: Context): Int = context.themePrimaryColor()

/** A home (up) arrow tinted with [color]. */
fun Context.tintedHomeIndicator(@ColorInt color: Int): Drawable? =
    ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)?.mutate()?.also { DrawableCompat.setTint(it, color) }

fun Context.imagePlaceholder(): Int = R.drawable.placeholder
/**
 * The extension above compiles to the same JVM signature, imagePlaceholder(Context), so this one
 * needs another JVM name. Kotlin callers still call it imagePlaceholder.
 */
@JvmName("imagePlaceholderOf")
fun imagePlaceholder(context: Context): Int = R.drawable.placeholder

// endregion

// region Messages

fun showToast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

/**
 * Shows a short toast, not a dialog.
 */
fun Activity.showErrorMessage(message: String) = showToast(this, message)

fun Context.showDialog(title: String, message: String, positive: String) {
    // The button has a null listener, so pressing it only dismisses the dialog.
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positive, null).show()
}

fun Context.showMessageDialog(title: String, message: String, positive: String) = showDialog(title, message, positive)

/**
 * hasPermissions, like PermissionUtils, is true for an empty array, because all is true on no
 * elements.
 */
fun Context.hasPermission(permission: String): Boolean = PermissionUtils.hasPermission(this, permission)

fun Context.hasPermissions(permissions: Array<String>): Boolean = PermissionUtils.hasPermissions(this, permissions)

/** Opens this app's page of the system settings. */
fun Context.openAppSettings() = PermissionUtils.openAppSettings(this)

/** A dialog with [title] and [message]; [positive] runs [onPositive], [negative] (when given) just closes it. */
fun Activity.showAlertDialog(title: String, message: String, positive: String, onPositive: () -> Unit, negative: String? = null) {
    // The negative button has no listener, so it only closes the dialog without running
    // onPositive.
    AlertDialog.Builder(this).setTitle(title).setMessage(message)
        .setPositiveButton(positive) { _, _ -> onPositive() }
        .apply { if (negative != null) setNegativeButton(negative, null) }
        .show()
}

fun View.showView() = show()

fun View.hideView() = hide()

/** A message dialog whose button runs [onPositiveClicked]. */
fun Activity.showDialog(messageRes: Int, positiveBtnRes: Int, onPositiveClicked: () -> Unit) {
    // The dialog cannot be cancelled, so back or a tap outside does not close it. The button,
    // which runs onPositiveClicked, is the only way out.
    AlertDialog.Builder(this).setMessage(messageRes).setCancelable(false)
        .setPositiveButton(positiveBtnRes) { _, _ -> onPositiveClicked() }
        .show()
}

fun logMessage(message: String) {
    Log.d("Lorlalia", message)
}

/**
 * Both log helpers use the "Lorlalia" tag; logMessage writes at debug level and logError at error
 * level.
 */
fun logError(message: String) {
    Log.e("Lorlalia", message)
}

// endregion

// region Images

fun ImageView.loadUrl(url: String) = Picasso.get().load(url).into(this)
fun ImageView.loadImageUrl(url: String) = loadUrl(url)
/**
 * A height of 0 keeps the aspect ratio, and onlyScaleDown leaves smaller images as they are. For
 * example, with size 500 a 2000×1000 image becomes 500×250, while an image 300 wide stays 300
 * wide.
 */
fun ImageView.loadImageUrl(url: String, placeholder: Int, size: Int) =
    Picasso.get().load(url).placeholder(placeholder).resize(size, 0).onlyScaleDown().into(this)
fun ImageView.loadImage(url: String, placeholder: Int) = Picasso.get().load(url).placeholder(placeholder).into(this)
/**
 * A size of 0 or less loads the image at its own size, with only the placeholder.
 */
fun ImageView.loadImage(url: String, placeholder: Int, size: Int) =
    if (size > 0) loadImageUrl(url, placeholder, size) else loadImage(url, placeholder)
/**
 * The transformation is applied only when it is non-null. The callback is told when the load
 * succeeds or fails.
 */
fun ImageView.loadImage(url: String, transformation: Transformation?, size: Int, placeholder: Int, callback: Callback) =
    Picasso.get().load(url).placeholder(placeholder).apply { transformation?.let { transform(it) } }.into(this, callback)
/**
 * Width and height come from dimension resources. centerCrop fills both of them and trims the
 * overflow.
 */
fun ImageView.loadSizedImage(url: String, widthRes: Int, heightRes: Int) =
    Picasso.get().load(url).resizeDimen(widthRes, heightRes).centerCrop().into(this)
fun ImageView.loadDrawable(drawableRes: Int) = setImageResource(drawableRes)
fun ImageView.loadImageResource(drawableRes: Int) = setImageResource(drawableRes)
/**
 * Loads the image with no placeholder and no resize. The callback is where the caller reacts once
 * the bitmap is in the view.
 */
fun ImageView.loadWithPalette(url: String, callback: Callback) = Picasso.get().load(url).into(this, callback)

// endregion

// region Dates and values

fun Date.getHour(): Int = Calendar.getInstance().apply { time = this@getHour }[Calendar.HOUR_OF_DAY]
/**
 * Reads the field in the default time zone; the hour is on the 24-hour clock.
 */
fun Date.getMinute(): Int = Calendar.getInstance().apply { time = this@getMinute }[Calendar.MINUTE]
fun Date.formatDate(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)
fun Date.toFormattedString(pattern: String): String = formatDate(pattern)
/**
 * Always formats in UTC, so the literal Z suffix is correct. Locale.US keeps the digits ASCII
 * whatever the device language is.
 */
fun Date.toIsoString(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}.format(this)

/**
 * Midnight at the start of the same day in the default zone. The result is a new Date, and this
 * one is not changed.
 */
fun Date.startOfDay(): Date = Calendar.getInstance().apply {
    time = this@startOfDay
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.time

fun Boolean?.orDefault(default: Boolean = false): Boolean = this ?: default
/**
 * Null gives the default, so null.orDefault() is 0 for Int and false for Boolean.
 */
fun Int?.orDefault(default: Int = 0): Int = this ?: default

// endregion
