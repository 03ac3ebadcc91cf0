/*
 * Runs a draggable floating reward widget: a layout is inflated, added to the activity's
 * WindowManager, and a countdown timer fills a circular progress bar once per circle. Callers
 * drive it through setDpStatus, whose codes lead to pause, start, circle completion or reset,
 * after initData has supplied the circle duration, the target count and the current count. A
 * circle below the target is reported through onCircleFinished; reaching the target shows the end
 * state and may arm a five-second auto-claim. Clicks go through an AspectJ around advice into
 * handleClickAdvice, and hideView, resume and destroy detach, reattach and tear down the window
 * view.
 */
package com.brivalio.reward.show.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.hjq.shape.view.ShapeTextView;
import com.jingling.common.bean.HomePageBean;
import com.jingling.common.widget.CustomCircleProgressBar;
import com.brivalio.v.show.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import unnamed.LoginUtils;
import unnamed.ToastUtils;
import unnamed.ThreadUtils;
import unnamed.DelayedTask;
import unnamed.LogUtils2;
import unnamed.RewardCallback;
import unnamed.ScreenUtils;
import unnamed.AspectDispatcher;

public class DpRewardDramaView implements View.OnClickListener {

    /**
     * Replaced by resume; timer and animation callbacks check it through isActivityGone before
     * touching views.
     */
    private Activity activity;

    private RewardCallback callback;

    private View contentView;
    private View rootView;

    private ImageView redPacketImg;
    private ImageView animationView;

    private CustomCircleProgressBar progressBar;

    private TextView progressNumText;
    private TextView tipsText;
    private ShapeTextView endProgressView;
    private TextView addGoldText;

    private com.airbnb.lottie.u11c2 lottieView;

    private Animation tipsAnim = null;

    //-1重置圈数，0暂停转圈，1开始转圈，2/3完成一圈，4重置视图
    private int status;

    private int currentCircle;//当前圈数
    /**
     * Seconds per circle; remainingMillis is refilled to zqjTime * 1000 by initData and resetView.
     */
    private int zqjTime;
    /**
     * Number of circles needed before the reward can be claimed; advanceCircle caps currentCircle
     * at this value.
     */
    private int zqjNum;
    private long remainingMillis;//单圈剩余毫秒数

    private ObjectAnimator circleAnimator;
    private ObjectAnimator addGoldAnimator;

    private OrientationEventListener orientationListener;

    /**
     * Set while progressTimer runs, so a repeated start does not create a second timer;
     * cancelProgressTimer clears it.
     */
    private boolean progressRunning;
    private CountDownTimer progressTimer;

    private CountDownTimer delayTimer;
    /**
     * The same kind of guard for the auto-claim timer, cleared by cancelAutoClaimTimer.
     */
    private boolean countingDown;
    /**
     * Non-null only while rootView is attached; showWindow uses it to avoid adding the view twice.
     */
    private WindowManager mWindowManager;

    private int screenWidth;//屏幕宽度
    private int rewardSwitch;//自动领取开关
    private float lastRawX;
    private float lastRawY;
    /**
     * Window offsets left by the last drag; when positive, showWindow reuses them so a reattached
     * view comes back where it was.
     */
    private int lastX;
    private int lastY;
    /**
     * Shared by showWindow and the touch listener, which edits x and y in place before calling
     * updateViewLayout.
     */
    private WindowManager.LayoutParams windowParams;
    private float downRawX;
    private float downRawY;

    /**
     * Inflates and attaches the widget at once; the counts and the duration stay zero until
     * initData is called.
     */
    public DpRewardDramaView(Activity activity, RewardCallback callback) {
        this.activity = activity;
        this.callback = callback;
        initView();
    }


    /**
     * Starts a one-shot five-second timer that claims the reward when it finishes; it does nothing
     * while one is pending or when rewardSwitch is 0, and it ignores ticks.
     */
    private void startAutoClaimTimer() {
        if (countingDown||rewardSwitch==0) return;
        cancelAutoClaimTimer();
        countingDown = true;
        delayTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millis) {
            }

