/*
 * Lets Retrofit service methods declared to return HttpResult<T> get a failure back as a value
 * instead of an exception. The factory's get recognizes Call<HttpResult<T>>, and its adapter tells
 * Retrofit to convert the body as T. adapt then wraps the real call in HttpResultCall. That
 * wrapper turns a successful response with a body into Success. An HTTP error, an empty body, an
 * I/O failure or a parse failure becomes Failure, and the optional handler is told of each failure
 * before it is returned. Cancelling, cloning and request details pass straight through to the
 * wrapped call.
 */
package com.weldabex.gamesdk.common.net.convert

import com.weldabex.gamesdk.common.net.core.BusinessException
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.common.net.core.INetInterceptHandler
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 适配返回HttpResult<T>的suspend接口：2xx且有响应体为Success(body)，
 * HTTP错误或请求失败为Failure(code, message)，并交给handler处理
 */
class HttpResultCallAdapterFactory(private val handler: INetInterceptHandler?) : CallAdapter.Factory() {

    /**
     * A suspend fun returning HttpResult<T> reaches here as Call<HttpResult<T>>. Any other return
     * type gives null, so Retrofit asks the next factory.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Both checks must pass before getParameterUpperBound can run, because it needs a
        // ParameterizedType; a raw Call is refused here.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType)
        // For example, Call<HttpResult<List<String>>> passes and the adapter gets List<String>.
        // Call<String>, or a raw HttpResult, returns null.
        if (getRawType(resultType) != HttpResult::class.java || resultType !is ParameterizedType) return null
        return HttpResultCallAdapter(getParameterUpperBound(0, resultType), handler)
    }

    private class HttpResultCallAdapter(
        private val bodyType: Type,
        private val handler: INetInterceptHandler?
    ) : CallAdapter<Any, Call<HttpResult<Any>>> {
        // The converter parses the body as T itself; the call wraps it afterwards.
        override fun responseType(): Type = bodyType

        override fun adapt(call: Call<Any>): Call<HttpResult<Any>> = HttpResultCall(call, handler)
    }

    /**
     * Always answers with a successful Response holding the HttpResult, so the suspend caller gets
     * a Failure instead of an exception.
     */
    private class HttpResultCall(
        private val delegate: Call<Any>,
        private val handler: INetInterceptHandler?
    ) : Call<HttpResult<Any>> {

        override fun enqueue(callback: Callback<HttpResult<Any>>) {
            delegate.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    callback.onResponse(this@HttpResultCall, Response.success(toResult(response)))
                }

                // I/O failures, and bodies the converter cannot parse, both arrive here.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    // The code -1 marks a call that never produced an HTTP status. A throwable
                    // with no message gets a fixed fallback text.
                    callback.onResponse(this@HttpResultCall, Response.success(failure(-1, t.message ?: "网络异常")))
                }
            })
        }

        override fun execute(): Response<HttpResult<Any>> {
            // The synchronous path works like enqueue: any exception from the wrapped call becomes
            // Failure(-1, ...) instead of being thrown.
            val result = try {
                toResult(delegate.execute())
            } catch (e: Exception) {
                failure(-1, e.message ?: "网络异常")
            }
            return Response.success(result)
        }

        private fun toResult(response: Response<Any>): HttpResult<Any> {
            val body = response.body()
            // A 2xx response with no body also becomes a Failure, carrying its status. A 404, for
            // example, gives Failure(404, the status message).
            return if (response.isSuccessful && body != null) {
                HttpResult.Success(body)
            } else {
                failure(response.code(), response.message())
            }
        }

        private fun failure(code: Int, message: String): HttpResult<Any> {
            // The handler sees every failure from both paths before the caller does. With a null
            // handler, the failure is only returned.
            handler?.onFailure(BusinessException(code, message))
            return HttpResult.Failure(code, message)
        }

        /**
         * Clones the wrapped call so the copy can run again, and keeps the same handler.
         */
        override fun clone(): Call<HttpResult<Any>> = HttpResultCall(delegate.clone(), handler)

        override fun isExecuted(): Boolean = delegate.isExecuted

        override fun cancel() = delegate.cancel()

        override fun isCanceled(): Boolean = delegate.isCanceled

        override fun request(): Request = delegate.request()

        override fun timeout(): Timeout = delegate.timeout()
    }
}
