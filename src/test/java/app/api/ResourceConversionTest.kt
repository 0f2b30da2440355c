/*
 * Unit tests for turning network results into Resource values: ApiResponse through toResource and
 * ApiResult through convertResult. They check status, data, message and the kept throwable. They
 * also cover Resource.mapData, which transforms data only on success. No Android runtime is
 * involved, so the class runs on plain JUnit.
 */
package app.api

import com.solnotor.lorlalia.sdk.android.arch.core.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import resource.ApiResponse
import resource.Resource
import result.ApiResult
import java.io.IOException

class ResourceConversionTest {

    @Test
    fun successBecomesSuccessWithData() {
        val r = ApiResponse.ApiSuccess(listOf("a")).toResource()
        assertEquals(Status.SUCCESS, r.status)
        assertEquals(listOf("a"), r.data)
    }

    @Test
    fun errorKeepsTheServiceMessage() {
        val r = ApiResponse.ApiError<String>("Class is full").toResource()
        assertEquals(Status.ERROR, r.status)
        assertEquals("Class is full", r.message)
    }

    @Test
    fun exceptionKeepsTheThrowableAndItsMessage() {
        val e = IOException("timeout")
        // The same throwable instance is kept, and its message becomes the Resource message.
        val r = ApiResponse.failure<String>(e).toResource()
        assertEquals(Status.ERROR, r.status)
        assertSame(e, r.throwable)
        assertEquals("timeout", r.message)
    }

    @Test
    fun resultConversionKeepsDataOrError() {
        assertEquals("x", ApiResult.success("x").convertResult().data)
        val failed = ApiResult.error<String>("no slot").convertResult()
        assertEquals(Status.ERROR, failed.status)
        assertEquals("no slot", failed.message)
        val e = IllegalStateException("boom")
        // assertSame checks that convertResult passes the exception on by identity, not a copy or
        // a wrapper.
        assertSame(e, ApiResult.error<String>(e).convertResult().throwable)
    }

    @Test
    fun mapDataTransformsSuccessAndDropsLoadingData() {
        // A loading Resource keeps its LOADING status but loses its data: 3 maps to null, not 30.
        val mapped = Resource.success<Int?>(2).mapData { it * 10 }
        assertEquals(20, mapped.data)
        assertEquals(Status.LOADING, Resource.loading<Int?>(3).mapData { it * 10 }.status)
        assertEquals(null, Resource.loading<Int?>(3).mapData { it * 10 }.data)
    }
}
