/*
 * Holds one change posted by LocalChangesManager: the action name, the send time in milliseconds
 * and an optional payload.
 */
package app.localchanges

class LocalChange(val action: String, private val timestamp: Long, val obj:Any?) {
    override fun toString(): String {
        return "LocalChanges(action=$action, timestamp=$timestamp, obj=$obj)"
    }

    /**
     * Compares all three fields, including the private timestamp, so the same action and payload
     * sent in the same millisecond are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalChange) return false

        if (action != other.action) return false
        if (timestamp != other.timestamp) return false
        if (obj != other.obj) return false

        return true
    }

    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (obj?.hashCode() ?: 0)
        return result
    }


}
