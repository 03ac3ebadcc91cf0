/*
 * Base fragment that builds its ViewModel and data binding from the subclass's generic arguments,
 * then runs the setup hooks in a fixed order. onCreateView reads the type arguments, gets a
 * ViewModel scoped to this fragment and inflates the binding, either from layoutId() or by
 * reflection. onViewCreated binds the view lifecycle and then calls initView, initData and
 * createObserver. The first onResume of each instance calls lazyLoadData once.
 */
package com.jingling.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

abstract class BaseDbFragment<VM : ViewModel, DB : ViewDataBinding> : Fragment() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB
    lateinit var mActivity: FragmentActivity
    private var loaded = false

    open fun layoutId() = 0
    abstract fun initView(savedInstanceState: Bundle?)
    open fun initData() {}
    open fun createObserver() {}
    open fun lazyLoadData() {}

    fun isFragmentDestroy() = !isAdded || view == null

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Requires the direct superclass to be this class with concrete type arguments: the
        // ViewModel class first and the binding class second.
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        mActivity = requireActivity()
        mViewModel = ViewModelProvider(this)[types[0] as Class<VM>]
        // A layoutId() of 0 selects the generated binding class's static inflate(LayoutInflater,
        // ViewGroup, boolean), reached by reflection.
        mDatabind = if (layoutId() != 0) DataBindingUtil.inflate(inflater, layoutId(), container, false)
        else (types[1] as Class<*>).getMethod(
            "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java
        ).invoke(null, inflater, container, false) as DB
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mDatabind.lifecycleOwner = viewLifecycleOwner
        initView(savedInstanceState)
        initData()
        createObserver()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyLoadData()
        }
    }
}
