/*
 * Runs a callback when a FragmentActivity's lifecycle reaches onCreate, detaching itself first;
 * any other LifecycleOwner makes it throw.
 */
package com.solnotor.lorlalia.lifecycle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class CreateActivityObserver(private var callback : () -> Unit) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if (owner is FragmentActivity) {
            // Removing the observer before invoking means one registration fires the callback at
            // most once.
            owner.lifecycle.removeObserver(this)
            callback.invoke()
        } else {
            throw RuntimeException("CreateActivityObserver LifecycleOwner has to be an FragmentActivity, otherwise behavior errors may occur")
        }
    }
}
