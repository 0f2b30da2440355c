package model

/**
 * An audio output the user can pick (smartphone earpiece, speaker, Bluetooth). Its [id] is its name, as the saved
 * choice keeps it; [isActive] and [isSelected] both name [selected].
 */
class SoundOutput(name: String = "", val type: String = "", var selected: Boolean = false, label: String = name) {
    val name: String = name.ifEmpty { label }
    val label: String get() = name
    val id: String get() = name

    var isActive: Boolean
        get() = selected
        set(value) { selected = value }

    @get:JvmName("isSelectedOutput")
    @set:JvmName("setSelectedOutput")
    var isSelected: Boolean
        get() = selected
        set(value) { selected = value }

    override fun toString() = "SoundOutput(name=$name, type=$type, selected=$selected)"
}
