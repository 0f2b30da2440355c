package storage

/** A local store the app can wipe (on sign-out). */
interface Storage {
    fun clear()
}
