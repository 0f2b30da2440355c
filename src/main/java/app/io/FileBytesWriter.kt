/*
 * Writes a byte array to a file through a FileOutputStream; a write failure is rethrown after
 * closing, with any close failure added to it as suppressed.
 */
package app.io

import java.io.File
import java.io.FileOutputStream

internal open class FileBytesWriter : IoBase() {

    companion object {
        @JvmStatic
public fun File.writeBytes(array: ByteArray): Unit {
        val stream = FileOutputStream(this)
        var cause: Throwable? = null
        try {
            stream.write(array)
        } catch (e: Throwable) {
            cause = e
            throw e
        } finally {
            stream.closeFinally(cause)
        }
    }
    }
}
