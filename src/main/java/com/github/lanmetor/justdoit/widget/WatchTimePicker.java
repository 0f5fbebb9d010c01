/*
 * Draws an analogue clock face with a minute and an hour hand, and lets the user set a 12-hour
 * time by dragging either hand. onSizeChanged fixes the centre and radius that onDraw and
 * onTouchEvent both use. onTouchEvent turns the touch point into a clockwise angle from 12
 * o'clock, updates hour or minute, redraws and tells the listener. setTime sets the time from
 * code, optionally sweeping the hands forward through the last two hours.
 */
package com.github.lanmetor.justdoit.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.github.lanmetor.justdoit.R;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class WatchTimePicker extends View{

    private int hour=0;
    private int minute=0;
    private Paint paint;
    private Paint textPaint;

    private String[] hourStr=new String[]{"Ⅻ","Ⅰ","Ⅱ","Ⅲ","Ⅳ","Ⅴ","Ⅵ","Ⅶ","Ⅷ","Ⅸ","Ⅹ","Ⅺ"};

    private int radius;
    private int cx,cy;

    private OnTimeSelectListener timeSelectListener;

    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture: true drags the minute hand,
     * false the hour hand.
     */
    private boolean dragMinuteIndicator;

    private int watchBgColor;
    private int hourIndicatorColor;
    private int minuteIndicatorColor;

    public interface OnTimeSelectListener{
        void onTimeSelected(int hour,int minute);
    }



    public void setTime(final int hour,final int minute,final boolean animate){
        post(new Runnable() {
            @Override
            public void run() {
                WatchTimePicker.this.hour=hour;
                // Subtracts 12 once, so 0 to 23 map to 0 to 11; 14 becomes 2.
                if (WatchTimePicker.this.hour>=12){
                    WatchTimePicker.this.hour=WatchTimePicker.this.hour-12;
                }

                WatchTimePicker.this.minute=minute;
                final int curMinutes=WatchTimePicker.this.hour*60+WatchTimePicker.this.minute;
                // The sweep starts two hours earlier and may go negative: for 1:00 it runs from
                // -60 to 60 minutes.
                final int startMinute=curMinutes-120;
                if (animate){
                    ValueAnimator valueAnimator=ValueAnimator.ofInt(startMinute,curMinutes);
                    valueAnimator.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                    valueAnimator.setInterpolator(new DecelerateInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int min=(int) animation.getAnimatedValue();
                            // Negative frames still draw right because the hand angles repeat
                            // every turn: -30 gives hour 0 and minute -30, which draws as 11:30.
                            int hour=min/60;
                            int minute=min%60;
                            WatchTimePicker.this.hour=hour;
                            WatchTimePicker.this.minute=minute;
                            postInvalidate();
                        }
                    });
                    valueAnimator.start();
                }else{
                    postInvalidate();
                }
            }
        });
    }



    private void modifyHour(){
        while (hour>11){
            hour-=12;
        }
        while (hour<0){
            hour+=12;
        }
    }

    private void modifyMinute(){
        while (minute>59){
            minute-=60;
        }
        while (minute<0){
            minute+=60;
        }
    }

    public WatchTimePicker(Context context) {
        this(context,null);
    }

    public WatchTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WatchTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WatchTimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs,defStyleAttr);
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr){
        // Colours and text size come from the WatchTimePicker styleable, each with a default; the
        // array is recycled once read.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.WatchTimePicker,defStyleAttr,0);
        textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(Color.BLACK);
        // The text size defaults to 50 px.
        textPaint.setTextSize(typedArray.getDimension(R.styleable.WatchTimePicker_watchTextSize,50));
        textPaint.setColor(typedArray.getColor(R.styleable.WatchTimePicker_watchTextColor,Color.BLACK));
        textPaint.setTextAlign(Paint.Align.CENTER);

        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        watchBgColor=typedArray.getColor(R.styleable.WatchTimePicker_watchBgColor,Color.GRAY);

        hourIndicatorColor=typedArray.getColor(R.styleable.WatchTimePicker_hourIndicatorColor,Color.BLACK);
        minuteIndicatorColor=typedArray.getColor(R.styleable.WatchTimePicker_minuteIndicatorColor,Color.BLACK);

        typedArray.recycle();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //未考虑超出屏幕的情形
        float x=event.getX()-cx;
        // y is flipped so it grows upwards from the centre, as the asin step below expects.
        float y=cy-event.getY();

        if (event.getAction()== MotionEvent.ACTION_DOWN){
            // A press outside the face returns false, so the rest of that gesture is not delivered
            // here.
            if ((x*x+y*y)>radius*radius){
                return false;
            }
            // The outer 40% of the radius grabs the minute hand, the inner 60% the hour hand.
            dragMinuteIndicator=(x*x+y*y)>(radius*0.6*radius*0.6);
        }

        // Summed in double: a float sum can round below y*y on the centre's column, and asin of
        // more than 1 is NaN.
        double dragLenth=sqrt((double)x*x+(double)y*y);
        // Converts the touch into a clockwise angle from 12 o'clock. In the right half and on the
        // centre's column π/2−asin maps top→0 and bottom→π. In the left half 3π/2+asin maps
        // bottom→π and top→2π.
        double angle=asin(y/dragLenth);
        if (x>=0){
            angle=PI/2-angle;
        }else if (x<0){
            angle=3*PI/2+angle;
        }
        if (dragMinuteIndicator){
            angle=angle*180/PI;
            // Each 6° is one minute and the fraction is dropped: 93° gives 15.
            int m= (int) (angle*60/360);
            if (m!=minute){
                // Crossing 12 o'clock with the minute hand carries into the hour: going from 58 to
                // 2 adds an hour, wrapping 11 to 0, and from 2 to 58 takes one away, wrapping 0 to
                // 11.
                if (m<10 && minute>50){
                    hour++;
                    if (hour==12){
                        hour=0;
                    }
                }else if (m>50 && minute<10){
                    hour--;
                    if (hour==-1){
                        hour=11;
                    }
                }
                minute=m;
                invalidate();
                if (timeSelectListener!=null)
                timeSelectListener.onTimeSelected(hour,minute);
            }
        }else{
            angle=angle*180/PI;
            // Each 30° is one hour: 100° gives 3.
            int h= (int) (angle*12/360);
            if (h!=hour){
                hour=h;
                postInvalidate();
                if (timeSelectListener!=null)
                timeSelectListener.onTimeSelected(hour,minute);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setColor(watchBgColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // Baseline shift that puts the middle of the glyph box, between ascent and descent, on the
        // target point.
        float dHour = -textPaint.descent() + (textPaint.descent() + -textPaint.ascent()) / 2f;
        for (int i=0;i<12;i++){
            // Index 0 (Ⅻ, hour 0) sits at the top and each next numeral is 30° further clockwise,
            // at 80% of the radius, so numeral i stands where the hour hand points for hour i.
            double angle=i*PI/6-PI/2 ;
            canvas.drawText(hourStr[i], 0, hourStr[i].length(), (float) (cx + 0.8f * radius * cos(angle)), (float) (cy + dHour + 0.8f * radius * sin(angle)), textPaint);
        }

        //minute indicator
        double angle=minute*PI/30-PI/2;
        // angle gives six degrees per minute less 90°, so minute 0 points up; screen y grows
        // downwards, so larger angles turn clockwise.
        paint.setColor(minuteIndicatorColor);
        paint.setStrokeWidth(5);
        // The hand reaches 0.7 of the radius and overhangs the centre by 0.1.
        canvas.drawLine((float) (cx-0.1f*radius*cos(angle)), (float) (cy-0.1f*radius*sin(angle)), (float) (cx+0.7f*radius*cos(angle)), (float) (cy+0.7f*radius*sin(angle)), paint);

        //hour indicator
        double hourAngle=hour*PI/6-PI/2+minute*PI/30/12;
        // hourAngle adds 30° per hour and half a degree per minute, so at 3:30 the hand points
        // 105° clockwise from 12.
        paint.setStrokeWidth(10);
        paint.setColor(hourIndicatorColor);
        canvas.drawLine((float) (cx-0.1f*radius*cos(hourAngle)), (float) (cy-0.1f*radius*sin(hourAngle)), (float) (cx+0.5f*radius*cos(hourAngle)), (float) (cy+0.5f*radius*sin(hourAngle)), paint);

        //circle center
        canvas.drawCircle(cx,cy,15,paint);

    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.timeSelectListener = onTimeSelectListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre is the middle of the whole view, while the radius is half the shorter padded
        // side less one pixel: 400 by 300 with no padding gives 149.
        cx=w/2;
        cy=h/2;
        int realW=w-getPaddingLeft()-getPaddingRight();
        int realH=h-getPaddingTop()-getPaddingBottom();
        realH=realH<realW?realH:realW;
        radius=realH/2-1;
    }

}
