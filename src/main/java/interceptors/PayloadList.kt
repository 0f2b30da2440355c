package interceptors

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/** Several interceptors set as one request payload: each runs in turn, in list order, before the call goes out. */
class PayloadList(val payloads: List<Interceptor>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = Step(chain, 0, chain.request()).proceed(chain.request())

    /** The chain as the payload at [index] sees it: proceeding runs the next payload, after the last one the call. */
    private inner class Step(
        private val outer: Interceptor.Chain,
        private val index: Int,
        private val request: Request
    ) : Interceptor.Chain by outer {
        override fun request(): Request = request

        override fun proceed(request: Request): Response =
            if (index < payloads.size) payloads[index].intercept(Step(outer, index + 1, request))
            else outer.proceed(request)
    }
}