            @Override
            public void onFinish() {
                if(isActivityGone())return;
                // Clearing countingDown before the claim lets a later completion arm the timer
                // again.
                cancelAutoClaimTimer();
                if (callback != null) {
                    callback.onClaimReward();
                }
            }
        };
        delayTimer.start();
    }

    /**
     * Replaces contentView's animation with the scale animation from resources; setDpStatus
     * cancels it on -1 or 4.
     */
    private void startScaleAnimation() {
        tipsAnim = AnimationUtils.loadAnimation(contentView.getContext(), R.anim.btn_scale_anim);
        contentView.setAnimation(tipsAnim);
        tipsAnim.start();
    }

    //自动领取
    private void cancelAutoClaimTimer() {
        countingDown = false;
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    private void setCircleProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgressNormal(progress);
        }
    }

    /**
     * 暂停转圈计时器和自动领取计时器
     */
    private void pauseCircleProgress() {
        LogUtils2.debug("DpRewardDramaView", "---pauseCircleProgress---");
        cancelProgressTimer();
        cancelAutoClaimTimer();
    }

    private void startCircleProgress() {
        LogUtils2.debug("DpRewardDramaView", "---startCircleProgress---");
        // When the final circle's time is already used up, the completion status is requested
        // instead of running a timer.
        if (remainingMillis <= 0 && currentCircle == zqjNum) {
            setDpStatus(2);
            return;
        }
        runCircleProgressTimer();
    }

    /**
     * Counts remainingMillis down in 100 ms ticks and stores the remaining time on each tick, so a
     * pause keeps it and the next start resumes from there.
     */
    private void runCircleProgressTimer() {
        if (progressRunning) {
            return;
        }
        cancelProgressTimer();
        progressRunning = true;
        progressTimer = new CountDownTimer(remainingMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isActivityGone())return;
                remainingMillis = millisUntilFinished;
                // Progress is the elapsed share of one full circle: with zqjTime 30 and 12000 ms
                // left, (30000 - 12000) / 30000 * 100 gives 60.
                int progress = (int) ((zqjTime * 1000F - millisUntilFinished) / (zqjTime * 1000F) * 100F);
                setCircleProgress(progress);
            }

            @Override
            public void onFinish() {
                if(isActivityGone())return;
                remainingMillis = 0;
                cancelProgressTimer();
                // Resetting status first keeps setDpStatus(2) from being dropped as a repeat of
                // the current status.
                status = -1;
                setDpStatus(2);
            }
        };
        progressTimer.start();
    }

    /**
     * Detaches the view if it is attached and drops rootView, so any later showWindow returns
     * early.
     */
    private void removeRootView() {
        if (mWindowManager != null && rootView != null) {
            mWindowManager.removeViewImmediate(rootView);
            mWindowManager = null;
        }
        rootView = null;
    }

    private void cancelProgressTimer() {
        progressRunning = false;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void advanceCircle() {
        // Increment, then cap: with zqjNum 3 and currentCircle 2 the count becomes 3; with zqjNum
        // 0 it stays 0, which also takes the final-circle path.
        currentCircle = Math.min(++currentCircle, zqjNum);
        if (progressNumText != null) {
            if (zqjNum <= 0) {
                progressNumText.setVisibility(View.GONE);
            }
            progressNumText.setText(currentCircle + "/" + zqjNum);
        }
        // Final circle: fills the bar, swaps the counter for the end label, shows the tips text
        // for three seconds, then hides it and starts the scale animation, and arms auto-claim.
        if (currentCircle == zqjNum) {
            setCircleProgress(100);
            if (progressNumText != null) {
                progressNumText.setVisibility(View.GONE);
            }
            if (endProgressView != null) {
                endProgressView.setVisibility(View.VISIBLE);
            }
            if (tipsText != null) {
                tipsText.setVisibility(View.VISIBLE);
                ThreadUtils.postDelayed(new DelayedTask() {
                    @Override
                    public void run() {
                        if(isActivityGone())return;
                        startScaleAnimation();
                        if (tipsText != null) {
                            tipsText.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }
            startAutoClaimTimer();
        } else {
            // Below the target only the callback is told; remainingMillis stays 0 until resetView
            // or initData refills it.
            if (callback != null) {
                callback.onCircleFinished();
            }
        }

    }

    /**
     * Stops both timers, empties the bar and refills remainingMillis to one full circle, while
     * leaving currentCircle as it is.
     */
    private void resetView() {
        LogUtils2.debug("DpRewardDramaView", "---resetView---");
        pauseCircleProgress();
        setCircleProgress(0);
        remainingMillis = zqjTime * 1000;
        if (progressNumText != null) {
            progressNumText.setVisibility(View.GONE);
            progressNumText.setText(currentCircle + "/" + zqjNum);
        }
        if (redPacketImg != null) {
            redPacketImg.setVisibility(View.VISIBLE);
        }
        if (lottieView != null) {
            lottieView.ಥ();
        }
        if (animationView != null) {
            animationView.setVisibility(View.GONE);
        }
        if (tipsText != null) {
            tipsText.setVisibility(View.GONE);
        }
    }
    private void initView() {
        // With a null activity nothing is inflated, and every view field stays null.
        if (activity == null) {
            return;
        }
        // Inflated without a parent because the view is added directly to the WindowManager.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_dp_reward_drama, null);
        contentView = rootView.findViewById(R.id.contentLay);
        redPacketImg = rootView.findViewById(R.id.red_packet_img);
        animationView = rootView.findViewById(R.id.animation_view);
        progressBar = rootView.findViewById(R.id.progressbar);
        progressNumText = rootView.findViewById(R.id.progressNumTv);
        tipsText = rootView.findViewById(R.id.tipsTextTv);
        endProgressView = rootView.findViewById(R.id.endProgressTv);
        addGoldText = rootView.findViewById(R.id.addGoldAnimXTv);
        tipsText.setText(Html.fromHtml(activity.getString(R.string.home_reward_tips), Html.FROM_HTML_MODE_COMPACT));
        // Starting at -1 means a first setDpStatus(-1) is ignored as a repeat, while any other
        // code is applied.
        status = -1;
        initAddGoldAnimator();
        showWindow(false);

    }

    /**
     * Builds a 600 ms linear slide of addGoldText from 0 to 80 px downward; the text is shown at
     * start and made invisible, but still laid out, at the end.
     */
    private void initAddGoldAnimator() {
        if (addGoldAnimator == null) {
            addGoldAnimator = ObjectAnimator.ofFloat(addGoldText, "translationY", 0, 80);
            addGoldAnimator.setDuration(600);
            addGoldAnimator.setInterpolator(new LinearInterpolator());
        }
        addGoldAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(isActivityGone())return;
                if (addGoldText != null) {
                    addGoldText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(isActivityGone())return;
                if (addGoldText != null) {
                    addGoldText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showWindow(boolean reward) {
        // Returns early when the view is already attached, or after destroy has dropped rootView.
        if (mWindowManager != null || rootView == null) return;
        screenWidth = ScreenUtils.getScreenWidth(activity);

        windowParams = new WindowManager.LayoutParams();
        if (activity instanceof Activity) {
            mWindowManager = activity.getWindowManager();
            windowParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;

        } else {
            mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
                windowParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0
                windowParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4
                windowParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            } else {
                windowParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            }
        }
        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so the floating view takes no key input away from the activity window.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // With RIGHT | TOP gravity, x counts from the right edge; the default places the view
        // screenWidth / 30 from the right and at half the screen height.
        windowParams.gravity = Gravity.RIGHT | Gravity.TOP;
        windowParams.x = lastX > 0 ? lastX : (screenWidth / 30);
        windowParams.y = lastY > 0 ? lastY : (ScreenUtils.getScreenHeight(activity) / 2);
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Measuring with unspecified size makes getMeasuredWidth and getMeasuredHeight available
        // to the drag math before the first layout.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A failed addView is only logged.
        try {
            Log.e("DpRewardDramaView", "initView addView mRootLay mContext = " + activity);
            mWindowManager.addView(rootView, windowParams);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DpRewardDramaView", "initView addView Exception  e = " + e.getMessage());
        }
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                float rawX = e.getRawX();
                float rawY = e.getRawY();
                // Centres the view under the finger: with screenWidth 1080, rawX 900 and a
                // measured width of 200, x = 1080 - 900 - 100 = 80 from the right; y is raised a
                // further 25 px.
                windowParams.x = screenWidth - (int) rawX - rootView.getMeasuredWidth() / 2;
                windowParams.y = (int) rawY - rootView.getMeasuredHeight() / 2 - 25;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastRawX = rawX;
                        lastRawY = rawY;
                        downRawX = rawX;
                        downRawY = rawY;
                        break;
                    }
                    // Only moves relocate the window, and they record lastX and lastY for the next
                    // showWindow.
                    case MotionEvent.ACTION_MOVE: {
                        lastRawX = rawX;
                        lastRawY = rawY;
                        mWindowManager.updateViewLayout(rootView, windowParams);
                        lastX = windowParams.x;
                        lastY = windowParams.y;
                        break;
                    }
                }
                // Returning false lets the view's own touch handling run, so taps still reach
                // onClick.
                return false;
            }

        });
        contentView.setOnClickListener(this);
        // Only resume passes true; it restarts the claim animation when the widget is already at a
        // completion status.
        if (reward && (status == 2
                || status == 3)) {
            startScaleAnimation();
        }
    }

    /**
     * True when the activity is missing, finishing or destroyed; callbacks use it to skip work on
     * views.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing() ||  activity.isDestroyed();
    }
    /**
     * Static description of onClick's execution, built in the static block and used to create the
     * join point for each click.
     */
    private static final JoinPoint.StaticPart onClickJoinPoint;

    @Override
    public void onClick(View v) {
        // The view, the clicked view and the join point go into a ClickAroundClosure for the
        // aspect; handleClickAdvice runs only if the advice proceeds, which calls the closure's
        // run.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this,v);
        AspectDispatcher.aspectOf().handleClick(new ClickAroundClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));

    }
    static final void handleClickAdvice(DpRewardDramaView t, View v, JoinPoint joinPoint) {
        // Does nothing unless LoginUtils.canProceed allows it.
        if (!LoginUtils.canProceed()) {
            return;
        }

        // Only status 2 with the target count reached claims the reward; the pending auto-claim is
        // cancelled first so the timer does not claim it a second time, and any other state shows
        // a toast with the required count.
        if (t.status == 2 && t.currentCircle == t.zqjNum) {
            if (t.callback != null) {
                t.cancelAutoClaimTimer();
                t.callback.onClaimReward();
            }
            return;
        }
        ToastUtils.showToast("转满" + t.zqjNum + "圈即可领取奖励哦～");
    }
    static {
        Factory factory = new Factory("DpRewardDramaView.java", DpRewardDramaView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivalio.reward.show.ui.view.DpRewardDramaView", "android.view.View", "v", "", "void"), 703);
    }
    public int getStatus() {
        return status;
    }


    /**
     * 初始化数据
     */
    public void initData(HomePageBean data) {
        // Loads duration, target count, current count and the auto-claim switch without touching
        // status, timers or views; data must not be null.
        LogUtils2.debug("DpRewardDramaView", "---initData---");
        zqjTime = data.getZqj_time();
        zqjNum = data.getZqj_num();
        currentCircle = data.getCircles_num();
        remainingMillis = zqjTime * 1000;
        rewardSwitch = data.getZj_kai_guan();
    }

    public void setDpStatus(int sta) {
        // Repeats are ignored, -1 and 4 first cancel the scale animation, and while status is 2,
        // requests to pause or start are dropped so the completed state holds.
        if (status == sta) {
            return;
        }
        if (sta == -1 || sta == 4) {
            if (tipsAnim != null) {
                tipsAnim.cancel();
                tipsAnim = null;
                contentView.setAnimation(null);
            }
        }
        if (status == 2) {
            if (sta == 0 || sta == 1) {
                return;
            }
        }
        LogUtils2.debug("DpRewardDramaView", "---setDpStatus---status==" + sta);
        status = sta;
        switch (sta) {
            case -1:
                // Only -1 zeroes the count; case 4 resets the view but keeps currentCircle.
                currentCircle = 0;
                resetView();
                break;
            case 0:
                pauseCircleProgress();
                break;
            case 1:
                startCircleProgress();
                break;
            case 2:
            case 3:
                advanceCircle();
                break;
            case 4:
                resetView();
                break;
        }

    }

    public void destroy() {
        // Stops listeners, the animator and both timers and detaches the view; because rootView is
        // dropped, a later resume cannot reattach it.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (circleAnimator != null) {
            circleAnimator.cancel();
            circleAnimator = null;
        }
        pauseCircleProgress();
        try {
            removeRootView();
            LogUtils2.info("DpRewardDramaView", "onDestroy removeView mRootLay ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 隐藏view
     */
    public void hideView() {
        try {
            Log.e("DpRewardDramaView", "hideView  mWindowManager = " + mWindowManager + " mRootView = " + rootView);
            // Detaches the view but keeps rootView and its children, so resume can add the same
            // view back at lastX and lastY.
            if (mWindowManager != null && rootView != null) {
                mWindowManager.removeViewImmediate(rootView);
                mWindowManager = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DpRewardDramaView", "hideView Exception = " + ex.getMessage());
        }

    }


    public void resume(FragmentActivity act) {
        try {
            // The new activity is adopted before reattaching, so the window manager, the screen
            // width and later isActivityGone checks all use it.
            this.activity = act;
            showWindow(true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
