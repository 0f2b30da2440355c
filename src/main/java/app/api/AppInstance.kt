/*
 * Creates one shared AppInstance lazily using double-checked locking; the volatile field makes the
 * instance created inside synchronized visible to other threads.
 */
package app.api

import app.config.ApiConfig

class AppInstance private constructor(): ApiConfig() {
    companion object {
        @Volatile
        private var instance: AppInstance? = null

        @JvmStatic
        val INSTANCE: AppInstance
            get() = instance ?: synchronized(this) {
                instance ?: AppInstance().apply { instance = this }
            }

        @JvmStatic
        fun getInstance(): AppInstance = INSTANCE
    }
}
