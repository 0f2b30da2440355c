package resource

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers

/**
 * Loads cached data, fetches from the backend when [shouldFetch] says so (or always, with [forceFetch]), saves
 * what the backend returns and emits the stored result. A failed fetch emits an error that still carries the
 * cached data.
 */
abstract class NetworkBoundResource<ResultType, RequestType>(private val forceFetch: Boolean = false) {

    fun asLiveData(): LiveData<Resource<ResultType & Any>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val cached = loadFromDatabase()
        if (!forceFetch && !shouldFetch(cached)) {
            emit(Resource.success(cached?.let { it }))
            return@liveData
        }
        val response = try {
            fetchFromRemote()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
        when (response) {
            is ApiResponse.ApiSuccess -> {
                saveCallResult(response.data)
                emit(Resource.success(loadFromDatabase()?.let { it }))
            }
            is ApiResponse.ApiError -> emit(Resource.error(response.message, cached?.let { it }, response.throwable))
            else -> emit(Resource.error("Unknown response: $response", cached?.let { it }))
        }
    }

    protected open suspend fun loadFromDatabase(): ResultType? = loadFromDb()
    protected open suspend fun loadFromDb(): ResultType? = null
    protected open suspend fun fetchFromRemote(): ApiResponse<RequestType> = createCall()
    protected open suspend fun createCall(): ApiResponse<RequestType> = throw UnsupportedOperationException()
    protected abstract suspend fun saveCallResult(item: RequestType)
    protected abstract suspend fun shouldFetch(data: ResultType?): Boolean
}
