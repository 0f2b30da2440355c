package app.api

fun String.withScheme(needHttps: Boolean = true): String {
    // Anything starting with "http", including "https", is returned unchanged.
    return if (!startsWith("http")) {
        if (needHttps) "https://$this" else "http://$this"
    } else {
        this
    }
}
