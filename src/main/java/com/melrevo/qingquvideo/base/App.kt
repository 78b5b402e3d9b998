package com.melrevo.qingquvideo.base

import android.app.Application

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before any screen starts, so UserDao (read by LoginUtil's currentUser) can reach storage.
        instance = this
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun get(): App = instance
    }
}
