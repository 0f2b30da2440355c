/*
 * Declares three Retrofit interfaces for the content service's channel, video and live-event
 * calls, and a client that builds them over one OkHttp and Retrofit stack. The companion's build
 * makes a client and stores it as the configured one; newRequest makes a fresh client at the same
 * address that copies the configured client's headers and log level once, in its init block. The
 * interceptor of each client adds that client's headers, and a Bearer Authorization header when
 * token() gives one, to every request as it is sent. newRequest returns null until build has run,
 * so build and the app's configuration must come first.
 */
package app.cms

import android.content.ContextWrapper
import app.api.AppInstance
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.AggregatorContentsUriBody
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.CategoryModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ChannelData
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ContentAggregatorModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ContentBoxModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventBookRequest
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventsSearchBody
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.Filters
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SearchEventModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SignedCookie
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SignedCookieRequest
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.TrainerModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.UserBookingDetails
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VideoStreamUrl
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodBookmarkRemovedModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodBookmarkedModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodCompletedModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodsRequest
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import request.ApiRequest
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/** The content service's calls about channels, content boxes, categories, trainers and the content filters. */
interface VodRemoteApi {
    /**
     * Paths have no leading slash, so Retrofit resolves them against the whole base URL, its path
     * included, which only works because the base URL is forced to end in '/'.
     */
    @POST("aggregators/contents")
    suspend fun getContentAggregator(@Query("channelId") channelId: String, @Query("id") id: String, @Body body: AggregatorContentsUriBody): Response<BaseResponse<ContentAggregatorModel>>

    @GET("contentboxes")
    suspend fun getContentBox(@Query("channelId") channelId: String, @Query("tag") tag: String): Response<BaseResponse<List<ContentBoxModel>>>

    @GET("trainers")
    suspend fun getTrainers(@Query("channelId") channelId: String, @Query("from") from: Int, @Query("to") to: Int): Response<BaseResponse<List<TrainerModel>>>

    @PUT("signedcookies")
    suspend fun putSignedCookies(@Query("channelId") channelId: String, @Body body: SignedCookieRequest): Response<BaseResponse<SignedCookie>>

    @GET("categories")
    suspend fun getCategories(@Query("channelId") channelId: String): Response<BaseResponse<List<CategoryModel>>>

    /**
     * The only call keyed by facility rather than by channel.
     */
    @GET("channel")
    suspend fun getChannelByFacilityId(@Query("facilityId") facilityId: String): Response<BaseResponse<ChannelData>>
}

/** The content service's calls about videos: details, search, bookmarks, completions, streaming. */
interface VodRemoteService {
    /**
     * Retrofit leaves out a query parameter whose value is null, so a null type sends no type at
     * all.
     */
    @GET("filters")
    suspend fun getFilter(@Query("channelId") channelId: String, @Query("type") type: String?): Response<BaseResponse<Filters>>

    @GET("vod")
    suspend fun getVod(@Query("channelId") channelId: String, @Query("id") id: String): Response<BaseResponse<VodModel>>

    @GET("vods/bookmarks")
    suspend fun getVodBookmarked(@Query("channelId") channelId: String): Response<BaseResponse<List<VodBookmarkedModel>>>

    @GET("vods/completed")
    suspend fun getVodCompleted(@Query("channelId") channelId: String): Response<BaseResponse<List<VodCompletedModel>>>

    @GET("vod/stream")
    suspend fun getVodStreamingUrl(@Query("channelId") channelId: String, @Query("id") vodId: String): Response<BaseResponse<VideoStreamUrl>>

    @POST("vods/search")
    suspend fun getVods(@Query("channelId") channelId: String, @Body body: VodsRequest): Response<BaseResponse<List<VodModel>>>

    /**
     * Removing and adding a bookmark share one path and differ only by HTTP method.
     */
    @DELETE("vods/bookmarks")
    suspend fun removeVodBookmark(@Query("channelId") channelId: String, @Query("id") id: String): Response<BaseResponse<VodBookmarkRemovedModel>>

