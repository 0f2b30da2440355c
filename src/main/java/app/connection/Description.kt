/*
 * Holds description text and reports its accountDescription value, default 1, as its Typed type.
 */
package app.connection

class Description(account:Int= 0, accountDescription:Int=1):Typed {
    override val type: Int
        get() = accountDescription
    private val account = account
    val accountDescription:Int = accountDescription
    var description: String?= null
}
