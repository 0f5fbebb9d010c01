/*
 * Fans its child views out on an arc around an anchor view, as an overlay added to the window's
 * content view. expand takes a snapshot of the anchor, finds the content root, adds this view to
 * it and animates from 0 to 1. Each animation frame moves the children out to the scaled radius
 * and fades the overlay, while dispatchDraw paints the snapshot on top at the anchor's own place.
 * A click on the overlay or releasing back runs collapse, which plays the animation back to 0 and
 * then removes the overlay.
 */
package com.github.lanmetor.justdoit.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class SatelliteView extends ViewGroup implements ValueAnimator.AnimatorUpdateListener{

    private View anchorView;
    private ViewGroup windowContentRoot;

    private int cx;
    private int cy;

    private float startAngle;
    private float endAngle;

    private float radius;

    private ValueAnimator valueAnimator;

    private Bitmap viewCache;

    public SatelliteView(Context context) {
        this(context,null);
    }

    public SatelliteView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SatelliteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SatelliteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        valueAnimator=new ValueAnimator();
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });

        setFocusable(true);

        setFocusableInTouchMode(true);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled=true;
                // Only the release of back is consumed; the press and every other key pass on.
                if (keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
                    clearFocus();
                    collapse();
                }else{
                    handled=false;
                }
                return handled;
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (viewCache!=null && !viewCache.isRecycled()){
            // cx and cy hold the anchor's centre relative to this view, so this offset puts the
            // snapshot back over the anchor.
            canvas.drawBitmap(viewCache,cx-anchorView.getWidth()/2,cy-anchorView.getHeight()/2,null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width=MeasureSpec.getSize(widthMeasureSpec);
        int hegith=MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured with this view's own specs and the view takes the whole size it is
        // given.
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        setMeasuredDimension(width,hegith);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Without expand() in the layout editor, the children are centred in this view on a full
        // ring with a radius of one third of the shorter half-side.
        if (isInEditMode()){
            cx=getMeasuredWidth()/2;
            cy=getMeasuredHeight()/2;
            startAngle=0;
            endAngle=360;
            radius=cx<cy?cx/3:cy/3;
        }
        // Degrees between children, spread from startAngle to endAngle as onAnimationUpdate
        // leaves them.
        float interval=endAngle-startAngle;
        interval=interval/(interval>300?getChildCount():Math.max(1,getChildCount()-1));
        for (int i=0;i<getChildCount();i++){
            int x,y;
            // sin for x and cos for y make 0° point straight down and larger angles turn towards
            // the right: 90° lies right of the centre, 180° straight up.
            x= (int) (cx+radius*Math.sin((startAngle+i*interval)*Math.PI/180));
            y= (int) (cy+radius*Math.cos((startAngle+i*interval)*Math.PI/180));
            View child=getChildAt(i);
            child.layout(x-child.getMeasuredWidth()/2,y-child.getMeasuredHeight()/2,x+child.getMeasuredWidth()/2,y+child.getMeasuredHeight()/2);
        }
    }

    /**
     * radius is in pixels and the angles in degrees, as onLayout and onAnimationUpdate use them.
     * The anchor must sit below android.R.id.content, and expand must not run again while the
     * overlay is attached, because it adds this view to the root each time.
     */
    public void expand(View anchor,float radius,float startAngle,float endAngle) {
        anchorView=anchor;
        // Focus lets the key listener receive the back key.
        requestFocus();
        this.startAngle=startAngle;
        this.endAngle=endAngle;
        this.radius=radius;
        // Rebuilding drops any older snapshot, so the bitmap shows the anchor as it looks now.
        anchor.destroyDrawingCache();
        anchor.buildDrawingCache();
        viewCache=anchor.getDrawingCache();
        int[] loc=new int[2];
        // Window coordinates, made relative to the content root below, which this view fills.
        anchor.getLocationInWindow(loc);
        cx=loc[0]+anchor.getWidth()/2;
        cy=loc[1]+anchor.getHeight()/2;
        initWindowContentView();
        windowContentRoot.getLocationInWindow(loc);
        cx-=loc[0];
        cy-=loc[1];
        valueAnimator.setFloatValues(0,1);
        valueAnimator.start();
    }


    public void collapse(){
        valueAnimator.setFloatValues(1,0);
        // The listener removes itself through removeAllListeners when the animation ends. collapse
        // needs an earlier expand, which set windowContentRoot.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                windowContentRoot.removeView(SatelliteView.this);
                valueAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    private void initWindowContentView() {
        ViewGroup viewGroup= (ViewGroup) anchorView.getParent();
        // Walks up until the view with id android.R.id.content; each ancestor on the way must be a
        // ViewGroup.
        while (viewGroup.getId()!=android.R.id.content){
            viewGroup= (ViewGroup) viewGroup.getParent();
        }
        windowContentRoot = viewGroup;
        windowContentRoot.addView(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value= (Float) animation.getAnimatedValue();
        float angle=endAngle-startAngle;
        // Sweeps wider than 300° count as a full ring, so the last child does not sit on the
        // first. With 4 children, 0–360 gives 90° steps, while 0–180 gives 60° steps with children
        // on both ends. A single child divides by 1.
        int divideNum=angle>300?getChildCount():Math.max(1,getChildCount()-1);
        angle=angle/divideNum;
        for (int i=0;i<getChildCount();i++){
            // -3*(1-value) turns each child back by 3 radians at value 0, shrinking to nothing at
            // 1, so the children swing round while moving out; at 0.5 a child sits at half radius,
            // 1.5 radians short of its final place.
            int x= (int) (cx+radius*value*Math.sin((startAngle+i*angle)*Math.PI/180-3*(1-value)));
            int y= (int) (cy+radius*value*Math.cos((startAngle+i*angle)*Math.PI/180-3*(1-value)));
            View child=getChildAt(i);
            child.layout(x-child.getMeasuredWidth()/2,y-child.getMeasuredHeight()/2,x+child.getMeasuredWidth()/2,y+child.getMeasuredHeight()/2);
        }
        // Fades the whole overlay, snapshot included, in step with the spread.
        setAlpha(value);

    }


}
