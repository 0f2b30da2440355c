/*
 * Empty open subclass of FileBytesWriter, inheriting its behavior unchanged.
 */
package app.io

internal open class FileIoExtensions : FileBytesWriter()
