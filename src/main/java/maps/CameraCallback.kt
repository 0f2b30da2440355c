/*
 * Receives the notice CameraController sends when it applies an animated camera update.
 */
package maps

interface CameraCallback {
    fun onComplete()
}
