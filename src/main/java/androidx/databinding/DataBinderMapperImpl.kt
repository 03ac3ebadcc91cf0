/*
 * Maps layout resource ids to the hand-written binding classes, so DataBindingUtil can build
 * bindings for three layouts. Any other layout, and any multi-root view array, gives null.
 */
package androidx.databinding

import android.view.View
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogUnlockDramaBinding
import com.brivalio.v.show.databinding.FragmentDpdramaVideo2Binding
import com.brivalio.v.show.databinding.FragmentGoldCoinBinding

interface DataBindingComponent

internal class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Each binding is built directly on the root that was already inflated; the component argument
     * is ignored.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.fragment_dpdrama_video2 -> FragmentDpdramaVideo2Binding(view)
            R.layout.fragment_gold_coin -> FragmentGoldCoinBinding(view)
            R.layout.dialog_unlock_drama -> DialogUnlockDramaBinding(view)
            else -> null
        }

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    /**
     * Only this one tag resolves to a layout; any other tag returns 0, meaning no known layout.
     */
    override fun getLayoutId(tag: String?) = if (tag == "layout/dialog_unlock_drama_0") R.layout.dialog_unlock_drama else 0

    override fun convertBrIdToString(localId: Int): String? = null
}
