/*
 * A list row whose last child slides left over the first child to show that child's buttons. On
 * each down it records the touch and the front layer's offset; once a move passes the touch slop
 * and is more horizontal than vertical it takes the gesture, tells the listener and drags the
 * front layer between minus the buttons' width and 0. On release it snaps open past halfway and
 * closed otherwise. The buttons layer is shown for the whole slide and hidden when a closing
 * animation ends.
 */
package com.github.lanmetor.justdoit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.github.lanmetor.justdoit.common.config.AnimationConfig;

/**
 * A list row of two layers: the first child holds the buttons, the last (first_show) lies on top
 * and slides left to show them, by openMenu or by a horizontal drag. The buttons are hidden while
 * the row is closed.
 */
public class SlideListItemWrapper extends FrameLayout {

    public interface ViewSlideListener {
        void onViewSliding(SlideListItemWrapper slideListItemWrapper);
    }

    /**
     * Told once per drag, when sliding starts.
     */
    private ViewSlideListener slideListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The front layer's offset at the down, so a drag on an open row continues from the open
     * position.
     */
    private float downTranslationX;
    /**
     * True from the moment a drag is recognised until up or cancel.
     */
    private boolean sliding;

    public SlideListItemWrapper(Context context) {
        this(context, null);
    }

    public SlideListItemWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled to the screen, so the drag distance needed is the same physical length on every
        // density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs at least one child; a row starts closed, so its buttons start hidden.
        getChildAt(0).setVisibility(INVISIBLE);
    }

    public void setSlideListener(ViewSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void openMenu() {
        // Opening moves the front layer left by the buttons layer's width: a 240 px layer gives
        // -240.
        slideTo(-getChildAt(0).getWidth());
    }

    public void closeMenu() {
        slideTo(0);
    }

    private View front() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * The buttons are shown before any move and hidden at the end only when the target is 0.
     */
    private void slideTo(final float translationX) {
        getChildAt(0).setVisibility(VISIBLE);
        front().animate().translationX(translationX).setDuration(AnimationConfig.SHORT).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getChildAt(0).setVisibility(translationX == 0 ? INVISIBLE : VISIBLE);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Taken at the down, so a move adds to where the layer was, not to 0.
            downTranslationX = front().getTranslationX();
            sliding = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startSlidingIfDragged(ev);
        }
        // True only once a horizontal drag is recognised, so taps and vertical scrolls still reach
        // the children and the parent.
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                startSlidingIfDragged(ev);
                if (sliding) {
                    // A row open at -240 dragged 100 px right gives -140; the clamp keeps it
                    // between -240 and 0.
                    float x = downTranslationX + ev.getX() - downX;
                    front().setTranslationX(Math.max(-getChildAt(0).getWidth(), Math.min(0, x)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // With 240 px buttons the halfway line is -120: a release at -130 opens, one
                    // at -100 closes.
                    if (front().getTranslationX() < -getChildAt(0).getWidth() / 2f) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                }
                break;
        }
        // Claiming every event keeps the rest of the gesture coming here once this view handles
        // it.
        return true;
    }

    private void startSlidingIfDragged(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Starts only once, on the first move past the slop that is wider than it is tall.
        if (!sliding && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            sliding = true;
            // Stops the parent, such as a scrolling list, from taking the gesture away mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (slideListener != null) {
                slideListener.onViewSliding(this);
            }
            // Stops a running snap so the drag and the animation do not both move the layer.
            front().animate().cancel();
            // Comes after the cancel, whose end callback can hide the buttons layer when a close
            // was running.
            getChildAt(0).setVisibility(VISIBLE);
        }
    }
}
