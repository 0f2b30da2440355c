/*
 * The HTTP verbs an ApiInput request can be sent with.
 */
package com.solnotor.lorlalia.sdk.android.common.internalInterface

enum class Method { GET, POST, PUT, DELETE }
