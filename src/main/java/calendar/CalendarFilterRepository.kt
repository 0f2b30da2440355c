/*
 * Stores and reads calendar event filters and hands each result back as LiveData of Resource.
 * Every public method creates a LiveData, posts loading, and runs a private task on the disk
 * executor that works on FiltersStorage and posts success or error. Several tasks create, store
 * and return a default filter for a facility when none fits. When there is no applied filter, the
 * last-applied lookup falls back to that default. It does this by moving to the main thread and
 * mirroring the default-filter LiveData into its own MediatorLiveData.
 */
package calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.solnotor.lorlalia.v2.data.calendar.local.FiltersStorage
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEventFilter

import service.CalendarFilterService

import common.AppExecutors
import resource.Resource

import repository.BaseRepository

class CalendarFilterRepository constructor(
    storage: FiltersStorage,
    service: CalendarFilterService
) : BaseRepository<FiltersStorage, CalendarFilterService>(storage, service) {

    fun addFilter(filter: CalendarEventFilter): LiveData<Resource<Boolean>> {
        val moved = MutableLiveData<Resource<Boolean>>()
        // Loading and the result are both posted. If the task finishes before the main thread
        // runs, LiveData delivers only the later value, so observers may see success without
        // loading.
        moved.postValue(Resource.loading())
        AppExecutors.instance.diskIO().execute { addFilterTask(moved, filter) }
        return moved
    }

    private fun addFilterTask(moved: MutableLiveData<Resource<Boolean>>, filter: CalendarEventFilter) {
        storage.insertFilter(filter)
        moved.postValue(Resource.success(true))
    }

    fun removeFilter2(id: String): LiveData<Resource<Boolean>> {
        val moved = MutableLiveData<Resource<Boolean>>()
        moved.postValue(Resource.loading())
        AppExecutors.instance.diskIO().execute { removeFilterTask(moved, id) }
        return moved
    }

    private fun removeFilterTask(moved: MutableLiveData<Resource<Boolean>>, id: String) {
        storage.removeFilter(id)
        moved.postValue(Resource.success(true))
    }

    private fun loadDefaultFilter(facilityId: String, defaultName: String): LiveData<Resource<CalendarEventFilter>> {
        val moved = MutableLiveData<Resource<CalendarEventFilter>>()
        moved.postValue(Resource.loading())
        AppExecutors.instance.diskIO().execute { loadDefaultFilterTask(moved, facilityId, defaultName) }
        return moved
    }

    private fun loadDefaultFilterTask(
        moved: MutableLiveData<Resource<CalendarEventFilter>>,
        facilityId: String,
        defaultName: String
    ) {
        // Returns the stored default for the facility if there is one. Otherwise it builds a
        // filter covering just that facility, not applied and named defaultName, and stores it
        // before publishing, so the next lookup finds it.
        var filter: CalendarEventFilter? = storage.getDefaultFilter(facilityId)
        if (filter == null) {
            filter = CalendarEventFilter()
            filter.facilityId = facilityId
            filter.setFacilityIds(listOf(facilityId))
            filter.isApplied = false
            filter.name = defaultName
            storage.insertFilter(filter)
        }
        moved.postValue(Resource.success(filter))
    }

    fun getFilter2(filterId: String): LiveData<Resource<CalendarEventFilter>> {
        val moved = MutableLiveData<Resource<CalendarEventFilter>>()
        moved.postValue(Resource.loading())
        AppExecutors.instance.diskIO().execute { getFilterTask(moved, filterId) }
        return moved
    }

    private fun getFilterTask(moved: MutableLiveData<Resource<CalendarEventFilter>>, filterId: String) {
        val filter: CalendarEventFilter? = storage.getFilter(filterId)
        // A missing filter is reported as an error with no data rather than as a null success.
        if (filter == null) {
            moved.postValue(Resource.error("Unable to find the filter", null))
        } else {
            moved.postValue(Resource.success(filter))
        }
    }

    fun getFilters2(
        facilityIdForDefaultFilter: String,
        defaultName: String
    ): LiveData<Resource<List<CalendarEventFilter>>> {
        val moved = MutableLiveData<Resource<List<CalendarEventFilter>>>()
        moved.postValue(Resource.loading())
        AppExecutors.instance.diskIO().execute {
            getFiltersTask(
                moved, facilityIdForDefaultFilter, defaultName
            )
        }
        return moved
    }

    private fun getFiltersTask(
        moved: MutableLiveData<Resource<List<CalendarEventFilter>>>,
        facilityIdForDefaultFilter: String,
        defaultName: String
    ) {
        val filtersCopy: MutableList<CalendarEventFilter> = ArrayList()
        // Works on a separate list, so a new default can be prepended to the returned result.
        filtersCopy.addAll(storage.filters)
        var defaultFilter: CalendarEventFilter? = null
        // The default is the first filter that covers the facility and is not applied. For
        // example, filters A (facility f, applied) and B (facility f, not applied) make B the
        // default, so nothing new is created.
        for (filter in filtersCopy) {
            if (filter.facilityIds.contains(facilityIdForDefaultFilter) && !filter.isApplied) {
                defaultFilter = filter
                break
            }
        }

        // Create and prepend a default filter for the facility when none exists yet
        if (defaultFilter == null) {
            val filter = CalendarEventFilter()
            filter.facilityId = facilityIdForDefaultFilter
            filter.setFacilityIds(listOf(facilityIdForDefaultFilter))
            filter.isApplied = false
            filter.name = defaultName
            storage.insertFilter(filter)
            // Prepended, so a newly made default comes first in the result while the other filters
            // keep their order.
            filtersCopy.add(0, filter)
        }
        moved.postValue(Resource.success(filtersCopy))
    }

    fun getLastAppliedFilter2(facilityIdForDefaultFilter: String, defaultName: String): LiveData<Resource<CalendarEventFilter>> {
        val moved = MediatorLiveData<Resource<CalendarEventFilter>>()
        moved.postValue(Resource.loading())
        AppExecutors.instance.diskIO().execute {
            getLastAppliedFilterTask(
                moved,
                facilityIdForDefaultFilter,
                defaultName
            )
        }
        return moved
    }

    private fun getLastAppliedFilterTask(
        moved: MediatorLiveData<Resource<CalendarEventFilter>>,
        facilityIdForDefaultFilter: String, defaultName: String
    ) {
        val lastAppliedFilter = storage.getLastAppliedFilter()
        // A stored last filter counts only while isApplied is true; otherwise the default for the
        // facility is used.
        if (lastAppliedFilter != null && lastAppliedFilter.isApplied) {
            moved.postValue(Resource.success(lastAppliedFilter))
        } else {
            // MediatorLiveData.addSource must run on the main thread, so the fallback moves there
            // from the disk thread.
            AppExecutors.instance.mainThread().execute {
                loadDefaultAndPublish(
                    moved,
                    facilityIdForDefaultFilter,
                    defaultName
                )
            }
        }
    }

    private fun loadDefaultAndPublish(
        moved: MediatorLiveData<Resource<CalendarEventFilter>>,
        facilityIdForDefaultFilter: String,
        defaultName: String
    ) {
        // The default filter is loaded on the disk executor again. Its loading and result are
        // copied into moved with setValue, which is allowed here because this code runs on the
        // main thread.
        val load = loadDefaultFilter(facilityIdForDefaultFilter, defaultName)
        moved.addSource(load) { value -> moved.setValue(value) }
    }
}
