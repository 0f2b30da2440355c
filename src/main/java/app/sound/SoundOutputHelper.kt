/*
 * Builds the list of audio outputs (phone, speaker and, when a headset device is connected, one
 * Bluetooth entry), flags one as selected and publishes it through a LiveData. refresh and
 * selectSoundOutput both end in retrieveSoundOutputList, which reads the saved choice, asks the
 * headset profile proxy for connected devices, sorts with sortByOrder and posts the result. The
 * proxy is fetched lazily and cached in a field shared with the listener callbacks and close.
 */
package app.sound

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import model.SoundOutput
import utils.PermissionUtils

@SuppressLint("MissingPermission")
class SoundOutputHelper(private val context: Context) {

    /**
     * Throws NullPointerException at construction when the device has no default Bluetooth
     * adapter.
     */
    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()!!
    private val scanner: BluetoothLeScanner? = adapter.bluetoothLeScanner
    /**
     * Cached headset proxy: set by getBluetoothHeadset and cleared by onServiceDisconnected or
     * close.
     */
    private var headset: BluetoothHeadset? = null
    private val mutex = Mutex()
    /**
     * Written only with postValue, so observers receive the latest list on the main thread.
     */
    private val soundOutputs = MutableLiveData<List<SoundOutput>>()

    fun getSelectedSoundOutput(): LiveData<SoundOutput> {
        // Each call builds a new mapped LiveData. A list with no entry flagged isSelected (the
        // empty list close() posts) maps to null.
        return Transformations.map(soundOutputs, SelectedSoundOutputMapper())
    }

    private class SelectedSoundOutputMapper : Function<List<SoundOutput>, SoundOutput> {
        /**
         * If several entries are flagged, the earliest in sorted order wins.
         */
        override fun apply(input: List<SoundOutput>): SoundOutput? {
            return input.firstOrNull { it.isSelected }
        }
    }

    /**
     * Short-circuits, so the adapter is not queried unless the BLUETOOTH permission is granted.
     */
    fun isBluetoothEnabled(): Boolean{
        return PermissionUtils.isGranted(
            context,
            android.Manifest.permission.BLUETOOTH
        ) && adapter.isEnabled
    }

    suspend fun refresh() {
        refreshSoundOutputs()
    }
    private suspend fun refreshSoundOutputs() {
        retrieveSoundOutputList()
    }

    /**
     * The name is saved first so the refresh below finds it and flags the matching entry;
     * SharedPreferences apply updates the in-memory value at once.
     */
    suspend fun selectSoundOutput(soundOutput: SoundOutput) {
        SoundOutputPreferences.saveSelectedSoundOutput(context, soundOutput)
        refreshSoundOutputs()
    }

    suspend fun retrieveSoundOutputList(): List<SoundOutput> {

        val sound = defaultSoundOutputs()

        // Any connected headset device adds a single generic Bluetooth entry with the Bluetooth
        // label, not one entry per device.
        if (isBluetoothEnabled() && hasSoundOutputBluetoothConnected()) {
            sound.add(
                SoundOutput(
                    SoundOutputResources.getLabel(context,
                        SoundOutputResources.TYPE_BLUETOOTH),
                    SoundOutputResources.TYPE_BLUETOOTH,
                )
            )
        }

        // The saved value is a name (a localized label), so it is matched against name rather than
        // type; a saved Bluetooth label with a headset connected flags the Bluetooth entry.
        val selectedSound =
            SoundOutputPreferences.getSelectedSoundOutputId(context)?.let { id ->
                sound.firstOrNull { it.name == id }?.apply { isSelected = true }
            } ?: sound.firstOrNull { it.isSelected }

        // Nothing selected yet: fall back to the speaker, or the first output
        if (selectedSound == null) {
            // defaultSoundOutputs always supplies a speaker, so a missing or unmatched saved name
            // (say, Bluetooth after disconnecting) selects the speaker and replaces the saved
            // name.
            val newSelected = sound.firstOrNull { it.type == SoundOutputResources.TYPE_SPEAKER }
                ?: sound.first()
            newSelected.isSelected = true
            SoundOutputPreferences.saveSelectedSoundOutput(
                context, newSelected
            )
        }

        // Example: [smartphone, speaker, bluetooth] becomes [speaker, smartphone, bluetooth].
        val sortedSound = sound.sortByOrder()

        soundOutputs.postValue(sortedSound)

        return sortedSound

    }

    private suspend fun hasSoundOutputBluetoothConnected(): Boolean {
        return getSoundOutputBluetoothConnectedList().isNotEmpty()
    }

    //BLUETOOTH_CONNECT 이 필요한 권한이라서 SuppressLint로 권한체크 무시
    @SuppressLint("MissingPermission")
    private suspend fun getSoundOutputBluetoothConnectedList(): List<SoundOutput> = mutex.withLock(this) {
        // A null proxy yields an empty list, which leaves out the Bluetooth entry.
        val output = getBluetoothHeadset()?.connectedDevices?.map { it.toSoundOutput() } ?: emptyList()

        output
    }

    private fun defaultSoundOutputs(): MutableList<SoundOutput> {
        return mutableListOf(
            SoundOutput(
                type = SoundOutputResources.TYPE_SMARTPHONE,
                name = SoundOutputResources.getLabel(context, SoundOutputResources.TYPE_SMARTPHONE)
            ),
            SoundOutput(
                type = SoundOutputResources.TYPE_SPEAKER,
                name = SoundOutputResources.getLabel(context, SoundOutputResources.TYPE_SPEAKER)
            )
        )
    }

    private fun BluetoothDevice.toSoundOutput(): SoundOutput {
        val name = this.name ?: this.address ?: ""
        return SoundOutput(
            type = SoundOutputResources.TYPE_BLUETOOTH,
            name = name
        )
    }

    private suspend fun getBluetoothHeadset(): BluetoothHeadset? {
        // Returns the cached proxy at once; otherwise suspends until the profile service callback
        // resumes it.
        val result = suspendCoroutine<BluetoothHeadset?> { continuation ->
            if (headset != null) {
                continuation.resume(headset)
                return@suspendCoroutine
            }

            val requested = adapter.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
                // Lets a disconnect clear the cache only while it still holds this listener's
                // proxy.
                private var proxy: BluetoothHeadset? = null
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    if (profile == BluetoothProfile.HEADSET) {
                        try {
                            this.proxy = proxy as BluetoothHeadset

                            // A headset is already held: release the new proxy and reuse it
                            if (headset != null) {
                                adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy)
                                continuation.resume(headset!!)
                            } else {
                                continuation.resume(proxy)
                            }
                        } catch (e: Exception) {
                            // A failed cast resumes with null, which then clears the cached
                            // headset.
                            continuation.resume(null)
                        }
                    }
                }

                override fun onServiceDisconnected(profileID: Int) {
                    if (profileID == BluetoothProfile.HEADSET && proxy == headset) {
                        headset = null
                    }
                }
            }, BluetoothProfile.HEADSET)
            // getProfileProxy returned false, so no callback will come; resuming with null keeps
            // the caller from waiting.
            if (!requested) {
                continuation.resume(null)
            }
        }
        // Even a null result is stored, so a failed lookup leaves no cache and the next call asks
        // again.
        this.headset = result
        return result
    }

    /**
     * Afterwards the next lookup requests a fresh proxy.
     */
    fun close() {
        headset?.let { adapter.closeProfileProxy(BluetoothProfile.HEADSET, it) }
        headset = null
        soundOutputs.postValue(emptyList())
    }

}
