// Stand-in for the reward-ad presenter (ad SDK, not rebuilt here): the ad "plays" and rewards at once.
package com.jingling.ad.msdk.presenter

import android.app.Activity
import unnamed.RewardAdListener
import unnamed.RewardAdRequest

object BestInterFullRewardAdPresenter {
    fun getInstance(activity: Activity) = this

    fun show(activity: Activity, request: RewardAdRequest, listener: RewardAdListener) {
        if (activity.isFinishing || activity.isDestroyed) listener.onError("activity gone") else listener.onReward()
    }
}
