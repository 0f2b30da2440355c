/*
 * Holds the state for the measures screen, built from a MeasuresRepository that combines local
 * storage with a remote source. bindSources maps the repository's last-measures resource into
 * categories sorted by position and a raw biometrics list, reporting progress through a loading
 * flag. getBiometrics joins the selected category, those biometrics and the favourites set into
 * the list that is shown. A null category means favourites only. Favourite toggles write through
 * the repository, and detail taps become one-shot events.
 */
package measures.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.solnotor.lorlalia.myprogress.data.local.MeasuresStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import measures.MeasuresRepository
import model.Biometric
import model.MeasureCategory
import remote.MeasuresRemoteSource
import ui.extensions.Event
import ui.extensions.observeResourceMapped
import livedata.ext.combineTripleWithTransform

class MeasuresViewModel(application: Application): AndroidViewModel(application) {

    private var repository: MeasuresRepository = MeasuresRepository(
        MeasuresStorage(application),
        MeasuresRemoteSource(application, AppDispatchers.background)
    )

    private val favouriteCategories = MediatorLiveData<List<MeasureCategory>>()

    /**
     * Each call builds a new combined LiveData. Nothing is emitted until biometrics exist. The
     * favourites source is included so that a change to it reruns the transform, but filtering
     * reads favourites through checkFavourite, not the favorites parameter. For example, with
     * category null, favourites {3, 7} and biometrics with ids 1, 3 and 7, only ids 3 and 7
     * remain, sorted by type.
     */
    fun getBiometrics(): LiveData<List<Biometric>> {
        return combineTripleWithTransform(
            dataA = categoryEvents,
            dataB = detailEvents,
            dataC = repository.getFavorites(),
            predicate = { _, biometrics, _ -> biometrics != null },
            result = { category, biometrics, favorites ->
                if (biometrics != null) {
                    filterBiometrics(biometrics, category)
                        .sortedBy {
                            it.type
                        }
                } else
                    emptyList()
            }
        )
    }

    /**
     * With a category, keeps only items of exactly that category; with null, keeps only
     * favourites.
     */
    private fun filterBiometrics(biometrics: List<Biometric>, category: MeasureCategory?) = biometrics
        .filter {
            if (category != null)
                it.category == category
            else
                checkFavourite(it)
        }

    private fun checkFavourite(biometric: Biometric): Boolean {
        // Reads the current value once; before the favourites have loaded this is null, and every
        // biometric counts as not favourite.
        val favorites = repository.getFavorites().value
        return favorites?.contains(biometric.id) == true
    }

    /**
     * List of the categories sorted by `position`
     */
    fun getCategories(): MediatorLiveData<List<MeasureCategory>> = favouriteCategories

    private val categoryEvents = MutableLiveData<MeasureCategory?>()

    /**
     * The last clicked category. Null means favourites
     */
    fun getSelectedCategory(): MutableLiveData<MeasureCategory?> = categoryEvents

    private val detailEvents = MediatorLiveData<List<Biometric>>()

    /**
     * true while loading new measures
     */
    private val favouriteIds = MutableLiveData<Boolean>()
    fun getFavourites(): LiveData<Boolean> = favouriteIds

    private val detailEvent = MutableLiveData<Event<Biometric>>()

    /**
     * When a biometric is clicked this event is emitted.
     */
    fun getDetail(): MutableLiveData<Event<Biometric>> = detailEvent

    /**
     * Must stay below the fields that bindSources uses, because property initializers and init
     * blocks run in declaration order.
     */
    init {
        bindSources()
    }

    private fun bindSources() {
        // Each call asks the repository for a fresh load and feeds both mediators from that
        // result, with favouriteIds as the loading flag.
        val lastMeasures = repository.loadLastMeasures()
        favouriteCategories.observeResourceMapped(lastMeasures, favouriteIds) {
            it.getCategories().sortedBy { category ->
                category.position
            }
        }
        detailEvents.observeResourceMapped(lastMeasures, favouriteIds) {
            it.getBiometrics()
        }
    }

    private fun setFavourite(biometric: Biometric, value: Boolean) {
        repository.setFavorite(biometric.id, value)
    }

    fun isFavourite(biometric: Biometric) = checkFavourite(biometric)

    fun viewDetail(biometric: Biometric) {
        detailEvent.value = Event(biometric)
    }

    fun reload() {
        // Reruns the whole load-and-map setup rather than refreshing an existing source.
        bindSources()
    }

    fun selectCategory(category: MeasureCategory?) {
        categoryEvents.value = category
    }

    /**
     * Flips the current state and returns the state read back afterwards; the fragment ignores the
     * returned value.
     */
    fun toggleFavourite(biometric: Biometric): Boolean {
        setFavourite(biometric, !isFavourite(biometric))
        return isFavourite(biometric)
    }
}
