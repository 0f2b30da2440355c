/*
 * Empty open subclass extending FileIoExtensions, adding no members of its own.
 */
package app.io

internal open class FileIoCore : FileIoExtensions()
