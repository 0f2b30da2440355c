/*
 * Implements Clearable with a clear() that does nothing when called.
 */
package com.solnotor.lorlalia.core.local

import storage.Clearable

class CoreStorage : Clearable {
    override fun clear() {
    }
}
