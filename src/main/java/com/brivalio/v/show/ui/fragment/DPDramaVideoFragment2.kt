/*
 * Drives the drama home screen: a two-column list of dramas with a header row of recently watched
 * titles, pull-to-refresh and load-more paging, and a one-time startup flow of popups. The view
 * model publishes LiveData for paging, home figures, sign-in, the new-user red packet and the RTA
 * withdraw check, and the observers below turn each result into UI. Many results, and the
 * callbacks of the dialogs they open, re-enter runStartupStep, which uses per-instance flags to
 * run the next unfinished stage. EventBus events supply SDK readiness, home and reward signals.
 * Returns from the detail and history screens are counted to show a periodic dialog.
 */
package com.brivalio.v.show.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.IDPWidgetFactory
import com.blankj.utilcode.util.GsonUtils
import com.jingling.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.jingling.common.app.AppKT
import com.jingling.common.app.AppState
import com.jingling.common.app.appVm
import com.jingling.common.bean.NewerSevenSignInBean
import com.jingling.common.bean.drama.DramaHomeBean
import com.jingling.common.event.AdTypes
import com.jingling.common.event.HomeEvent
import com.jingling.common.event.RewardEvent
import com.jingling.common.event.ShowPopEvent
import com.jingling.common.helper.TimeHelper
import com.jingling.common.webview.WebViewActivity
import com.jingling.mvvm.base.BaseDbFragment
import com.jingling.mvvm.ui.BaseReplaceFragmentActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.brivalio.reward.show.ui.view.DramaHistoryRecycerView
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.DPDramaVideoAdapter
import com.brivalio.v.show.databinding.AddMoneyAnimBinding
import com.brivalio.v.show.databinding.FragmentDpdramaVideo2Binding
import com.brivalio.v.show.model.DPDramaModel
import com.brivalio.v.show.signin.SignInHelper
import com.brivalio.v.show.ui.dialog.TargetWithdrawDialog
import com.brivalio.v.show.ui.dialog.WithdrawSuccessDialog
import com.brivalio.v.show.viewmodel.DPDramaViewModel2
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import me.hgj.jetpackmvvm.util.LogUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdCleaner
import unnamed.AppData
import unnamed.Analytics
import unnamed.CoinAnimHelper
import unnamed.DPInitEvent
import unnamed.DelayedTask
import unnamed.DialogHelper
import unnamed.DramaRewardCount
import unnamed.LogUtils2
import unnamed.LoginUtils
import unnamed.RewardAdCallback
import unnamed.RewardAdListener
import unnamed.RewardAdRequest
import unnamed.SpHelper
import unnamed.ThreadUtils
import unnamed.ToastUtils

