/*
 * Declares the mute and control-visibility calls the player makes on its host activity.
 */
package app.vod

interface PlayerControls {
    fun setMuted(muted: Boolean)
    fun hideControls()
    fun setControlsVisible(visible: Boolean)
}
