package app.io

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/**
 * Copies this reader to the given output [out] stream, returning the number of characters copied.
 */
public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    // One buffer is reused for every read.
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    // read returns -1 at end of input; zero-length reads keep the loop going.
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        // Only the characters actually read are counted, so a short final read adds less than
        // bufferSize.
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}

/**
 * Reads the entire content of this reader as text and returns it as a [String].
 */
public fun Reader.readText(): String = StringWriter().also { copyTo(it) }.toString()
