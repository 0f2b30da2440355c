/*
 * Provides an in-memory publish and subscribe channel inside the process. A caller registers a
 * class for some action names and gets back a LiveData. sendChanges then posts a new LocalChange
 * to every LiveData registered for that action. All access to the map is synchronized on the map
 * itself. Entries are keyed by class name alone, so repeated registrations from one class differ
 * only in list order.
 */
package app.localchanges

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object LocalChangesManager {


    /**
     * Maps each action to its (class name, LiveData) entries; an action key stays in the map even
     * after its list is empty.
     */
    private val listenersByAction: MutableMap<String, MutableList<Pair<String, MutableLiveData<LocalChange>>>> = linkedMapOf()

    fun observeChanges(id: Class<*>, actions: List<String> ): LiveData<LocalChange> {
        require(actions.isNotEmpty()){"Actions cannot be empty"}

        Log.d("LocalChangesManager", "registerForChanges id ${id.simpleName} actions $actions")

        // Each call creates one LiveData that is shared by all of its actions, so the observer
        // receives changes for any of them.
        val liveData = MutableLiveData<LocalChange>()

        synchronized(this.listenersByAction) {
            for (action in actions) {
                var actionListeners = listenersByAction[action]
                if (actionListeners == null) {
                    actionListeners = mutableListOf()
                    listenersByAction[action] = actionListeners
                }

                actionListeners.add(Pair(id.name, liveData))
            }
        }

        return liveData
    }


    fun observeChanges(id: Class<*>, vararg actions: String): LiveData<LocalChange> {
        return observeChanges(id, actions.toList())
    }

    fun sendChanges(action: String, obj:Any? = null){

        Log.d("LocalChangesManager", "sendChanges action $action")

        synchronized(this.listenersByAction) {
            val timestamp = System.currentTimeMillis()
            for(listener in listenersByAction[action] ?: listOf())
                // postValue delivers on the main thread, and if several posts arrive before it
                // runs, observers see only the last value.
                listener.second.postValue(LocalChange(action, timestamp, obj))
        }

    }

    fun unregister(id: Class<*>) {
        Log.d("LocalChangesManager", "registerForChanges id ${id.simpleName}")
        synchronized(this.listenersByAction) {

            // Every listener holding this class name is removed, under every action.
            for (actionListeners in this.listenersByAction.values) {
                actionListeners.removeAll { it.first == id.name }
            }

        }
    }

    fun unobserveChanges(id: Class<*>, actions: List<String>) {
        if(actions.isEmpty())
            return

        Log.d("LocalChangesManager", "registerForChanges id ${id.simpleName} actions $actions")

        synchronized(this.listenersByAction) {

            for(action in actions)
                // Removes only the first entry for this class under each action, which may belong
                // to an earlier observeChanges call.
                this.listenersByAction[action]?.let { list -> list.firstOrNull{ it.first == id.name }?.let {list.remove(it)} }

        }
    }

    fun unobserveChanges(id: Class<*>, vararg actions: String) {
        unobserveChanges(id, actions.toList())
    }


}
