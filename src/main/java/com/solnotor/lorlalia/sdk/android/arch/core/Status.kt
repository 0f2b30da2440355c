/*
 * Makes resource.Resource.Status usable here under the name Status; it is the same type, not a
 * copy.
 */
package com.solnotor.lorlalia.sdk.android.arch.core

typealias Status = resource.Resource.Status
