package j4

import android.content.Context

/** A background operation that the app registers under a key. */
abstract class AsyncOp

/** The process-wide registry of background operations by key. */
class AsyncOpsManager private constructor() {
    private val ops = HashMap<String, Class<out AsyncOp>>()

    fun register(key: String, op: Class<out AsyncOp>) {
        ops[key] = op
    }

    companion object {
        private val manager = AsyncOpsManager()

        @JvmStatic
        fun getInstance(context: Context): AsyncOpsManager = manager
    }
}
