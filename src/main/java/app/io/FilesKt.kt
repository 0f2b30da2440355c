package app.io

import java.io.File

/**
 * Writes [bs] to this file.
 */
public fun File.writeBytes(bs: ByteArray): Unit = with(FileBytesWriter) {

    // The with block makes FileBytesWriter's companion an implicit receiver for this call.
    writeBytes(bs)
}
