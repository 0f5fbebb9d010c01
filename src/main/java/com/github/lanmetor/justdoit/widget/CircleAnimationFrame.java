package com.github.lanmetor.justdoit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that shows its content inside a circle which grows from a point until it covers the frame
 * (expand) or shrinks back to it (collapse). The point is the frame's centre, or x, y given in
 * window coordinates (or in the frame's own when inWindow is false). A colour given to expand
 * fills the circle and gives way to the content as the circle opens, and covers it again as a
 * collapse without fading closes.
 */
public class CircleAnimationFrame extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

    public enum Gravity {
        Center
    }

    public interface CompleteListener {
        void onComplete();
    }

    private final ValueAnimator animator = new ValueAnimator();
    private final Path clipPath = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean centered = true;
    private boolean inWindow;
    private int x;
    private int y;
    private int color;
    private boolean fade;
    /**
     * 0 is a closed circle, 1 a fully open one, which draws the content unclipped.
     */
    private float progress = 1;

    public CircleAnimationFrame(Context context) {
        this(context, null);
    }

    public CircleAnimationFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.addUpdateListener(this);
    }

    public void expand(Gravity gravity, int duration) {
        centered = true;
        color = 0;
        run(false, 0, 1, duration, null);
    }

    public void expand(boolean inWindow, int x, int y, int duration, int color) {
        setCentre(inWindow, x, y);
        this.color = color;
        run(false, 0, 1, duration, null);
    }

    /**
     * fade makes the content fade out while the circle shrinks.
     */
    public void collapse(Gravity gravity, int duration, boolean fade, CompleteListener listener) {
        centered = true;
        run(fade, 1, 0, duration, listener);
    }

    public void collapse(boolean inWindow, int x, int y, int duration, boolean fade, CompleteListener listener) {
        setCentre(inWindow, x, y);
        run(fade, 1, 0, duration, listener);
    }

    private void setCentre(boolean inWindow, int x, int y) {
        centered = false;
        this.inWindow = inWindow;
        this.x = x;
        this.y = y;
    }

    private void run(boolean fade, float from, float to, int duration, final CompleteListener listener) {
        this.fade = fade;
        animator.removeAllListeners();
        animator.cancel();
        animator.setFloatValues(from, to);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onComplete();
                }
            });
        }
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (Float) animation.getAnimatedValue();
        setAlpha(fade ? progress : 1);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (progress >= 1) {
            super.dispatchDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (!centered) {
            int[] location = new int[2];
            if (inWindow) {
                getLocationInWindow(location);
            }
            cx = x - location[0];
            cy = y - location[1];
        }
        float maxRadius = (float) Math.hypot(Math.max(cx, getWidth() - cx), Math.max(cy, getHeight() - cy));
        clipPath.reset();
        clipPath.addCircle(cx, cy, maxRadius * progress, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        if (color != 0) {
            paint.setColor(color);
            paint.setAlpha((int) (Color.alpha(color) * (1 - progress)));
            canvas.drawPaint(paint);
        }
        canvas.restoreToCount(saveCount);
    }
}
