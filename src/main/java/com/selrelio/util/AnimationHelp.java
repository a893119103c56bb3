/*
 * Wiggles a view on a schedule. The constructor builds a short rotation around the view's centre,
 * binds it to the view and starts a timer. Every 10 seconds the timer thread posts message 0 to
 * handler, which replays the animation on the handler's thread. Attaching the view to a window
 * starts the timer and detaching stops it; startTimer ignores repeat calls while a timer already
 * exists.
 */
package com.selrelio.util;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import java.util.Timer;
import java.util.TimerTask;

public class AnimationHelp {

    private Animation am;
    private SoundPool sp;//声明一个SoundPool
    private int soundId;//创建某个声音对应的音频ID
    private Timer timer;
    /**
     * Runs on the Timer thread and only sends a message, so the animation itself is never touched
     * from that thread.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Log.i("tag", "task...");
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
    };
    /**
     * Uses the looper of the thread that builds this object, which is where playAnimation runs.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    playAnimation();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 拉条动画
     * @param view
     */
    public AnimationHelp(View view, Context context) {

        LinearInterpolator lin = new LinearInterpolator();

        // Rotates 0 to +10 degrees around the view's centre. At 50 ms per pass with REVERSE and 10
        // repeats, that gives 11 alternating passes, about 550 ms in total.
        am = new RotateAnimation(0, +10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        am.setDuration(50);// 设置动画的过渡时间
        am.setRepeatMode(Animation.REVERSE);
        am.setRepeatCount(10);
        am.setInterpolator(lin);// 设置插入器
        am.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cancelling and resetting at the end lets the next startNow replay the animation
                // from the beginning.
                am.cancel();
                am.reset();
            }
        });
        view.setAnimation(am);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                startTimer();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopTimer();
            }
        });

        // Started here as well because the attach listener fires only on later attaches. The null
        // check in startTimer prevents a second timer if both paths run.
        startTimer();
    }

    private void startTimer() {
        if (timer != null) {
            return;
        }
        timer = new Timer();
        // A fresh wrapper is scheduled on each start because a TimerTask can be scheduled only
        // once, and the shared task must survive a stop and restart. The first tick comes after
        // 10000 ms, then one every 10000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                task.run();
            }
        }, 10000, 10000);//10秒后每隔10秒调用一次
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops any tick already queued before detach, so the view does not animate after the
        // timer is stopped.
        handler.removeMessages(0);
    }

    private void playAnimation() {
        Log.i("tag", "call play animation");
        // startNow sets the start time of the animation already bound to the view, so it plays on
        // the next draw.
        am.startNow();
    }
}
