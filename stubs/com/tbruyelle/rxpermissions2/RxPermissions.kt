// Stand-in for the RxPermissions library: asks for runtime permissions through a headless fragment.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    /** Emits true once every permission is granted, false if any is denied. */
    fun request(vararg permissions: String): Observable<Boolean> {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        val fm = activity.supportFragmentManager
        val fragment = fm.findFragmentByTag("RxPermissions") as? RxPermissionsFragment
                ?: RxPermissionsFragment().also { fm.beginTransaction().add(it, "RxPermissions").commitNow() }
        val subject = PublishSubject.create<Boolean>()
        fragment.pending.add(subject)
        // Asks as soon as request is called, whereas the library asks only when the returned
        // Observable is subscribed to.
        fragment.requestPermissions(permissions, 42)
        return subject
    }
}

class RxPermissionsFragment : Fragment() {
    internal val pending = mutableListOf<PublishSubject<Boolean>>()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        pending.forEach { it.onNext(granted); it.onComplete() }
        pending.clear()
    }
}
