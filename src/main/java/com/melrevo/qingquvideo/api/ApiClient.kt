/*
 * MainThreadCallAdapterFactory wraps Retrofit's RxJava adapter, which subscribes on io, and adds
 * observeOn(main) to each Observable it makes, so callers need no scheduling of their own. The
 * token interceptor runs on every request, so signing in or out takes effect without rebuilding
 * the client.
 */
package com.melrevo.qingquvideo.api

import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.base.App
import com.melrevo.qingquvideo.common.currentUser
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.reflect.Type

/** A Retrofit for R.string.api_base_url, calls on io delivered on the main thread; withToken sends the user's token. */
internal fun buildRetrofit(withToken: Boolean): Retrofit {
    val client = OkHttpClient.Builder()
    if (withToken) {
        client.addInterceptor(Interceptor { chain ->
            val token = currentUser?.accessToken
            val request = chain.request()
            // A missing or empty token sends the request unchanged rather than with an empty
            // header.
            chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("accessToken", token).build())
        })
    }
    return Retrofit.Builder()
            .baseUrl(App.get().getString(R.string.api_base_url))
            .client(client.build())
            .addCallAdapterFactory(MainThreadCallAdapterFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}

private object MainThreadCallAdapterFactory : CallAdapter.Factory() {
    private val rx = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io())

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val delegate = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            /**
             * The body type is the delegate's, so Gson still parses into the declared element
             * type.
             */
            override fun responseType(): Type = delegate.responseType()
            override fun adapt(call: Call<Any>): Any = (delegate.adapt(call) as Observable<*>).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
