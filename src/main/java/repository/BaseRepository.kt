package repository

/** A repository over a local [storage] and a remote [service]. */
abstract class BaseRepository<S, V>(val storage: S, val service: V)
