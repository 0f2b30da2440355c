package videoclient

/** The video client that carries a shared screen or file in a meeting. */
interface ContentShareVideoClientController
