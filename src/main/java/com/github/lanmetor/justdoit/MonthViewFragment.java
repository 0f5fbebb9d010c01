/*
 * Shows one month of a habit as day cells in a MonthView and lets the user set a state for a past
 * day through a radial menu. newInstance packs the habit, year and month into the arguments. init
 * reads them back, builds the menu, and installs an adapter that draws every cell through setItem;
 * loadData then fills recordPojos from RecordDao and redraws. Tapping a valid day saves its date
 * and cell into the click fields and opens the menu. A menu button persists the chosen state,
 * updates recordPojos and redraws that one cell, since setItem reads states only from the map.
 */
package com.github.lanmetor.justdoit;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.config.EventState;
import com.github.lanmetor.justdoit.model.dao.RecordDao;
import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;
import com.github.lanmetor.justdoit.widget.MonthView;
import com.github.lanmetor.justdoit.widget.SatelliteView;
import com.ralnozo.template.base.BaseFragment;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;
import com.ralnozo.template.base.util.SizeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@Layout(R.layout.fragment_month_view)
public class MonthViewFragment extends BaseFragment {


    @Id(R.id.monthview)
    private MonthView monthView;
    /**
     * Card elevation for days the habit repeats on: 0 below Lollipop, otherwise 3dp converted to
     * pixels.
     */
    private float levation;
    private ScheduleEvent habit;
    private SatelliteView satelliteView;
    private int year;
    private int month;
    private final static String BUNDLE_KEY_HABIT = "habit";
    private final static String BUNDLE_KEY_YEAR = "year";
    private final static String BUNDLE_KEY_MONTH = "month";

    /**
     * clickYear, clickMonth, clickDay and clickView are written by a day cell's click listener
     * just before the menu opens. Every menu button reads them, so they always describe the last
     * tapped cell.
     */
    private int clickMonth;
    private int clickDay;
    private int clickYear;
    private View clickView;

    /**
     * Cache of the loaded month's records, keyed by getKey(month, day). Only one month is loaded
     * at a time, so each day gets a distinct key. setItem colors a cell from this map alone and
     * never queries RecordDao.
     */
    private HashMap<String,EventRecord> recordPojos = new HashMap<>();

