/*
 * Pages through its children by scrolling its content vertically in steps of its own height.
 * scrollToPage animates scrollY from where it is to the chosen page over 300 ms; while the
 * animation runs every child is visible, and when it ends every child but the current page is
 * hidden.
 */
package com.github.lanmetor.justdoit.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

public class ScrollPage extends LinearLayout implements ValueAnimator.AnimatorUpdateListener{

    private ValueAnimator valueAnimator;

    public ScrollPage(Context context) {
        this(context,null);
    }

    public ScrollPage(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ScrollPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Runs for every constructor, the four-argument one too.
    {
        valueAnimator=new ValueAnimator();
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(this);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (int i=0;i<getChildCount();i++){
                    getChildAt(i).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int currentShowChildIndex=getCurrentPageIndex();
                for (int i=0;i<getChildCount();i++){
                    if (currentShowChildIndex!=i){
                        getChildAt(i).setVisibility(View.INVISIBLE);
                    }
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

    public int getCurrentPageIndex(){
        // The +1 counts a scroll one pixel short of a page boundary as that page: with height 800,
        // scrollY 799 gives 800/800 = 1. A height of 0, before the first measure, gives page 0
        // instead of dividing by zero.
        return getMeasuredHeight()==0?0:(getScrollY()+1)/getMeasuredHeight();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        // Takes the full given size; scrollToPage treats page i as starting at i times this
        // measured height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
    }

    public void scrollToPage(int index){
        if (valueAnimator.isRunning()){
            // Cancelling lets a new target take over mid-scroll: cancel also runs the end
            // listener, hiding other pages, before start shows them all again and scrolls on from
            // the scrollY reached.
            valueAnimator.cancel();
        }
        valueAnimator.setIntValues(getScrollY(),getMeasuredHeight()*index);
        valueAnimator.start();

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        scrollTo(0, (Integer) animation.getAnimatedValue());
    }

}
