/*
 * Keeps the Application in a static field from onCreate on; calling App.get() before then throws,
 * because the lateinit field is still unset.
 */
package com.melrevo.qingquvideo.base

import android.app.Application

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun get(): App = instance
    }
}
