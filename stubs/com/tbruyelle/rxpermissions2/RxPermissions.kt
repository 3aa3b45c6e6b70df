// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2.RxPermissions): a small working
// replacement written from this app's callers. Permissions already held are answered at once;
// the rest are asked for through a headless fragment's requestPermissions round trip and answered
// when onRequestPermissionsResult arrives.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** One [Permission] per name, in the order asked. */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val answers = ArrayList<Observable<Permission>>()
        val toAsk = ArrayList<String>()
        val fragment by lazy { requestFragment() }
        for (name in permissions) {
            if (isGranted(name)) {
                answers.add(Observable.just(Permission(name, true, false)))
            } else {
                // a name already being asked for shares that request's answer
                answers.add(fragment.pending[name] ?: PublishSubject.create<Permission>().also {
                    fragment.pending[name] = it
                    toAsk.add(name)
                })
            }
        }
        if (toAsk.isNotEmpty()) fragment.requestPermissions(toAsk.toTypedArray(), REQUEST_CODE)
        return Observable.concat(answers)
    }

    private fun requestFragment(): RequestFragment {
        val manager = activity.supportFragmentManager
        (manager.findFragmentByTag(TAG) as? RequestFragment)?.let { return it }
        val fragment = RequestFragment()
        manager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    class RequestFragment : Fragment() {
        internal val pending = HashMap<String, PublishSubject<Permission>>()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            for (i in permissions.indices) {
                val subject = pending.remove(permissions[i]) ?: continue
                val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
                subject.onNext(Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])))
                subject.onComplete()
            }
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}
