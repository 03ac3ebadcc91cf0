/*
 * Shows a centered popup that unlocks a batch of drama episodes after a rewarded video. show()
 * keeps one instance in the companion's currentView, and onCreate binds the layout, registers for
 * EventBus and starts observing the view model. The watch button plays a reward video at position
 * 1089, and the matching DpRewardEven is reported through vm.reportReward. The view model's
 * unlockResult drives the rest: a result with getRedId set triggers vm.unlockDrama for the chosen
 * episodes, and one without it goes to unlockSuccessListener and closes the dialog.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.view.animation.AnimationUtils

import androidx.databinding.DataBindingUtil

import com.bytedance.sdk.dp.DPDrama
import com.jingling.common.app.App
import com.jingling.common.bean.BottomADParam
import com.jingling.common.bean.RewardVideoParam
import com.jingling.common.bean.drama.DramaRedBean
import com.jingling.common.event.DpRewardEven
import com.lxj.xpopup.core.BasePopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogUnlockDramaBinding
import com.brivalio.v.show.viewmodel.DramaRedViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.PopupUtils
import unnamed.RewardVideoUtils
import unnamed.ScreenUtils
import unnamed.StatisticsUtils

/**
 * 短剧分集解锁弹窗
 * @param mActivity 上下文
 * @param drama 当前短剧
 * @param jiShu 已解锁的分集
 * @param unlockCount 一次解锁集数
 * @param unlockCountDes 解锁说明文案（支持 HTML）
 * @param tip 提示文案（支持 HTML）
 * @param unlockSuccessListener 解锁成功回调
 */
