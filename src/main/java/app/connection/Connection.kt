/*
 * Holds a connection's settings, reports its account number as its Typed type, and can produce a
 * Description carrying its text.
 */
package app.connection

class Connection(account: Int= 0, private val accountDescription: Int=1) : Typed {
    override val type: Int
        get() = account
    val account = account
    var code: String? = null
    var status: Int = 0
    var description: String? = null
    var connectUrl: String? = null
    var disconnectUrl: String? = null
    var timeout: Int? = null
    var enabled: Boolean = false
    var mode: String = "none"
    var secure: Boolean = false
    var active: Boolean = false
    var visible: Boolean = false
    fun createDescription(): Typed {
        // Built with default arguments, so its type is always 1; a null description becomes an
        // empty string.
        val c = Description()
        c.description = this.description?:""
        return c
    }
}
