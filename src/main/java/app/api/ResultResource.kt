package app.api

import resource.Resource
import result.ApiResult

/** The [Resource] an [ApiResult] stands for (success with its data, or error with its message). */
fun <T> ApiResult<T>.toResource(): Resource<T> = convertResult()