@SuppressLint("ViewConstructor")
class DramaUnlockDialog(
    private val mActivity: Activity,              // 页面 Activity 上下文
    private val drama: DPDrama?,                  // 当前短剧信息
    private var jiShu: MutableSet<Int>,           // 已解锁分集集合
    private val unlockCount: Int,                 // 一次解锁集数
    private val unlockCountDes: String,           // 解锁说明文案（HTML）
    private val tip: String,                      // 提示文案（HTML）
    private val unlockSuccessListener: (DramaRedBean) -> Unit  // 解锁成功回调
) : BaseCenterPopup(mActivity) {

    // 待解锁的分集列表（按顺序）
    private val selectedEpisodes: MutableList<Int> = mutableListOf()

    /**
     * Created on first access, so each dialog instance has its own view model and unlockResult
     * stream.
     */
    private val vm by lazy { DramaRedViewModel() }  // 解锁流程 ViewModel

    private var binding: DialogUnlockDramaBinding? = null  // 弹窗绑定类

    companion object {
        /**
         * Shared by all instances and holds only the most recently shown dialog.
         */
        private var currentView: BasePopupView? = null  // 当前显示的弹窗引用

        // 显示解锁弹窗
        @SuppressLint("UseRequireInsteadOfGet")
        fun show(
            mActivity: Activity,
            drama: DPDrama?,
            jiShu: MutableSet<Int>,
            unlockCount: Int,
            unlockCountDes: String,
            tip: String,
            unlockSuccessListener: (DramaRedBean) -> Unit
        ): BasePopupView? {
            // 如果已有弹窗则先关闭，避免重复
            if (currentView?.isShow() == true) {
                currentView?.dismiss()
                currentView = null
            }
            val builder = PopupUtils.createBuilder(mActivity)
            builder.ᠮ(ScreenUtils.getScreenWidth(mActivity))
            DramaUnlockDialog(
                mActivity,
                drama, jiShu, unlockCount, unlockCountDes, tip, unlockSuccessListener
            ).also {
                builder.asCustom(it)
                it.show()
                currentView = it
            }
            return currentView
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_unlock_drama
    }

    /**
     * 监听广告奖励事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDpRewardEvent(event: DpRewardEven?) {
        // Events that arrive after the Activity is destroyed are dropped, and only scene 1089 is
        // reported, the same position set in onWatchAdClick; other scenes are ignored.
        if (mActivity.isDestroyed || event == null) return
        when (event.scene) {
            1089 -> {
                vm.reportReward(
                    "1",
                    "0.9",
                    "0",
                    event.adEcpm,
                    ""
                )
            }
        }
    }

    // 观察解锁结果并处理 UI 与回调
    private fun observeUnlockResult() {
        vm.unlockResult().observe(this) { dramaRedBean ->
            if (mActivity.isDestroyed || dramaRedBean == null) return@observe

            // A result with getRedId set starts the unlock request, while a result without it is
            // handled as the finished unlock.
            if (dramaRedBean.getRedId) {
                selectedEpisodes.clear()
                selectedEpisodes.add(drama?.index ?: 1)  // 先加入当前集
                var nextEpisodeIndex = drama?.index ?: 1
                // Adds unlockCount - 1 more episodes, walking forward from the current one,
                // wrapping from total back to 1 and skipping any already in jiShu. Example: index
                // 5, total 6, unlockCount 3, jiShu {2, 6}: 6 is skipped and 1 is added, then 2 is
                // skipped and 3 is added, giving [5, 1, 3].
                repeat(unlockCount - 1) {  // 连续选择剩余未解锁集数
                    do {
                        nextEpisodeIndex = if (nextEpisodeIndex >= (drama?.total ?: 0)) 1 else nextEpisodeIndex + 1
                    } while (jiShu.indexOf(nextEpisodeIndex) != -1)
                    selectedEpisodes.add(nextEpisodeIndex)
                }
                // distinct() removes repeats that the wrap-around can produce: index 1, total 2,
                // jiShu {2}, unlockCount 3 selects [1, 1, 1], which is sent as "1".
                vm.unlockDrama(
                    "2",
                    dramaRedBean.adEcpm ?: "",
                    dramaRedBean.red_id ?: "",
                    "",
                    (drama?.id ?: 0L).toString(),
                    selectedEpisodes.distinct().joinToString(",")
                )
                return@observe
            }
            // The episodes chosen in the earlier step are added to the result's own jiShu before
            // the listener sees it; if that set is null, nothing is added.
            dramaRedBean.jiShu?.addAll(selectedEpisodes)
            dramaRedBean.unlockCount = unlockCount
            unlockSuccessListener(dramaRedBean)
            // Clearing the value lets the null check above skip it, so the same success is not
            // passed to the listener twice.
            vm.unlockResult().value = null
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // The identity check keeps a newer dialog's reference when an older one finishes
        // dismissing later.
        if (currentView === this) currentView = null
    }

    // 更新 HTML 文案
    @SuppressLint("SetTextI18n")
    private fun updateHtmlText() {
        binding?.run {
            tvUnlockCountDes.text = Html.fromHtml(
                unlockCountDes,
                Html.FROM_HTML_MODE_COMPACT
            )
            tvTip.text = Html.fromHtml(
                tip,
                Html.FROM_HTML_MODE_COMPACT
            )
        }
    }

    // ---------- 点击事件处理类 ----------
    inner class UnlockDialogActions {
        // 关闭弹窗
        fun onCloseClick() {
            dismiss()
        }

        // 观看广告解锁
        fun onWatchAdClick() {
            StatisticsUtils.getInstance().onEvent(
                App.instance,
                "shuajuunlockpopup_click"
            )
            // This only starts the video; the unlock continues when the reward event for position
            // 1089 reaches onDpRewardEvent.
            RewardVideoUtils.showRewardVideo(
                mActivity, RewardVideoParam().apply {
                    setPosition(1089)  // 场景 ID
                    setType(16000)
                }
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        // 确保订阅事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        binding =
            DataBindingUtil.bind(popupImplView)  // 绑定布局

        binding?.run {
            setClick(UnlockDialogActions())  // 注册点击事件

            loadBottomAd(
                adContainer, BottomADParam(
                    true,
                    "解锁剧情弹窗底部",
                    "",
                )
            )

            // 加载动画
            val scaleAnim = AnimationUtils.loadAnimation(mActivity, R.anim.btn_scale_anim)
            btnWatchAd.animation = scaleAnim
            // setShowAd receives the negation of App.instance.isBlock(), so the layout's showAd
            // variable is false whenever isBlock() is true.
            setShowAd(!App.instance.isBlock())
        }
        updateHtmlText()            // 更新文案
        observeUnlockResult()       // 监听结果
    }
}
