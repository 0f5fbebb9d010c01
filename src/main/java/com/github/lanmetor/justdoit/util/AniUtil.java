/*
 * Wraps Android animation APIs for progress callbacks, background colour fades and showing or
 * hiding a floating button. animate drives a ValueAnimator from 0 to 1 and forwards its start,
 * each frame's progress and its end to a ProgressListener. animateColor runs the same 0-to-1
 * animator and turns each frame's progress into a blended colour for the target's background.
 * dropDownFloatingBtn disables the view and plays a drop animation that is held at its last frame.
 * popupUpFloatingBtn makes the view visible when its animation starts and re-enables it when it
 * ends, so calling the two in turn toggles the button's enabled state. None of the methods return
 * their animator, so a caller has no handle to cancel one.
 */
package com.github.lanmetor.justdoit.util;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.github.lanmetor.justdoit.R;

public class AniUtil {

    /**
     * Progress runs from 0 to 1 over duration milliseconds with the animator's default
     * interpolator. listener must be non-null, because every callback dereferences it.
     */
    public static void animate(int duration,final ProgressListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                listener.onGoing(progress);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel is passed on through onEnd as well, so the listener sees no separate
                // cancel event.
                listener.onEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // With the animator's default repeat count of zero this callback does not fire
                // here.
                listener.onStart();
            }
        });
        valueAnimator.start();
    }

    public static void animateColor(final int startColor, final int endColor, int duration, final View target){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // One evaluator is created per animation and reused on every frame.
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Blends startColor and endColor by progress, so progress 0 gives startColor and 1
                // gives endColor.
                int curColor = ((Integer)argbEvaluator.evaluate(progress,startColor,endColor)).intValue();
                target.setBackgroundColor(curColor);
            }
        });
        valueAnimator.start();
    }

    public static void dropDownFloatingBtn(final View target) {
        // The view is disabled before it moves, so taps during and after the drop are ignored
        // until popupUpFloatingBtn re-enables it.
        target.setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(target.getContext(), R.anim.drop_to_bottom);
        animation.setDuration(300);
        // fillAfter keeps the view drawn at the animation's end position. The view's visibility is
        // not changed; only its enabled flag is.
        animation.setFillAfter(true);
        target.startAnimation(animation);
    }

    public static void popupUpFloatingBtn(final View target) {
        Animation animation = AnimationUtils.loadAnimation(target.getContext(), R.anim.popup_from_bottom);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set on the first frame, so a view that was hidden is drawn as it
                // rises.
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is re-enabled only at the end, so taps during the rise are ignored.
                target.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(animation);
    }

    /**
     * Callbacks for animate. onGoing receives the progress, from 0 to 1.
     */
    public interface ProgressListener {
        void onStart();

        void onEnd();

        void onGoing(float progress);
    }


}
