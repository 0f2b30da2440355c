package storage

/** A local store whose content can be dropped (on sign-out). */
interface Clearable {
    fun clear()
}