    /**
     * month is zero-based as in Calendar, because setItem passes it straight to Calendar.MONTH.
     * The habit travels in the arguments as a Serializable.
     */
    public static MonthViewFragment newInstance(ScheduleEvent habit, int year, int month) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_HABIT, habit);
        bundle.putInt(BUNDLE_KEY_YEAR, year);
        bundle.putInt(BUNDLE_KEY_MONTH, month);

        MonthViewFragment fragment = new MonthViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each menu button writes one state for the last tapped day: it persists the record, updates
     * the map, then redraws the cell. s_forget stands for FORGET (the record is deleted), s_half
     * for FAIL_IN_THE_MIDDLE, s_give_up for LAZY, and each other button for the EventState of its
     * name; setItem maps them to colors.
     */
    private void setUpSatelliteViews() {
        // Inflated without a parent. expand is later handed the tapped card, so one menu instance
        // serves every cell.
        satelliteView = (SatelliteView) LayoutInflater.from(getContext()).inflate(R.layout.satellite_layout, null);
        satelliteView.findViewById(R.id.s_amost_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                EventRecord eventRecord = new EventRecord(clickYear, clickMonth, clickDay, habit.id);
                eventRecord.state = EventState.AMOST_COMPLETE;
                // Persist first, then update the map, then redraw. setItem reads only recordPojos,
                // so the put must come before setItem or the cell would show its old color.
                RecordDao.replace(eventRecord);
                recordPojos.put(getKey(clickMonth,clickDay), eventRecord);
                setItem(clickView,clickYear, clickMonth, clickDay);
                // Instead of only invalidating, the cell is hidden and a task is posted that shows
                // it again on a later pass of the UI thread.
                clickView.setVisibility(View.GONE);
                clickView.post(new Runnable() {
                    @Override
                    public void run() {
                        clickView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        satelliteView.findViewById(R.id.s_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                EventRecord eventRecord = new EventRecord(clickYear, clickMonth, clickDay, habit.id);
                eventRecord.state = EventState.COMPLETE;
                RecordDao.replace(eventRecord);
                recordPojos.put(getKey(clickMonth,clickDay), eventRecord);
                setItem(clickView,clickYear, clickMonth, clickDay);
                clickView.invalidate();
            }
        });
        satelliteView.findViewById(R.id.s_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                EventRecord eventRecord = new EventRecord(clickYear, clickMonth, clickDay, habit.id);
                eventRecord.state = EventState.FORGET;
                // Forget is stored as the absence of a record. setItem draws a missing record with
                // the same colors as FORGET.
                RecordDao.delete(eventRecord);
                // Removing the key makes setItem fall into its no-record branch.
                recordPojos.remove(getKey(clickMonth,clickDay));
                setItem(clickView,clickYear, clickMonth, clickDay);
                clickView.invalidate();

            }
        });
        satelliteView.findViewById(R.id.s_give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                EventRecord eventRecord = new EventRecord(clickYear, clickMonth, clickDay, habit.id);
                eventRecord.state = EventState.LAZY;
                RecordDao.replace(eventRecord);
                recordPojos.put(getKey(clickMonth,clickDay), eventRecord);
                setItem(clickView,clickYear, clickMonth, clickDay);
                clickView.invalidate();

                clickView.setVisibility(View.GONE);
                clickView.post(new Runnable() {
                    @Override
                    public void run() {
                        clickView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        satelliteView.findViewById(R.id.s_half).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                EventRecord eventRecord = new EventRecord(clickYear, clickMonth, clickDay, habit.id);
                eventRecord.state = EventState.FAIL_IN_THE_MIDDLE;
                RecordDao.replace(eventRecord);
                recordPojos.put(getKey(clickMonth,clickDay), eventRecord);
                setItem(clickView,clickYear, clickMonth, clickDay);
                clickView.invalidate();
            }
        });
        satelliteView.findViewById(R.id.s_make_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                EventRecord eventRecord = new EventRecord(clickYear, clickMonth, clickDay, habit.id);
                eventRecord.state = EventState.MAKE_UP;
                RecordDao.replace(eventRecord);
                recordPojos.put(getKey(clickMonth,clickDay), eventRecord);
                setItem(clickView,clickYear, clickMonth, clickDay);
                clickView.invalidate();
            }
        });
        satelliteView.findViewById(R.id.s_too_busy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                EventRecord eventRecord = new EventRecord(clickYear, clickMonth, clickDay, habit.id);
                eventRecord.state = EventState.TOO_BUSY;
                RecordDao.replace(eventRecord);
                recordPojos.put(getKey(clickMonth,clickDay), eventRecord);
                setItem(clickView,clickYear, clickMonth, clickDay);
                clickView.invalidate();
            }
        });
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        // The values decide only the shadow of matching cells. clearItem always sets an elevation
        // of 0.
        levation = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0 : SizeUtil.dpToPx(3,getContext());
        // Must run before any cell can be tapped, because cell listeners call
        // satelliteView.expand. The button listeners read habit only at click time, so habit may
        // be assigned after this.
        setUpSatelliteViews();

        habit = (ScheduleEvent) getArguments().getSerializable(BUNDLE_KEY_HABIT);
        year = getArguments().getInt(BUNDLE_KEY_YEAR);
        month = getArguments().getInt(BUNDLE_KEY_MONTH);

        // The adapter either reuses the view MonthView passes in or inflates a new day_cell. Both
        // paths bind through setItem, so a recycled view is fully redrawn.
        monthView.setAdapter(new MonthView.Adapter() {
            @Override
            public View getView(View view, int year, int month, int day) {
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.day_cell, monthView, false);
                }
                setItem(view,year, month, day);
                return view;
            }
        });

        // Cells bound before loadData see an empty map. loadData therefore finishes with
        // freshView, so they are drawn again with their records.
        monthView.setMonth(year, month);

        loadData();
    }

    /**
     * A day is valid when its midnight is at or after the midnight of the habit's start day and
     * before the current instant. Example: the habit starts on the 10th at 15:00, so the start
     * midnight is the 10th at 00:00. Cells for the 10th and for today are valid, while the 9th and
     * tomorrow are not. Valid cells that match the repeat rule are colored from recordPojos; every
     * other cell goes to clearItem.
     */
    private void setItem(View view, final int year, final int month, final int day) {
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        TextView textView = (TextView) view.findViewById(R.id.textView);

        textView.setText(day + "");
        /* 是否有效内容 */
        boolean validTheDay;

        /* 获取创建的时间的开始 */
        Calendar calendar = Calendar.getInstance();
        // The same Calendar is reused. After the time of day is zeroed, only year, month and day
        // change, so curDayStartTime is the cell date's midnight.
        calendar.setTimeInMillis(habit.startTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final long startDayStartTime = calendar.getTimeInMillis();

        /* 获取当前view 的时间的开始 */
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        final long curDayStartTime = calendar.getTimeInMillis();

        if (curDayStartTime >= startDayStartTime && curDayStartTime < System.currentTimeMillis()) {
            validTheDay = true;
        } else {
            validTheDay = false;
        }

        String key = getKey(month,day);
        if (validTheDay) {
            EventRecord eventRecord = recordPojos.get(key);

            // Installed on every valid cell. For a day that does not match the repeat rule,
            // clearItem below replaces it, so only matching days open the menu.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickDay = day;
                    clickMonth = month;
                    clickYear = year;
                    // The card's parent is the cell view that setItem was given, which lets the
                    // menu buttons rebind the whole cell.
                    clickView = (View) v.getParent();

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(curDayStartTime);
                    // The weekday of the cell picks the radius in dp and the start and end angles
                    // passed to expand. Monday uses 140dp from 0 to 180, Tuesday 120dp from -20 to
                    // 200, Saturday 120dp from 160 to 380, Sunday 140dp from 180 to 360, and every
                    // other day 100dp from 0 to 360.
                    int w = calendar.get(Calendar.DAY_OF_WEEK);
                    switch (w){
                        case Calendar.MONDAY:
                            satelliteView.expand(v, SizeUtil.dpToPx(140,getContext()), 0, 180);
                            break;
                        case Calendar.TUESDAY:
                            satelliteView.expand(v, SizeUtil.dpToPx(120,getContext()), -20, 200);
                            break;
                        case Calendar.SUNDAY:
                            satelliteView.expand(v, SizeUtil.dpToPx(140,getContext()), 180, 360);
                            break;
                        case Calendar.SATURDAY:
                            satelliteView.expand(v, SizeUtil.dpToPx(120,getContext()), 160, 380);
                            break;
                        default:
                            satelliteView.expand(v, SizeUtil.dpToPx(100,getContext()), 0, 360);
                            break;
                    }
                }
            });

            // calendar still holds the cell's date here, so the repeat rule is tested against the
            // day being drawn.
            if (DateRepeatUtil.matchTheDay(habit.repeatFlag, calendar.getTime())) {

                cardView.setCardElevation(levation);
                // A day without a record is drawn like FORGET.
                if (eventRecord == null) {
                    cardView.setCardBackgroundColor(CompatUtil.getColor(getContext(), R.color.state_forget));
                    textView.setTextColor(CompatUtil.getColor(getContext(), R.color.font_cyan));
                } else {
                    // Text is white for every recorded state except FORGET, which sets it back to
                    // cyan.
                    textView.setTextColor(Color.WHITE);
                    switch (eventRecord.state) {
                        case EventState.FORGET:
                            cardView.setCardBackgroundColor(CompatUtil.getColor(getContext(), R.color.state_forget));
                            textView.setTextColor(CompatUtil.getColor(getContext(), R.color.font_cyan));
                            break;
                        case EventState.AMOST_COMPLETE:
                            cardView.setCardBackgroundColor(CompatUtil.getColor(getContext(), R.color.state_amost_complete));
                            break;
                        case EventState.COMPLETE:
                            cardView.setCardBackgroundColor(CompatUtil.getColor(getContext(), R.color.state_complete));
                            break;
                        case EventState.FAIL_IN_THE_MIDDLE:
                            cardView.setCardBackgroundColor(CompatUtil.getColor(getContext(), R.color.state_fail_in_half));
                            break;
                        case EventState.LAZY:
                            cardView.setCardBackgroundColor(CompatUtil.getColor(getContext(), R.color.state_lazy));
                            break;
                        case EventState.MAKE_UP:
                            cardView.setCardBackgroundColor(CompatUtil.getColor(getContext(), R.color.state_make_up));
                            break;
                        case EventState.TOO_BUSY:
                            cardView.setCardBackgroundColor(CompatUtil.getColor(getContext(), R.color.state_too_busy));
                            break;
                    }
                }

            } else {

                // A valid day that does not match the repeat rule loses its menu listener here.
                // clearItem compares against the exact start time, so the start day itself gets
                // the before-start message.
                clearItem(textView, cardView, curDayStartTime);
            }
            // The tag may be null when the day has no record.
            cardView.setTag(eventRecord);
        } else {
            clearItem(textView, cardView, curDayStartTime);

        }

    }

    /**
     * Both message listeners are created once per fragment and shared by every cleared cell.
     */
    private View.OnClickListener onClickBeforeStartTime = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Snackbar.make(v,"过去日子的就让它过去吧",Snackbar.LENGTH_LONG).show();
        }
    };
    private View.OnClickListener onClickAfterToday = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Snackbar.make(v,"未来的还是留给未来吧",Snackbar.LENGTH_LONG).show();
        }
    };
    /**
     * Decides the message by the exact habit.startTime, not its midnight. Example: with a start of
     * the 10th at 15:00, the 10th's midnight is earlier, so that cell gets onClickBeforeStartTime.
     * Below Lollipop the background color is left as it was, and only the text color and elevation
     * are reset.
     */
    private void clearItem(TextView textView, CardView cardView, long curDayStartTime) {
        if(curDayStartTime < habit.startTime){
            cardView.setOnClickListener(onClickBeforeStartTime);
        }else {
            cardView.setOnClickListener(onClickAfterToday);
        }
        textView.setTextColor(CompatUtil.getColor(getContext(), R.color.font_cyan));
        cardView.setCardElevation(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Clearing first drops records from a previous load. Only records for this fragment's year,
     * month and habit id are fetched.
     */
    private void loadData() {
        recordPojos.clear();


        List<EventRecord> eventRecords = RecordDao.getList(year,month,habit.id);
        for (EventRecord eventPojo:eventRecords){
            recordPojos.put(getKey(eventPojo.month,eventPojo.day),eventPojo);
        }
        monthView.freshView();
    }

    /**
     * The month and day are joined as text with no separator. For example, month 0 and day 5 give
     * "05".
     */
    private String getKey(int month,int day){
        return ""+month+day;
    }

}
