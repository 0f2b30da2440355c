package ji

/** One header that every backend request carries. */
data class HttpHeader(val name: String, val value: String)
