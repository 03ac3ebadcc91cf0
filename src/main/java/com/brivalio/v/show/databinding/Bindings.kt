/*
 * Hand-written binding classes. Each looks up its views by id from the root once, at construction,
 * and has no variables or pending bindings. Fragments and dialogs reach their views through these
 * properties. The gold-coin binding also wires click handlers and LiveData observers when its
 * click and vm properties are set.
 */
package com.brivalio.v.show.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.dialog.DramaUnlockDialog
import com.brivalio.v.show.ui.fragment.GoldCoinFragment
import com.brivalio.v.show.viewmodel.RedPaperViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * No component is passed and the local field count is 0, so the base tracks no observable fields;
 * every binding hook below is a no-op.
 */
abstract class HandWrittenBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    /**
     * Searches under root; every property below is resolved once in its constructor, so the layout
     * must contain each id.
     */
    protected fun <T : View> find(id: Int): T = root.findViewById(id)
    override fun executeBindings() {}
    override fun hasPendingBindings() = false
    override fun invalidateAll() {}
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
}

class AddMoneyAnimBinding(root: View) : HandWrittenBinding(root) {
    val addAnimLay: View = find(R.id.addAnimLay)
    val addAnimContentLay: View = find(R.id.addAnimContentLay)
    val animRedLay: View = find(R.id.animRedLay)
    val animYbLay: View = find(R.id.animYbLay)
    val tvAddGold: TextView = find(R.id.tvAddGold)
    val tvAddYb: TextView = find(R.id.tvAddYb)
    val ivCoin: ImageView = find(R.id.ivCoin)
}

class FragmentDpdramaVideo2Binding(root: View) : HandWrittenBinding(root) {
    val refreshLayout: SmartRefreshLayout = find(R.id.refreshLayout)
    val rvDrama: RecyclerView = find(R.id.rvDrama)
    val tvGold: TextView = find(R.id.tvGold)
    val tvYbGold: TextView = find(R.id.tvYbGold)
    val tvSignIn: TextView = find(R.id.tvSignIn)
    val tvSignMoney: TextView = find(R.id.tvSignMoney)
    val ivSignIcon: ImageView = find(R.id.ivSignIcon)
    val ivRedPacket: ImageView = find(R.id.ivRedPacket)
    val ivYbTarget: ImageView = find(R.id.ivYbTarget)
    val ivCustomservice: ImageView = find(R.id.ivCustomservice)
    /**
     * A nested binding built on the included view, so its ids are searched only inside that
     * subtree.
     */
    val addMoneyAnim = AddMoneyAnimBinding(find(R.id.addMoneyAnim))

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDpdramaVideo2Binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_dpdrama_video2, parent, attachToParent)
    }
}

class FragmentGoldCoinBinding(root: View) : HandWrittenBinding(root) {
    val rvRedPaper: RecyclerView = find(R.id.rvRedPaper)
    private val btnWithdraw: Button = find(R.id.btnWithdraw)
    private val tvWechat: TextView = find(R.id.tvWechat)
    private val tvAlipay: TextView = find(R.id.tvAlipay)

    /**
     * Each assignment installs all three click listeners again; assigning null leaves listeners
     * that do nothing.
     */
    var click: GoldCoinFragment.ClickHandler? = null
        set(value) {
            field = value
            btnWithdraw.setOnClickListener { value?.onWithdrawClick() }
            tvWechat.setOnClickListener { value?.selectWechat() }
            tvAlipay.setOnClickListener { value?.selectAlipay() }
        }

    /**
     * Observers are added only when lifecycleOwner was set before vm is assigned; otherwise the
     * value is stored and nothing is observed.
     */
    var vm: RedPaperViewModel? = null
        set(value) {
            field = value
            val owner = lifecycleOwner ?: return
            value ?: return
            // The two options are exclusive: true selects Wechat, while false or null selects
            // Alipay.
            value.wechatChecked.observe(owner) {
                tvWechat.isSelected = it == true
                tvAlipay.isSelected = it != true
            }
            value.withdrawEnabled.observe(owner) { btnWithdraw.isEnabled = it == true }
            // tvYbNum and tvYuan are looked up on every update rather than held as fields.
            value.userYbNum.observe(owner) { find<TextView>(R.id.tvYbNum).text = it }
            value.yuanText.observe(owner) { find<TextView>(R.id.tvYuan).text = it }
            // A tap on the rules copies the current ybGuiZeUrl into jumpRequest; whoever observes
            // jumpRequest does the navigation.
            find<View>(R.id.tvRules).setOnClickListener { value.jumpRequest.value = value.ybGuiZeUrl.value }
        }
}

class DialogUnlockDramaBinding(root: View) : HandWrittenBinding(root) {
    val adContainer: FrameLayout = find(R.id.adContainer)
    val btnWatchAd: Button = find(R.id.btnWatchAd)
    val tvUnlockCountDes: TextView = find(R.id.tvUnlockCountDes)
    val tvTip: TextView = find(R.id.tvTip)

    /**
     * With a null click the listeners do nothing; close and watch-ad are the only actions wired.
     */
    fun setClick(click: DramaUnlockDialog.UnlockDialogActions?) {
        find<View>(R.id.ivClose).setOnClickListener { click?.onCloseClick() }
        btnWatchAd.setOnClickListener { click?.onWatchAdClick() }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden ad area takes up no space.
     */
    fun setShowAd(show: Boolean) {
        adContainer.visibility = if (show) View.VISIBLE else View.GONE
    }
}
