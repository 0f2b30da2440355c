/*
 * Exposes an integer type; Connection reports its account, Description its accountDescription.
 */
package app.connection

interface Typed{
    val type: Int
}
