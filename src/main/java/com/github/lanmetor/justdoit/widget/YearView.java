/*
 * Shows a scrolling calendar as a seven-column grid of days, with each cell's view created and
 * filled by a pluggable ItemAdapter. The constructor works out how many week rows the grid has and
 * installs an internal adapter. That adapter turns each grid position into a day count from the
 * epoch and passes its year, month and day to the ItemAdapter. One Date and one Calendar are
 * reused for every bind.
 */
package com.github.lanmetor.justdoit.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

public class YearView extends android.support.v7.widget.RecyclerView{

    public YearView(Context context) {
        this(context, null);
    }

    public YearView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YearView(Context context, @Nullable AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // Calendar is lenient by default, so out-of-range fields roll over into the next unit
        // instead of throwing: month 12 is January 2051, and the grid ends on the Sunday before
        // 31 January 2051.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2050);
        calendar.set(Calendar.MONTH, 12);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        offsetDayCount = calendar.get(Calendar.DAY_OF_WEEK);
        // Whole days in milliseconds. At most this is 7 days, or 604,800,000, which still fits in
        // an int.
        long offset = offsetDayCount * 1000 * 60 * 60 * 24;
        // number of week rows from the epoch up to the end date
        line = (int) ((calendar.getTime().getTime() + offset)/1000/60/60/24/7);
        setLayoutManager(new GridLayoutManager(context, 7));
        setAdapter(adapter);

    }

    /**
     * Must be set before the grid lays out items, because creating and binding cells call it
     * directly.
     */
    public void setItemAdapter(ItemAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
    }

    public abstract static class ItemAdapter {

        /**
         * The month is a Calendar MONTH value, counted from zero.
         */
        public abstract void bindView(View itemView, int year, int month, int day);

        public abstract View getView();

    }

    private ItemAdapter itemAdapter;

    private Date date = new Date();
    private int offsetDayCount;
    private int line;
    private final RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(itemAdapter.getView()) {
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position p is day p minus offsetDayCount from the epoch, so with offsetDayCount 3,
            // position 3 gives time 0. The 1000L makes the product a long, so late positions don't
            // overflow.
            long time =  (- offsetDayCount + position) * 1000L * 60L * 60L * 24L;
            date.setTime(time);
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            itemAdapter.bindView(holder.itemView, year, month, day);

        }

        @Override
        public int getItemCount() {
            // Every row is full, so there are seven cells per row.
            return line * 7;
        }
    };
    private Calendar calendar = Calendar.getInstance();

}