class DPDramaVideoFragment2 : BaseDbFragment<DPDramaViewModel2, FragmentDpdramaVideo2Binding>(),
    OnRefreshLoadMoreListener {

    /**
     * Lazy, so the span lookup, the header and the RecyclerView all share one adapter instance,
     * created on first use.
     */
    private val dramaAdapter: DPDramaVideoAdapter by lazy {
        DPDramaVideoAdapter(
            activity
        )
    }

    override fun initData() {
        super.initData()

        // Bounce-back animation after a pull lasts 1300 ms.
        mDatabind.refreshLayout.setReboundDuration(1300) // 动画时长
    }

    /**
     * Default thread mode, so this runs on the posting thread. It starts the startup flow only if
     * home data has already arrived and neither this handler nor the homeData observer has started
     * it, so the flow starts at most once.
     */
    @Subscribe
    fun onHomeEvent(event: HomeEvent?) {
        if (!homeFlowStarted && homeBean != null) {
            homeFlowStarted = true
            Log.e("SplashView", "event-继续处理流程--mHomePageBean--：" + homeBean)
            runStartupStep(1)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Loads at once if the SDK has already started; otherwise onDPInitEvent loads when the SDK
        // reports ready, which covers either order.
        if (DPSdk.isStartSuccess()) {
            refreshDramaData()
        }
        // EventBus rejects a second registration of the same subscriber, so this guard matters
        // when the view is rebuilt while the fragment lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        bindClickListeners()
        registerResultLauncher()
        signInHelper = SignInHelper.instance()
        signInHelper?.attach(this)
        // Must be assigned before rvDrama uses it below, because the field is lateinit.
        gridLm = GridLayoutManager(context, 2)
        gridLm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 第 0 项是头部
                val itemPosition = position - 1
                // Adapter position 0 is the header, so list items are shifted by one: position 3
                // reads item 2. An item of type 11 spans both columns; every other row, including
                // the header, takes one.
                if (itemPosition < 0) {
                    return 1
                }
                // 获取当前位置的项
                val item = dramaAdapter.getItem(itemPosition)
                // 判断当前项是否需要跨两列
                return if (item.itemType == 11) {
                    2
                } else {
                    1
                }
            }
        }
        mDatabind.apply {
            lifecycleOwner = this@DPDramaVideoFragment2
            refreshLayout.setOnRefreshLoadMoreListener(this@DPDramaVideoFragment2)
            rvDrama.apply {
                layoutManager = gridLm
                adapter = dramaAdapter
                addItemDecoration(GridSpaceItemDecoration(requireContext(), dramaAdapter))
            }
        }
        // Adds the header once; it must exist before historyList delivers data, or that data has
        // no view to go to.
        addLastWatchHeader()
        // Items without a drama are ignored; the click is still logged to Analytics.
        dramaAdapter.setOnItemClickListener { adapter, _, position ->
            val model = adapter.getItem(position) as DPDramaModel
            Analytics.getInstance().onEvent(AppState.instance, "shuajupage_click")
            model.drama()?.let {
                openDramaDetail(it)
            }
        }
        // The icon is shown only when a customer-service URL is configured, though its click
        // handler is set either way.
        val kfUrl = AppData.config?.kf_url
        if (kfUrl.isNullOrEmpty()) {
            mDatabind.ivCustomservice.gone()
        } else {
            mDatabind.ivCustomservice.visible()
        }
        mDatabind.ivCustomservice.setOnClickListener { openCustomerService() }
    }

    private fun bindClickListeners() {
        // Taps while logged out do nothing; otherwise the sign-in data arrives through the
        // sevenDaySignIn observer.
        mDatabind.tvSignIn.setOnClickListener {
            if (!LoginUtils.isLogin()) {
                return@setOnClickListener
            }
            signInPending = false
            mViewModel.requestSignPop()
        }
    }

    private var signInPending = false
    private var headerView: View? = null
    private var lastWatchGroup: ViewGroup? = null
    private var lastWatchView: DramaHistoryRecycerView? = null

    /**
     * Set by the homeData observer; the startup flow, the launch dialog switch and the
     * return-count frequency all read it, and each treats null as the switch being off or falls
     * back to its default.
     */
    private var homeBean: DramaHomeBean? = null
    private var signPopShown = false
    private var autoSkipRequested = false
    private var signInHelper: SignInHelper? = null

    /**
     * Runs the first unfinished startup stage, in this order: launch dialog, RTA withdraw check,
     * ShowPopEvent, sign-in popup, then auto-open of a drama. Each stage sets its flag and
     * returns; the dialog or result it triggers calls back here to move on. The step argument is
     * only logged. The flags live only for this instance, so a new fragment runs the flow again.
     */
    private fun runStartupStep(step: Int) {
        LogUtils2.debug("调用位置", "" + step)
        // A missing config or user counts as not new (0).
        val new: Int = AppData.config?.userData?.isNew ?: 0
        if (!goHomeChecked) {
            val launchDialogSwitch = homeBean?.qidong_chaping_switch
            // The dialog shows only when the switch is 1 and the user is either returning to this
            // screen or not new. A new user's first visit skips it. Either button resumes the
            // flow.
            if (launchDialogSwitch == 1 && (SpHelper.getBoolean(
                    "KEY_IS_FIRST_ENTER_DRAMA_HOME",
                    true
                ) == false || new != 1)
            ) {
                goHomeChecked = true
                DialogHelper.showFlowDialog(
                    mActivity, 10011,
                    onConfirm = { runStartupStep(10) },
                    onCancel = { runStartupStep(11) })
                return
            }
        }
        goHomeChecked = true
        // Written on every pass, so the next visit counts as a return.
        SpHelper.putBoolean("KEY_IS_FIRST_ENTER_DRAMA_HOME", false)
        // 进首页判断rta提现
        val isRta = AppData.config.isZfb_rta_switch
        // Ends here and resumes from the rtaTarget observer, which calls back with 9, 12 or 13.
        if (!rtaWithdrawChecked && isRta && !AppData.config.isRta_is_tx) {
            rtaWithdrawChecked = true
            mViewModel.checkRtaWithdraw()
            return
        }
        if (!eventPosted) {
            eventPosted = true
            EventBus.getDefault().post(ShowPopEvent(true))
            return
        }
        // The result arrives through sevenDaySignIn. If sign_pop_switch is not true, the flow goes
        // straight on to auto-open.
        if (!signPopShown && homeBean?.sign_pop_switch == true) {
            signPopShown = true
            mViewModel.requestSignPop()
            return
        }
        // 自动跳转刷剧（新用户且有剧）
        val jujiId = AppData.config?.userData?.juji_id ?: 0L
        // Only a new user with a drama id above 0 who has not been auto-opened before. The
        // persisted key keeps this to one time across launches.
        if (!autoSkipRequested && new == 1 && jujiId > 0 && !SpHelper.getBoolean("KEY_IS_AUTO_SKIPPED_DRAMA", false)) {
            autoSkipRequested = true
            // The flag is already set, so a failed request only logs and is not retried by this
            // instance.
            DPSdk.factory().requestDrama(
                listOf(jujiId),
                object : IDPWidgetFactory.DramaCallback {
                    override fun onError(code: Int, msg: String?) {
                        LogUtils.debugInfo("获取刷剧数据失败！")
                    }

                    override fun onSuccess(dramas: List<DPDrama>?, extra: MutableMap<String, Any>?) {
                        // The callback can arrive after the fragment is gone, so it checks before
                        // touching the UI or storage.
                        if (isFragmentDestroy()) {
                            return
                        }
                        SpHelper.putBoolean("KEY_IS_AUTO_SKIPPED_DRAMA", true)
                        // Only the first returned drama opens; runCatching swallows any exception
                        // thrown while opening it.
                        dramas?.firstOrNull()?.let { drama ->
                            runCatching { openDramaDetail(drama) }
                        }
                    }
                })
        }
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        // ① 最近播放
        mViewModel.historyList.observe(viewLifecycleOwner) {
            // Only an empty list hides the history group; any other list shows it and fills the
            // history view.
            if (it?.isEmpty() == true) lastWatchGroup?.gone() else lastWatchGroup?.visible()
            it?.toMutableList()?.let { list -> lastWatchView?.setList(list) }
        }

        // ② 分页
        mViewModel.dramaPage.observe(viewLifecycleOwner) { state ->
            if (state?.isSuccess() == true) {
                // A refresh replaces the whole list; a load-more appends and locks the footer when
                // the server reports no further pages.
                if (state.isRefresh()) {
                    dramaAdapter.setList(state.list())
                    mDatabind.refreshLayout.finishRefresh()
                } else {
                    if (!state.hasMore()) {
                        mDatabind.refreshLayout.setNoMoreData(true)
                    }
                    dramaAdapter.addData(state.list())
                }
            } else if (state?.isRefresh() == true) {
                // A failed refresh stops the header spinner in its failed state; a failed
                // load-more only gets the finishLoadMore call below.
                mDatabind.refreshLayout.finishRefresh(false)
            }
            // Runs for every page state, failures included, so the load-more spinner always stops.
            mDatabind.refreshLayout.finishLoadMore()
        }

        // ③ SDK 初始化
        mViewModel.sdkInitResult.observe(viewLifecycleOwner) { success ->
            if (!success) {
                ToastUtils.show("sdk初始化失败了")
            }
        }
        // ④ homeData
        mViewModel.homeData.observe(viewLifecycleOwner) { homeBean ->
            if (isFragmentDestroy()) {
                return@observe
            }
            homeBean?.let {
                this.homeBean = it
                // Gold is shown with two decimals plus its unit, e.g. gold 1.5 with unit 元 shows
                // "1.50元"; a null gold shows "0.00".
                mDatabind.tvGold.text =
                    "${String.format("%.2f", it.gold ?: 0.0)}${it.gold_dan_wei}"
                mDatabind.tvYbGold.text = "${it.ybgold}${it.ybgold_dan_wei}"
                mDatabind.ivSignIcon.visibility =
                    if (it.sign_icon_switch == true) View.VISIBLE else View.GONE
                mDatabind.tvSignMoney.text = "${it.sign_total_money}元"
                Log.e("SplashView", "isSplashShow:" + AppState.instance.isSplashShow())
                // While the splash is showing, the flow waits for onHomeEvent instead of starting
                // here.
                if (!AppState.instance.isSplashShow() && !homeFlowStarted) {
                    homeFlowStarted = true
                    runStartupStep(1)
                }
            }
        }
        // ⑤ rta提现弹窗判定结果
        mViewModel.rtaTarget.observe(viewLifecycleOwner) { target ->
            if (isFragmentDestroy()) {
                return@observe
            }
            // The dialog needs both the server result and the config flag. Success opens the
            // success dialog, whose dismissal continues the flow; exiting continues it directly.
            if (target?.is_rta_target == true && AppData.config?.isIs_rta_target == true) {
                // 弹窗
                TargetWithdrawDialog.show(
                    mActivity,
                    onSuccess = {
                        WithdrawSuccessDialog.show(
                            mActivity,
                            it,
                            4,
                            0,
                            onDismiss = {
                                runStartupStep(12)
                            })
                    },
                    onExit = {
                        runStartupStep(13)

                    }
                )
                return@observe
            }
            runStartupStep(9)
        }
        // ⑥七日签
        mViewModel.sevenDaySignIn.observe(viewLifecycleOwner) { sevenDaySignIn ->
            if (isFragmentDestroy()) {
                return@observe
            }
            // A result opens the sign-in popup; a null result only marks sign-in as pending and
            // does not advance the flow.
            if (sevenDaySignIn != null) {
                showSignIn(sevenDaySignIn)
            } else {
                signInPending = true
            }
        }
        // ⑦ 全局状态：0、1 展示激励广告，3、4 继续流程
        AppKT.sharedVm().sdkInitResult.observeInActivity(mActivity) {
            // Observed against the activity, not the view lifecycle. States 0 and 1 show the drama
            // reward ad; 3 and 4 continue the flow; other values do nothing.
            if (!isFragmentDestroy()) {
                when (it) {
                    0, 1 -> showRewardAd(AdTypes.DRAMA)
                    3, 4 -> runStartupStep(6)
                }
            }
        }
        // ⑧ 新人红包
        mViewModel.newUserRedPacket.observe(viewLifecycleOwner) { entity ->
            if (!isFragmentDestroy() && entity != null) {
                // Persists that the new-user red packet has been received before the animation
                // starts.
                SpHelper.putBoolean("KEY_NEW_USER_RED", true)
                mDatabind.addMoneyAnim.run {
                    tvAddGold.text = "+${entity.hongbao_gold}"
                    tvAddYb.text = "+0"
                }
                showRedPacketAnim(entity.hongbao_gold)
                ToastUtils.show("恭喜获得剧集免费观看资格")
            } else if (!isFragmentDestroy()) {
                // Without a red packet the flow continues; with one it continues from
                // onRedAnimEnd.
                runStartupStep(3)
            }
        }
    }

    private lateinit var gridLm: GridLayoutManager

    /**
     * The headerView null check keeps this to one insert. Inflating against rvDrama with
     * attachToRoot false gives the header the RecyclerView's layout params without attaching it.
     */
    private fun addLastWatchHeader() {
        if (headerView == null) {
            val inflater = LayoutInflater.from(context)
            headerView = inflater.inflate(
                R.layout.layout_dpdrama_header,
                mDatabind.rvDrama, false
            )

            lastWatchGroup =
                headerView!!.findViewById(R.id.layoutLastWatch)
            lastWatchView = headerView!!.findViewById(R.id.rlLastWatch)
            lastWatchView?.setOnDpdrameItemPlayListener(object :
                DramaHistoryRecycerView.OnPlayListener {
                override fun onPlay(item: DPDrama, index: Int) {
                    openDramaDetail(item)
                }
            })
            headerView!!.findViewById<View>(R.id.tvMore)
                .setOnClickListener { openHistory(it) }
            dramaAdapter.addHeaderView(headerView!!)
        }
    }

    /**
     * Launched through historyLauncher, so coming back from history also counts toward the return
     * dialog.
     */
    private fun openHistory(view: View) {
        BaseReplaceFragmentActivity.start(
            DPDramaHistoryFragment(),
            mActivity,
            bundleOf(),
            historyLauncher
        )
    }

    private fun showRewardAd(type: Int) {
        if (isFragmentDestroy()) {
            return
        }
        val presenter = BestInterFullRewardAdPresenter.getInstance(mActivity)
        // 16000 is the same type onDpRewardEvent checks, so the reward from this ad is handled
        // there.
        val request = RewardAdRequest(mActivity, 16000)
        request.setParams(type, "", "")
        request.setCallback(object : RewardAdCallback {
            override fun onProgress(progress: Float, msg: String) {}
            override fun onError(msg: String) {
                // Only errors continue the flow; success continues through the reward event and
                // the view model.
                if (type == AdTypes.DRAMA) {
                    runStartupStep(7)
                }
            }
        })
        presenter.show(mActivity, request.build(), RewardAdListener(request))
    }

    /**
     * One-time flags for the startup flow and its stages; together with goHomeChecked they decide
     * which stage runStartupStep runs next.
     */
    private var homeFlowStarted = false

    private var eventPosted = false

    private var rtaWithdrawChecked = false

    private var goHomeChecked = false


    private fun showSignIn(sevenDaySignIn: NewerSevenSignInBean) {
        signInHelper?.show(
            mActivity,
            this,
            sevenDaySignIn,
            true
        ) {
            // Callback code 1 hides the sign-in group; 3 marks sign-in pending and continues the
            // flow; other codes do nothing.
            when (it) {
                1 ->
                    view?.findViewById<View>(R.id.gp_sign_in)
                        ?.gone()

                3 -> {
                    signInPending = true
                    runStartupStep(2)
                }
            }
        }
    }

    /**
     * Times the red packet animation. Red-end fires at 1600 ms, one coin step every 200 ms, and
     * the content hides once the coins finish. For a count of 3, coins post at 0, 200 and 400 ms,
     * playTime becomes 600, ads clear at 900 ms, and the final step at 1600 ms refreshes home and
     * pulses the red packet icon.
     */
    private fun showRedPacketAnim(goldStr: String) {
        mDatabind.addMoneyAnim.run {
            addAnimLay.visible()
            addAnimContentLay.visible()
            animRedLay.visible()
            animYbLay.gone()
            animRedLay.postDelayed({
                onRedAnimEnd()
            }, 1600)
            // toInt throws NumberFormatException if the gold string is not a whole number.
            val rewardGold = DramaRewardCount.count(goldStr.toInt())
            var playTime = 0L
            repeat(rewardGold) {
                addAnimLay.postDelayed({
                    updateCoinAnim(this, 1f)
                }, playTime)
                playTime += 200
            }
            // The destroyed check is needed because this runs later on the UI thread and may
            // outlive the fragment.
            ThreadUtils.runOnUiThreadDelayed(object : DelayedTask() {
                override fun run() {
                    if (!isFragmentDestroy()) {
                        addAnimContentLay.gone()
                    }
                }

            }, playTime)
            // 1 * 1000 * 0.9 gives 900 ms, independent of the coin count.
            ThreadUtils.runOnUiThreadDelayed(object : DelayedTask() {
                override fun run() {
                    AdCleaner.getInstance().clear()
                }
            }, (1 * 1000 * 0.9).toLong())
            ThreadUtils.runOnUiThreadDelayed(object : DelayedTask() {
                override fun run() {
                    if (isFragmentDestroy()) {
                        return
                    }
                    addAnimContentLay.gone()
                    mViewModel.refreshHome()
                    playScaleAnimation(mDatabind.ivRedPacket)
                }
            }, playTime + 1 * 1000L)
        }
    }

    /**
     * Does nothing once the fragment is destroyed; otherwise hands the coin view, gold text,
     * yuanbao target and progress to CoinAnimHelper.
     */
    private fun updateCoinAnim(
        animBinding: AddMoneyAnimBinding,
        progress: Float
    ) {
        if (isFragmentDestroy()) {
            return
        }
        CoinAnimHelper.update(
            animBinding.ivCoin, mDatabind.tvGold, mActivity, mDatabind.ivYbTarget, progress
        )
    }

    private var clickScaleAnimation: ScaleAnimation? = null
    /**
     * Scales the view from its center to 110% in 200 ms, played once. The animation object is
     * built once and reused on every call.
     */
    private fun playScaleAnimation(view: View?) {
        if (isFragmentDestroy() || view == null) {
            return
        }
        if (clickScaleAnimation == null) {
            clickScaleAnimation = ScaleAnimation(
                1f, 1 + 0.1f, 1f, 1 + 0.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
        }
        clickScaleAnimation?.run {
            repeatCount = 0
            duration = 200
        }
        view.startAnimation(clickScaleAnimation)
    }

    /**
     * Continues the startup flow after the red packet display, unless the fragment is gone.
     */
    private fun onRedAnimEnd() {
        if (isFragmentDestroy()) {
            return
        }
        runStartupStep(4)
    }

    /**
     * The return-dialog frequency last seen, read from storage, so a change in the server value
     * can be spotted across launches.
     */
    private var backFrequency = SpHelper.getInt("KEY_BACK_FROM_DRAMA_DETAIL_FREQUENCY", 0)

    private var historyLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Called from initView. registerForActivityResult has to be called before the fragment is
     * started.
     */
    private fun registerResultLauncher() {
        historyLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Counts returns from the history and detail screens. With frequency 3, the first
                // two returns store 1 and 2, and the third shows dialog 10010 and stores 0.
                // Without home data the frequency is 1, so every return shows it.
                var currentFrequency = SpHelper.getInt("KEY_BACK_FROM_DRAMA_DETAIL_COUNT", 0)
                val paramFrequency = homeBean?.frequency_back_drama_play ?: 1
                //频次变了，从零开始计数
                if (paramFrequency != backFrequency) {
                    // A changed frequency restarts the count from zero and stores the new value.
                    backFrequency = paramFrequency
                    SpHelper.putInt("KEY_BACK_FROM_DRAMA_DETAIL_FREQUENCY", paramFrequency)
                    currentFrequency = 0
                }
                //增加记数
                currentFrequency++
                //是否需要弹窗
                if (currentFrequency == paramFrequency) {
                    DialogHelper.showFlowDialog(mActivity, 10010)
                    currentFrequency = 0
                }
                //保持记数
                SpHelper.putInt("KEY_BACK_FROM_DRAMA_DETAIL_COUNT", currentFrequency)
            }
    }


    /**
     * The drama goes over as JSON under key_drama, and the launcher makes the return from the
     * detail screen count toward the periodic dialog.
     */
    private fun openDramaDetail(drama: DPDrama) {
        BaseReplaceFragmentActivity.start(
            DPDramaDetailFragment(),
            mActivity,
            bundleOf("key_drama" to GsonUtils.toJson(drama)),
            historyLauncher
        )
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        Log.d("TAG+++", "lazyLoadData() called")
    }

    /**
     * Loads the first page once the SDK reports ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDPInitEvent(event: DPInitEvent) {
        if (event.isReady()) {
            refreshDramaData()
        }
    }

    /**
     * 刷剧激励广告奖励回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDpRewardEvent(event: RewardEvent?) {
        if (isFragmentDestroy()) {
            return
        }
        // Only a reward of type 16000 for the drama ad type counts, which matches the request
        // built in showRewardAd. MAIN_ORDERED queues delivery on the main thread even when the
        // event is posted from there.
        if (event != null && event.type == 16000 && event.adType() == AdTypes.DRAMA) {
            mViewModel.onRewardGranted()
        }
    }

    /**
     * Marks the refresh flag before loading, so the page result is handled as a refresh that
     * replaces the list.
     */
    private fun refreshDramaData() {
        mViewModel.setRefreshing(true)
        mViewModel.loadFirstPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters in onDestroy rather than onDestroyView, so events keep arriving while the
        // view is torn down; handlers check isFragmentDestroy where it matters.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Closes the page-view span that onResume opens.
        Analytics.getInstance().onPageEnd(null, "shuajupage_view")
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().onEvent(AppState.instance, "shuajupage_show")
        Analytics.getInstance().onPageStart(null, "shuajupage_view")
        // Each resume reloads the home figures and the first page without setting the refreshing
        // flag.
        mViewModel.refreshHome()
        mViewModel.loadFirstPage()
    }

    /**
     * Pull-to-refresh: sets the refresh flag, then reloads page one.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mViewModel.setRefreshing(true)
        mViewModel.loadFirstPage()
    }

    /**
     * Publishes a home state together with the current time to the app-wide view model.
     */
    fun publishHomeState(state: Int) {
        appVm().homeState.value = state
        appVm().homeTime.value = TimeHelper.now()
    }

    /**
     * Fetches the next page; the dramaPage observer appends it and stops the footer spinner.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mViewModel.loadDramaList()
    }

    /**
     * Opens the configured customer-service URL in the in-app web view.
     */
    fun openCustomerService() {
        WebViewActivity.start(mActivity, AppData.config?.kf_url, "人工客服", true)
    }

}