    @POST("vods/bookmarks")
    suspend fun addVodBookmark(@Query("channelId") channelId: String, @Query("id") id: String): Response<BaseResponse<VodBookmarkedModel>>
}

/** The content service's calls about live events: details, the schedule, reminders. */
interface EventRemoteApi {
    @GET("event")
    suspend fun getEvent(@Query("channelId") channelId: String, @Query("id") id: String): Response<BaseResponse<EventModel>>

    @POST("events/search")
    suspend fun searchEvents(@Query("channelId") channelId: String, @Body body: EventsSearchBody): Response<BaseResponse<List<SearchEventModel>>>

    /**
     * Booking and cancelling share one path and differ only by HTTP method; only booking sends a
     * body.
     */
    @POST("event/book")
    suspend fun bookEvent(@Query("channelId") channelId: String, @Query("id") eventId: String, @Body body: EventBookRequest): Response<BaseResponse<UserBookingDetails>>

    @DELETE("event/book")
    suspend fun deleteBookEvent(@Query("channelId") channelId: String, @Query("id") eventId: String): Response<BaseResponse<UserBookingDetails>>
}

/**
 * Client of the content (CMS) service at one address. [build] makes the client the app configures (its headers);
 * [newRequest] gives a client for one call with those headers, to which the caller adds its own (the facility) and
 * the account.
 */
class ApiClient private constructor(private val baseUrl: String, from: ApiClient?) :
    ApiRequest(ContextWrapper(null), AppInstance.getInstance(), baseUrl, null, null) {

    /**
     * Runs after the ApiRequest constructor, so addHeader and setLogLevel act on a fully built
     * base object.
     */
    init {
        // The headers are copied once here, so a header added to the configured client later never
        // reaches a client already made by newRequest.
        from?.headers()?.forEach { (k, v) -> addHeader(k, v) }
        from?.let { setLogLevel(it.logLevel()) }
    }

    /** Adds a header to this client's requests. */
    fun header(name: String, value: String): ApiClient = apply { addHeader(name, value) }

    /**
     * Built on first use of a service proxy, so logLevel() is read at that moment and a later
     * setLogLevel does not change this client's logging.
     */
    private val retrofit by lazy {
        val http = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // Reads this client's headers on every request, so headers added with header()
                // after the first call still apply; OkHttp's header() replaces a same-named header
                // already on the request.
                headers().forEach { (k, v) -> request.header(k, v) }
                // Evaluated per request; when token() is null, no Authorization header is sent.
                token()?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }
            .addInterceptor(HttpLoggingInterceptor().setLevel(logLevel()))
            .build()
        Retrofit.Builder().baseUrl(baseUrl.trimEnd('/') + "/").client(http)
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    /**
     * All three proxies share the single lazy Retrofit instance, so the first proxy used fixes the
     * timeouts and log level for all three.
     */
    val vodRemoteApi: VodRemoteApi by lazy { retrofit.create(VodRemoteApi::class.java) }
    val vodRemoteService: VodRemoteService by lazy { retrofit.create(VodRemoteService::class.java) }
    val eventRemoteApi: EventRemoteApi by lazy { retrofit.create(EventRemoteApi::class.java) }

    companion object {
        private var defaults: Any? = null
        /**
         * Each build replaces this, so newRequest always copies the client from the most recent
         * build.
         */
        private var configured: ApiClient? = null

        /** Default settings of the clients built next (none are needed: null). */
        fun setDefaults(value: Any?) { defaults = value }

        /** The client of the service at [url], which the app then configures; the calls' clients copy it. */
        fun build(url: String): ApiClient = ApiClient(url, null).also { configured = it }

        /** A client for one call, with the configured client's address and headers; null before [build]. */
        fun newRequest(): ApiClient? = configured?.let { ApiClient(it.baseUrl, it) }
    }
}
