/*
 * Makes a ViewPager step through its pages on its own, with slowed page changes. play waits 3
 * seconds, then the posted action moves one page on every 3.5 seconds until the last page shows or
 * the pager is GONE, and then calls the listener given to play; cancel drops the pending step.
 */
package com.github.lanmetor.justdoit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class PlayViewPager extends ViewPager {

    private Runnable action =new Runnable() {
        @Override
        public void run() {
            // The listener is called without a null check, so play needs a non-null one.
            if (getCurrentItem()==getAdapter().getCount()-1 || getVisibility()==GONE){
                onEndListener.onEnd();
            }else{
                setCurrentItem(getCurrentItem()+1);
                postDelayed(this,3500);
            }
        }
    };

    private OnEndListener onEndListener;

    public interface OnEndListener{
        void onEnd();
    }


    public PlayViewPager(Context context) {
        super(context);
        replaceScroller(context);
    }

    public PlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller(context);
    }

    private void replaceScroller(Context context){

        Field field = null;
        try {
            // mScroller is ViewPager's private scroller; if it cannot be found or set, the stack
            // trace is printed and the normal speed stays.
            field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Scroller scroller=new Scroller(context, new DecelerateInterpolator()){
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Each page change takes eight times the duration ViewPager asks for.
                    super.startScroll(startX, startY, dx, dy, duration*8);
                }
            };
            field.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
    }

    public void play(OnEndListener onEndListener){
        this.onEndListener=onEndListener;
        postDelayed(action,3000);
    }



    public void cancel(){
        removeCallbacks(action);
    }


}
