package app.sound

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import model.SoundOutput

/**
 * The sound outputs of the device screen before a live session: lists them, keeps the user's pick and tells which
 * one is selected.
 */
class SoundOutputViewModel(application: Application) : AndroidViewModel(application) {
    private val helper = SoundOutputHelper(application)

    init {
        viewModelScope.launch { helper.refresh() }
    }

    fun selectedSoundOutput(): LiveData<SoundOutput> = helper.getSelectedSoundOutput()

    suspend fun getSoundOutputs(): List<SoundOutput> = helper.retrieveSoundOutputList()

    suspend fun saveSoundOutput(soundOutput: SoundOutput) = helper.selectSoundOutput(soundOutput)

    override fun onCleared() {
        helper.close()
        super.onCleared()
    }
}
