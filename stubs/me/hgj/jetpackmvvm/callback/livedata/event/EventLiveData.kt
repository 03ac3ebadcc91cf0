// Stand-in for JetpackMvvm (not served): a LiveData whose observers see only values set after they subscribe.
package me.hgj.jetpackmvvm.callback.livedata.event

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class EventLiveData<T> : MutableLiveData<T>() {
    private var version = 0

    init {
        observeForever { version++ }
    }

    fun observeInFragment(fragment: Fragment, observer: Observer<in T>) = observeFresh(fragment.viewLifecycleOwner, observer)

    fun observeInActivity(activity: LifecycleOwner, observer: Observer<in T>) = observeFresh(activity, observer)

    private fun observeFresh(owner: LifecycleOwner, observer: Observer<in T>) {
        val start = version
        observe(owner) { if (version > start) observer.onChanged(it) }
    }
}
