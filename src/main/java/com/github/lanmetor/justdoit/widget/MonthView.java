/*
 * Lays out one calendar month as a seven-column grid, one child view per day, with Monday in the
 * first column. setMonth works out the day count and the column of the 1st, then freshView moves
 * the current children into a recycle list and asks the Adapter for one view per day. onMeasure
 * sizes the columns from the width and the rows from the first child's height, and onLayout puts
 * child i in the cell for day i+1.
 */
package com.github.lanmetor.justdoit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.LinkedList;

public class MonthView extends ViewGroup{


    private int year;
    private int month;
    private int firstDayOfWeek;
    private int dayCountOfMonth;


    public static abstract class Adapter{

        /**
         * cache is a view taken off on an earlier refresh, or null when none is left; day counts
         * from 1.
         */
        public abstract View getView(View cache,int year,int month,int day);
    }

    public Adapter adapter;

    private int rowWidth;
    private int rowHeight;
    private LinkedList<View> viewCache=new LinkedList<>();


    public MonthView(Context context) {
        super(context);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MonthView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childW=MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup pager= (ViewGroup) getParent();
        // A width of zero, as an unspecified spec gives, falls back to the parent's inner width;
        // the parent must be a ViewGroup.
        if (childW==0){
            childW=pager.getMeasuredWidth()-pager.getPaddingLeft()-pager.getPaddingRight();
        }
        if (getChildCount()>0){
            measureChildren(MeasureSpec.makeMeasureSpec(childW/7,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
            rowHeight=getChildAt(0).getMeasuredHeight();
        }else{
            rowHeight=MeasureSpec.getSize(heightMeasureSpec)/7;
        }
        rowWidth=childW/7;
        // A 31-day month whose 1st is in column 5 gives 36/7+1 = 6 rows.
        int rowCount=(dayCountOfMonth+firstDayOfWeek)/7+1;
        setMeasuredDimension(rowWidth*7,rowHeight*rowCount);

        // Second pass fixes every cell to exactly one column by one row, so every day gets the
        // first child's height.
        measureChildren(MeasureSpec.makeMeasureSpec(rowWidth,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(rowHeight,MeasureSpec.EXACTLY));

        forceLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width=getMeasuredWidth();
        for (int i=0;i<dayCountOfMonth;i++){
            // With the 1st in column 2, day 6 (i=5) lands in column 0 of row 1; width*column/7
            // spreads leftover pixels across the columns.
            int column=(firstDayOfWeek+i)%7;
            int row=(firstDayOfWeek+i)/7;
            getChildAt(i).layout(width*column/7,rowHeight*row,width*(column+1)/7,rowHeight*(row+1));
        }
    }


    public void setMonth(int year,int month){
        this.year=year;
        this.month=month;
        Calendar calendar=Calendar.getInstance();
        calendar.set(year,month,1);
        // Calendar months are zero-based, so month 0 is January.
        dayCountOfMonth=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 2 makes Monday 0, and
        // Sunday's -1 becomes 6.
        firstDayOfWeek-=2;
        if (firstDayOfWeek==-1){
            firstDayOfWeek=6;
        }
        freshView();
    }

    public void freshView(){
        removeViewToCache();
        for (int i=1;i<=dayCountOfMonth;i++){
            // adapter must be set before setMonth or freshView runs; poll hands back null once the
            // recycle list is empty.
            View view=adapter.getView(viewCache.poll(),year,month,i);
            view.invalidate();
            // addViewInLayout skips the per-child layout request, so one is made for the whole
            // grid below.
            addViewInLayout(view,i-1,view.getLayoutParams(),true);
        }
        requestLayout();
    }

    private void removeViewToCache(){
        int count=getChildCount();
        for (int i=0;i<count;i++){
            viewCache.add(getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }




}
