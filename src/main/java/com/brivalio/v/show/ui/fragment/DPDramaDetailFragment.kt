/*
 * Plays one drama episode by episode, with a reward widget alongside. The drama arrives as JSON
 * under "key_drama". Server unlock info decides which episodes may play, and a locked episode
 * opens DramaUnlockDialog, whose result widens the unlocked set before playback is retried. Play
 * and pause drive the reward view's status codes, and the lifecycle callbacks pause playback and
 * release the view.
 */
package com.brivalio.v.show.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.brivalio.reward.show.ui.view.DpRewardDramaView
import com.brivalio.v.server.Server
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.dialog.DramaUnlockDialog
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPDramaPlayer
import com.bytedance.sdk.dp.DPSdk
import com.jingling.common.bean.DramaUnlockInfo
import unnamed.RewardCallback
import unnamed.ToastUtils

class DPDramaDetailFragment : Fragment(R.layout.fragment_dpdrama_detail), RewardCallback {
    /**
     * These lateinit fields are set in onViewCreated and must not be read before it.
     */
    private lateinit var drama: DPDrama
    private lateinit var player: DPDramaPlayer
    private lateinit var btnPlay: Button
    private lateinit var unlock: DramaUnlockInfo
    private var rewardView: DpRewardDramaView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was started without arguments.
        drama = GsonUtils.fromJson(requireArguments().getString("key_drama"), DPDrama::class.java)
        view.findViewById<TextView>(R.id.tvTitle).text = drama.title
        player = DPSdk.factory().createDramaPlayer(requireContext(), drama)
        view.findViewById<ViewGroup>(R.id.playerContainer).addView(player)
        // jiShu is the mutable set of unlocked episode numbers and grows as episodes are unlocked.
        unlock = Server.unlockInfo(drama.id)
        rewardView = DpRewardDramaView(requireActivity(), this).apply { initData(Server.homePage()) }
        btnPlay = view.findViewById(R.id.btnPlay)
        // Resuming goes through play, so the unlock check runs again.
        btnPlay.setOnClickListener { if (player.playing) pause() else play(player.index) }
        // Wraps around: with 10 episodes in total, 10 % 10 + 1 gives 1, and episode 3 leads to 4.
        view.findViewById<View>(R.id.btnNext).setOnClickListener { play(player.index % drama.total + 1) }
        play(drama.index)
    }

    private fun play(index: Int) {
        // For a locked episode, playback stops and the dialog gets a copy of the drama set to the
        // requested index.
        if (index !in unlock.jiShu) {
            pause()
            DramaUnlockDialog.show(requireActivity(), drama.copy(index = index), unlock.jiShu, unlock.unlockCount, unlock.unlockCountDes, unlock.tip) {
                // Newly unlocked episodes are merged in and play runs again; if the episode is
                // still locked, the dialog reappears.
                unlock.jiShu.addAll(it.jiShu.orEmpty())
                play(index)
            }
            return
        }
        player.play(index)
        btnPlay.text = "暂停"
        // Status 1 means playing and 0 means paused, as read by DpRewardDramaView.
        rewardView?.setDpStatus(1)
    }

    private fun pause() {
        player.pause()
        btnPlay.text = "播放"
        rewardView?.setDpStatus(0)
    }

    /**
     * A finished circle sends 4 and then 1, in that order.
     */
    override fun onCircleFinished() {
        rewardView?.setDpStatus(4)
        rewardView?.setDpStatus(1)
    }

    override fun onClaimReward() {
        ToastUtils.show("领取成功 +${Server.claimCircleReward()}金币")
        // -1 is sent after claiming, and 1 follows only if the player is still playing.
        rewardView?.setDpStatus(-1)
        if (player.playing) rewardView?.setDpStatus(1)
    }

    override fun onResume() {
        super.onResume()
        rewardView?.resume(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the fragment leaves the foreground.
        if (player.playing) pause()
        rewardView?.hideView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rewardView?.destroy()
        // Cleared so that later callbacks reach no destroyed view.
        rewardView = null
    }
}
