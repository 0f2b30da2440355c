/*
 * Maps output type strings to icon drawables and localized labels; the labels also serve as the
 * output names that selection is saved and matched by.
 */
package app.sound

import android.content.Context
import com.solnotor.lorlalia.fninefitnesstraining.meet.R

object SoundOutputResources {
    const val TYPE_SMARTPHONE = "type_smartphone"
    const val TYPE_SPEAKER = "type_speaker"
    const val TYPE_BLUETOOTH = "type_bluetooth"

    /**
     * Any type other than smartphone or speaker, including an unknown one, gets the Bluetooth
     * icon.
     */
    fun getDrawableRes(type: String): Int {
        return when (type) {
            TYPE_SMARTPHONE -> R.drawable.ic_ico_24_devices_android_phone
            TYPE_SPEAKER -> R.drawable.ic_ico_24_audiovisual_volume_up
            else -> R.drawable.ic_ico_24_audiovisual_volume_bluetooth
        }
    }

    /**
     * A null or unrecognized type gets the generic "other" label.
     */
    fun getLabel(context : Context, type: String?): String {
        return when (type) {
            // Strings come from a different generated R class than the drawables do.
            TYPE_SMARTPHONE -> context.getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.sound_output_label_smartphone)
            TYPE_SPEAKER -> context.getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.sound_output_label_speaker)
            TYPE_BLUETOOTH -> context.getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.sound_output_label_audio_bluetooth)
            else -> context.getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.sound_output_label_other)
        }
    }
}
