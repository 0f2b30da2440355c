/*
 * Empty open class at the root of the FileBytesWriter hierarchy.
 */
package app.io

internal open class IoBase
