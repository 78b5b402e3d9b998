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

/** Header that carries the signed-in user's access token to the backend. */
private const val ACCESS_TOKEN_HEADER = "accessToken"

/**
 * Builds a Retrofit for the server address of R.string.api_base_url whose calls run on the io scheduler and
 * deliver on the main thread; withToken adds the signed-in user's access token to every request.
 */
internal fun buildRetrofit(withToken: Boolean): Retrofit {
    val client = OkHttpClient.Builder()
    if (withToken) {
        client.addInterceptor(Interceptor { chain ->
            val token = currentUser?.accessToken
            val request = chain.request()
            chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header(ACCESS_TOKEN_HEADER, token).build())
        })
    }
    return Retrofit.Builder()
            .baseUrl(App.get().getString(R.string.api_base_url))
            .client(client.build())
            .addCallAdapterFactory(MainThreadCallAdapterFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}

/** RxJava 1 call adapter that subscribes on io and observes on the main thread. */
private object MainThreadCallAdapterFactory : CallAdapter.Factory() {
    private val rx = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io())

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val delegate = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = delegate.responseType()
            override fun adapt(call: Call<Any>): Any = (delegate.adapt(call) as Observable<*>).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
