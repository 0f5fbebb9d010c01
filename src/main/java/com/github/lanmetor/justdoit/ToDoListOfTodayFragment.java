/*
 * Lists today's schedule events in a RecyclerView, with pending events first, completed ones
 * after, and a blank 100dp footer row at the end. freshData loads today's completion records and
 * events and splits them by completion: a repeating event counts as complete when today's records
 * hold its id, and a one-off event uses its own flag. Row buttons mark an event complete or undo
 * it, delete it, set an alarm, edit it, or open a radial menu that moves the event to a later day.
 * Each change is written through the DAOs, then the row is moved or removed in dataList with a
 * matching adapter notify, and tvComplete is refreshed. The one row that is slid open is held in
 * slideListItemWrapper and closed on touch-up, scroll, pause and when the fragment is shown again.
 */
package com.github.lanmetor.justdoit;

import android.graphics.Paint;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.config.EventState;
import com.github.lanmetor.justdoit.model.dao.RecordDao;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateUtil;
import com.github.lanmetor.justdoit.widget.SatelliteView;
import com.github.lanmetor.justdoit.widget.SlideListItemWrapper;
import com.github.lanmetor.justdoit.widget.WatchTimePicker;
import com.ralnozo.template.base.BaseFragment;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.InjectionUtil;
import com.ralnozo.template.base.injection.Layout;
import com.ralnozo.template.base.util.SizeUtil;
import com.ralnozo.template.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Layout(R.layout.fragment_daily_to_day_list)
public class ToDoListOfTodayFragment extends BaseFragment {

    /**
     * The postpone options add whole multiples of this to today's start time T, so tomorrow is T +
     * 1 × MillisInOneDay and the day after is T + 2 × MillisInOneDay.
     */
    private static final long MillisInOneDay = DateUtil.DAY_MILISECOND;

    @Id(R.id.recyclerView)
    private RecyclerView recyclerView;
    @Id(R.id.tv_complete)
    private TextView tvComplete;

    /**
     * Rows in display order: pending events, then completed ones. Adapter positions 0 to size-1
     * map to this list, and position size is the footer.
     */
    private List<ScheduleEvent> dataList = new ArrayList<>();

    /**
     * Today's completion records, set by freshData. isComplete reads them for repeating events,
     * and the complete and undo handlers add and remove entries so the list matches storage
     * without a reload.
     */
    private List<EventRecord> recordsOfToday;

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls and its
        // rows still get clicks; the open row is only closed on touch-up.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    closeOpendItemIfExit();
                }
                return false;
            }
        });
        // Two view types: 0 is an event row bound from dataList, and 1 is the footer. With 3
        // events, getItemCount is 4 and position 3 is the footer.
        recyclerView.setAdapter(new RecyclerView.Adapter<Holder>() {



            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v;
                // The footer is a bare view with no children, so Holder skips view binding for
                // type 1.
                if (viewType == 0) {
                    v = LayoutInflater.from(getActivity()).inflate(R.layout.daily_routuine_to_do_item, parent, false);
                } else {
                    v = new View(getContext());
                    v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) SizeUtil.dpToPx(100, getContext())));
                }
                return new Holder(v, viewType);
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                // The footer has nothing to bind. Each clickable child gets the event as its tag
                // so the shared listeners can read it back with getTag.
                if (holder.type == 0) {
                    ScheduleEvent dataItem = dataList.get(position);
                    holder.vFirstView.setTag(dataItem);
                    holder.itemView.setTag(dataItem);
                    holder.tvName.setTag(dataItem);
                    holder.btnDelete.setTag(dataItem);
                    holder.btnAlarm.setTag(dataItem);
                    holder.btnComplete.setTag(dataItem);
                    holder.btnUndo.setTag(dataItem);
                    holder.btnArrange.setTag(dataItem);
                    holder.btnEditRoutine.setTag(dataItem);
                    holder.ivType.setImageResource(dataItem.isRepeat ? R.drawable.ic_repeat_24dp : R.drawable.ic_calendar_today_24dp);
                    if (isComplete(dataItem)) {
                        holder.tvName.setText(dataItem.name);
                        // Completed rows get a strike-through, gray text and icon, and only the
                        // undo button. setFlags replaces all paint flags, so the pending branch
                        // must set them again when a holder is reused.
                        holder.tvName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        holder.tvName.setTextColor(CompatUtil.getColor(getContext(), R.color.font_gray));
                        holder.ivType.setColorFilter(CompatUtil.getColor(getActivity(), R.color.font_gray));
                        setGone(holder.btnComplete, holder.btnAlarm,holder.btnArrange,holder.btnDelete,holder.btnEditRoutine);
                        setVisiable(holder.btnUndo);
                        CompatUtil.setFilterWithColorRes((ImageView) holder.btnComplete, R.color.font_gray);
                    } else {
                        // Setting flags without strike-through clears it from a reused holder that
                        // last showed a completed event.
                        holder.tvName.getPaint().setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        setVisiable(holder.btnComplete, holder.btnAlarm,holder.btnArrange,holder.btnDelete,holder.btnEditRoutine);
                        setGone(holder.btnUndo);
                        holder.tvName.setTextColor(dataItem.color);
                        holder.ivType.setColorFilter(dataItem.color);
                        // A one-off event that started before today is overdue. The red span
                        // starts at the end of the name and runs to the end of the text, so only
                        // the appended suffix is red.
                        if (!dataItem.isRepeat && DateUtil.isBeforeToday(dataItem.startTime)) {
                            String text = dataItem.name + "[已延期]";
                            SpannableString ss = new SpannableString(text);
                            ss.setSpan(new ForegroundColorSpan(0xffff0000), dataItem.name.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            holder.tvName.setText(ss);
                        } else {
                            holder.tvName.setText(dataItem.name);
                        }
                        CompatUtil.setFilterWithColor((ImageView) holder.btnComplete, dataItem.color);
                    }

                    // This runs after both visibility branches, so a repeating event never shows
                    // the arrange button in either state.
                    if(dataItem.isRepeat){
                        setGone(holder.btnArrange);
                    }
                }

            }


            @Override
            public int getItemViewType(int position) {
                // Only the last position, which equals the list size, is the footer.
                return dataList.size() == position ? 1 : 0;
            }

            @Override
            public int getItemCount() {
                // One extra row for the footer.
                return dataList.size() + 1;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll closes the open row.
                closeOpendItemIfExit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload is posted to the list 200ms after resume, so it runs on the main thread after
        // the resume work.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                freshData();
            }
        }, 200);
    }

    /**
     * recordsOfToday must be loaded before the loop because isComplete reads it for repeating
     * events. Each group keeps the order the DAO returned. Calendar.MONTH is zero-based, and the
     * complete handler builds records with the same year, month and day triple.
     */
    public void freshData() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        recordsOfToday = RecordDao.getListOfDay(year, month, day);
        List<ScheduleEvent> allScheduleList = ScheduleEventDao.getEventOfToday();
        List<ScheduleEvent> uncompleteList = new ArrayList<>();
        List<ScheduleEvent> completeList = new ArrayList<>();
        for (ScheduleEvent scheduleEvent : allScheduleList) {
            if (isComplete(scheduleEvent)) {
                completeList.add(scheduleEvent);
            } else {
                uncompleteList.add(scheduleEvent);
            }
        }

        dataList.clear();
        dataList.addAll(uncompleteList);
        dataList.addAll(completeList);
        recyclerView.getAdapter().notifyDataSetChanged();

        showOrHideCompleteInfo();
    }

    /**
     * A repeating event is complete when any record in recordsOfToday has its id, whatever the
     * record's state. A one-off event uses its stored isComplete flag.
     */
    private boolean isComplete(ScheduleEvent scheduleEvent) {
        boolean isComplete;
        if (scheduleEvent.isRepeat) {
            isComplete = false;
            for (EventRecord record : recordsOfToday) {
                if (record.eventId == scheduleEvent.id) {
                    isComplete = true;
                    break;
                }
            }
        } else {
            isComplete = scheduleEvent.isComplete;
        }
        return isComplete;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Close the open row so it is not left open when the fragment comes back.
        closeOpendItemIfExit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only when the fragment becomes visible again; hiding leaves the row as it is.
            closeOpendItemIfExit();
        }
    }

    /**
     * Puts a new event at the top of the list and animates it in, after scrolling to position 0.
     * Nothing is written to a DAO here.
     */
    public void addHabbit(ScheduleEvent scheduleEvent) {
        recyclerView.scrollToPosition(0);
        dataList.add(0, scheduleEvent);
        recyclerView.getAdapter().notifyItemInserted(0);
        showOrHideCompleteInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This runs each time the page becomes visible or hidden, and both cases set the toolbar
        // to the primary color.
        super.setUserVisibleHint(isVisibleToUser);
        // The host must be a MainActivity, or the cast throws. The pager calls this before the
        // page is attached, when there is no activity yet.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            mainActivity.setToolbarColor(CompatUtil.getColor(mainActivity, R.color.colorPrimary));
    }

    /**
     * The event must be in dataList; indexOf finds it through ScheduleEvent's equals. The row is
     * removed, the removal is animated, and the all-done message is updated.
     */
    private void removeItemWithUiFresh(ScheduleEvent scheduleEvent) {
        int index = dataList.indexOf(scheduleEvent);
        dataList.remove(index);
        recyclerView.getAdapter().notifyItemRemoved(index);
        showOrHideCompleteInfo();
    }

    /**
     * Radial menu of postpone targets. The arrange button creates it once and reuses it. show
     * stores the event, and every option then acts on the event from the latest show call.
     */
    class SatelliteMenu {
        SatelliteView satelliteView = (SatelliteView) LayoutInflater.from(getContext()).inflate(R.layout.satellite_arrange_time_layout, null);

        private ScheduleEvent scheduleEvent;


        /**
         * Wires each of the seven menu items to its postpone action.
         */
        private SatelliteMenu() {
            satelliteView.findViewById(R.id.d_calendar).setOnClickListener(onDelayToDayClickListener);
            satelliteView.findViewById(R.id.d_day_after_tomorrow).setOnClickListener(onDelayToTheDayAfterTomorrowClickListener);
            satelliteView.findViewById(R.id.d_tomorrow).setOnClickListener(onClickTororrowListener);
            satelliteView.findViewById(R.id.d_this_month).setOnClickListener(onDelayInMonthClickListener);
            satelliteView.findViewById(R.id.d_this_week).setOnClickListener(onClickThisWeekListener);
            satelliteView.findViewById(R.id.d_today).setOnClickListener(onClickTodayListener);
            satelliteView.findViewById(R.id.d_oneday).setOnClickListener(onClickOnedayLaterListener);

        }

        /**
         * Moves the event to today's start but keeps the row and rebinds it, so an overdue one-off
         * event loses its overdue suffix.
         */
        private final View.OnClickListener onClickTodayListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                scheduleEvent.startTime = DateUtil.getTodayStartTime();
                ScheduleEventDao.replace(scheduleEvent);
                recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
            }
        };

        /**
         * Long.MAX_VALUE is later than any real day, so the event leaves today's list. The change
         * is saved and the row removed.
         */
        private final View.OnClickListener onClickOnedayLaterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpendItemIfExit();
                satelliteView.collapse();
                scheduleEvent.startTime = Long.MAX_VALUE;
                ScheduleEventDao.replace(scheduleEvent);
                removeItemWithUiFresh(scheduleEvent);
            }
        };

        /**
         * On the last day of the week, nothing changes unless the snackbar action is tapped, which
         * moves the event 3 days past today's start. On other days DateUtil.getTimeLaterInThisWeek
         * picks the time at once.
         */
        private final View.OnClickListener onClickThisWeekListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                satelliteView.collapse();
                if (DateUtil.isTheLastDayOfWeek(DateUtil.getTodayStartTime())) {
                    // Kept for the action, as the menu may be shown for another row before it is
                    // tapped.
                    final ScheduleEvent scheduleEvent = SatelliteMenu.this.scheduleEvent;
                    Snackbar snackbar = Snackbar.make(v, "今天是本周最后一天，是否推迟到下个星期", Snackbar.LENGTH_LONG);
                    // Nothing changes unless the action is tapped.
                    snackbar.setAction("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            // With today's start T, the new start is T + 3 × MillisInOneDay.
                            scheduleEvent.startTime = DateUtil.getTodayStartTime() + MillisInOneDay * 3;//给3天
                            ScheduleEventDao.replace(scheduleEvent);
                            removeItemWithUiFresh(scheduleEvent);
                            closeOpendItemIfExit();
                        }
                    });
                    snackbar.show();
                } else {
                    // No confirmation on other days; the event is saved and its row removed
                    // straight away.
                    scheduleEvent.startTime = DateUtil.getTimeLaterInThisWeek(DateUtil.getTodayStartTime());
                    ScheduleEventDao.replace(scheduleEvent);
                    removeItemWithUiFresh(scheduleEvent);
                    closeOpendItemIfExit();
                }
            }
        };
        /**
         * Opens a date picker activity. The callback accepts only a date for which
         * DateUtil.isAfterToday is true; any other date shows a toast and leaves the event
         * unchanged.
         */
        private final View.OnClickListener onDelayToDayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                satelliteView.collapse();

                startActivity(PickDateActivity.newIntent(getActivity(), new PickDateActivity.OnDateSelectListener() {
                    @Override
                    public void onDateSelect(int year, int month, int day) {
                        satelliteView.collapse();
                        if (DateUtil.isAfterToday(year, month, day)) {
                            // The event starts at the beginning of the picked day and leaves
                            // today's list.
                            scheduleEvent.startTime = DateUtil.getDayStartTime(year, month, day);
                            ScheduleEventDao.replace(scheduleEvent);
                            removeItemWithUiFresh(scheduleEvent);
                            closeOpendItemIfExit();
                        } else {
                            ToastUtil.showShortToast("请安排到今天或者未来");
                        }

                    }
                }));
            }
        };
        /**
         * Today's start plus two days: skips tomorrow and lands on the day after.
         */
        private final View.OnClickListener onDelayToTheDayAfterTomorrowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpendItemIfExit();
                satelliteView.collapse();
                scheduleEvent.startTime = DateUtil.getTodayStartTime() + MillisInOneDay * 2;//给2天，明天，后天
                ScheduleEventDao.replace(scheduleEvent);
                removeItemWithUiFresh(scheduleEvent);
            }
        };
        /**
         * Today's start plus one day, which is the start of tomorrow.
         */
        private final View.OnClickListener onClickTororrowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpendItemIfExit();
                satelliteView.collapse();
                scheduleEvent.startTime = DateUtil.getTodayStartTime() + MillisInOneDay * 1;//给1天，明天
                ScheduleEventDao.replace(scheduleEvent);
                removeItemWithUiFresh(scheduleEvent);
            }
        };

        /**
         * Same pattern as the week option. On the last day of the month a confirmed move adds 7
         * days to today's start; otherwise DateUtil.getTimeLaterInThisMonth picks the time.
         */
        private final View.OnClickListener onDelayInMonthClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                if (DateUtil.isTheLastDayOfMonth(DateUtil.getTodayStartTime())) {
                    // Same confirm-on-tap rule as the week option, for the event the menu was
                    // shown for.
                    final ScheduleEvent scheduleEvent = SatelliteMenu.this.scheduleEvent;
                    Snackbar snackbar = Snackbar.make(v, "今天是本月最后一天，是否推迟到下一个月", Snackbar.LENGTH_LONG);
                    snackbar.setAction("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            scheduleEvent.startTime = DateUtil.getTodayStartTime() + MillisInOneDay * 7;//给7天
                            ScheduleEventDao.replace(scheduleEvent);
                            removeItemWithUiFresh(scheduleEvent);
                            closeOpendItemIfExit();
                        }
                    });
                    snackbar.show();
                } else {
                    scheduleEvent.startTime = DateUtil.getTimeLaterInThisMonth(DateUtil.getTodayStartTime());
                    ScheduleEventDao.replace(scheduleEvent);
                    removeItemWithUiFresh(scheduleEvent);

                }
            }
        };

        /**
         * Fits the arc to the room around the tapped view. The base arc runs from 180 to 360
         * degrees with a 110dp radius. Less than 140dp above moves the start to 240 and adds 55 to
         * the radius, giving 165. Less than 140dp below moves the end to 300 and adds half the
         * radius. When both are tight: 240 to 300 degrees, radius 165 + 82 = 247dp.
         */
        public void show(View v, ScheduleEvent scheduleEvent) {
            this.scheduleEvent = scheduleEvent;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The distances in dp from the screen top to the row's top and from the row's top to
            // the screen bottom.
            int spaceAbove = (int) SizeUtil.pxToDp(location[1], getContext());//具体数据先写死
            // Measured from the view's top edge, not its bottom, to the bottom of the screen.
            int spaceBelow = (int) SizeUtil.pxToDp(getResources().getDisplayMetrics().heightPixels - location[1], getContext());
            int angle = 180;
            int radius = 110;
            if (spaceAbove < 140) {
                angle += 60;
                radius += 55;
            }
            int end = 360;
            if (spaceBelow < 140) {
                end -= 60;
                radius += radius / 2;
            }
            satelliteView.expand(v, (int) SizeUtil.dpToPx(radius, getContext()), angle, end);
        }
    }

    /**
     * Picks a time in a separate activity. The hour, minute and alarm flag are saved before the
     * check. A one-off event whose alarm time has already passed only gets a message; otherwise
     * AlarmReceiver schedules the alarm with the application context.
     */
    private final View.OnClickListener onAlarmBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            closeOpendItemIfExit();
            final ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            startActivity(PickTimeActivity.newIntent(getActivity(), new WatchTimePicker.OnTimeSelectListener() {
                @Override
                public void onTimeSelected(int hour, int minute) {
                    scheduleEvent.alarm = true;
                    scheduleEvent.alermHour = hour;
                    scheduleEvent.alermMinute = minute;
                    ScheduleEventDao.replace(scheduleEvent);

                    if (!scheduleEvent.isRepeat && DateUtil.getAlarmTime(scheduleEvent) < System.currentTimeMillis()) {
                        Snackbar.make(v, "时间已过，提醒无效哦", Snackbar.LENGTH_LONG).show();
                    } else {
                        AlarmReceiver.setAlarm(getContext().getApplicationContext(), scheduleEvent);
                        Snackbar.make(v, "提醒时间：" + DateUtil.getAlarmTimeStr(scheduleEvent), Snackbar.LENGTH_LONG).show();

                    }
                }
            }

            ));
        }
    };

    /**
     * A repeating event opens DetailActivity, passing the center of the tapped view in window
     * coordinates, with the default transition turned off. A one-off event first closes any other
     * open row, then slides open its own row. The wrapper is taken from the view's parent, so the
     * tapped view must sit directly inside the SlideListItemWrapper.
     */
    private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            if (scheduleEvent.isRepeat) {
                int[] location = new int[2];
                v.getLocationInWindow(location);
                startActivity(DetailActivity.newIntent(getActivity(), scheduleEvent,
                        location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2));
                getActivity().overridePendingTransition(0, 0);
            } else {
                closeOpendItemIfExit();
                slideListItemWrapper = (SlideListItemWrapper) v.getParent();
                slideListItemWrapper.openMenu();
            }
        }
    };

    /**
     * The event is read from the tag and kept as final for the snackbar action. Storage and the
     * list change only if that action is tapped.
     */
    private final View.OnClickListener onDeleteBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            closeOpendItemIfExit();
            final ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            Snackbar snackbar = Snackbar.make(v, "删除\"" + scheduleEvent.name + "\"的所有记录吗", Snackbar.LENGTH_LONG);
            snackbar.setAction("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    ScheduleEventDao.delete(scheduleEvent);
                    removeItemWithUiFresh(scheduleEvent);
                }
            });
            snackbar.show();
        }
    };

    /**
     * A repeating event gets a COMPLETE record for today, written to storage and also added to
     * recordsOfToday so isComplete sees it without a reload. A one-off event sets and saves its
     * own flag.
     */
    private final View.OnClickListener onCompleteBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            closeOpendItemIfExit();
            ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            if (scheduleEvent.isRepeat) {//每日自动重复
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                EventRecord eventRecord = new EventRecord(year, month, day, scheduleEvent.id);
                eventRecord.state = EventState.COMPLETE;
                RecordDao.replace(eventRecord);
                recordsOfToday.add(eventRecord);
            } else {
                scheduleEvent.isComplete = true;
                ScheduleEventDao.replace(scheduleEvent);
            }

            // 移位交换
            int index = dataList.indexOf(scheduleEvent);
            dataList.remove(index);
            dataList.add(scheduleEvent);
            recyclerView.getAdapter().notifyItemRemoved(index);
            recyclerView.getAdapter().notifyItemRangeInserted(dataList.size() - 1, 1);
            showOrHideCompleteInfo();
        }
    };

    /**
     * Reverses completion, then moves the row to the top of the list.
     */
    private final View.OnClickListener onUndoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            if (scheduleEvent.isRepeat) {

                // Deletes the first record of today with this event's id, from storage and from
                // memory. The break is needed because removing from a list during a for-each loop
                // throws ConcurrentModificationException on the next step.
                for (EventRecord record : recordsOfToday) {
                    if (record.eventId == scheduleEvent.id) {
                        RecordDao.delete(record);
                        recordsOfToday.remove(record);
                        break;
                    }
                }

            } else {
                scheduleEvent.isComplete = false;
                ScheduleEventDao.replace(scheduleEvent);
            }

            // The row is removed from its current place first, then inserted again at 0 as a
            // pending row.
            removeItemWithUiFresh(scheduleEvent);
            dataList.add(0, scheduleEvent);
            recyclerView.getAdapter().notifyItemRangeInserted(0, 1);

            closeOpendItemIfExit();
            showOrHideCompleteInfo();
        }
    };

    /**
     * Opens the editor with the event, the center of the tapped view in window coordinates and the
     * event color, with the default transition turned off.
     */
    private final View.OnClickListener onEditBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            closeOpendItemIfExit();
            final ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            int[] location = new int[2];
            v.getLocationInWindow(location);
            startActivity(CreateOrModifyActivity.newIntent(getActivity(), scheduleEvent,
                    location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2, scheduleEvent.color));
            getActivity().overridePendingTransition(0, 0);
        }
    };

    /**
     * The row currently slid open, or null when none is open.
     */
    private SlideListItemWrapper slideListItemWrapper;

    /**
     * When a row starts sliding, any row already open is closed and the sliding row becomes the
     * tracked one.
     */
    private final SlideListItemWrapper.ViewSlideListener slideListener = new SlideListItemWrapper.ViewSlideListener() {
        @Override
        public void onViewSliding(SlideListItemWrapper slideListItemWrapper) {
            closeOpendItemIfExit();
            ToDoListOfTodayFragment.this.slideListItemWrapper = slideListItemWrapper;
        }
    };

    private SatelliteMenu satelliteMenu;

    /**
     * Closes the tracked row, if any, and clears the field so it is not closed twice.
     */
    private void closeOpendItemIfExit() {
        if (slideListItemWrapper != null) {
            slideListItemWrapper.closeMenu();
            slideListItemWrapper = null;
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        int type;
        @Id(R.id.first_show)
        View vFirstView;
        @Id(R.id.tv_name)
        TextView tvName;
        @Id(R.id.iv_type)
        ImageView ivType;
        @Id(R.id.btn_arrange)
        View btnArrange;
        @Id(R.id.btn_alarm)
        View btnAlarm;
        @Id(R.id.btn_delete)
        View btnDelete;
        @Id(R.id.btn_undo)
        View btnUndo;
        @Id(R.id.btn_done)
        View btnComplete;
        @Id(R.id.btn_edit)
        View btnEditRoutine;

        public Holder(View itemView, int type) {
            super(itemView);
            this.type = type;
            if (type == 1)
                return;
            // Fills the @Id fields from the row layout before the listeners are attached to them.
            InjectionUtil.loadView(itemView, this);
            vFirstView.setOnClickListener(onItemClickListener);
            SlideListItemWrapper s = (SlideListItemWrapper) itemView.findViewById(R.id.slideListItemWrapper);
            s.setSlideListener(slideListener);
            btnComplete.setOnClickListener(onCompleteBtnClickListener);
            btnDelete.setOnClickListener(onDeleteBtnClickListener);
            btnUndo.setOnClickListener(onUndoBtnClickListener);
            btnAlarm.setOnClickListener(onAlarmBtnClickListener);
            btnEditRoutine.setOnClickListener(onEditBtnClickListener);
            // The single SatelliteMenu is created on the first tap and reused for every later row.
            btnArrange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (satelliteMenu == null)
                        satelliteMenu = new SatelliteMenu();
                    satelliteMenu.show(v, (ScheduleEvent) v.getTag());
                }
            });
        }
    }

    public static ToDoListOfTodayFragment newInstance() {
        return new ToDoListOfTodayFragment();
    }


    private void showOrHideCompleteInfo() {
        // Shows the all-done message when every event is complete, and also when the list is
        // empty.
        tvComplete.setVisibility(isAllTaskCompleteToday() ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the same test as isComplete for each event in dataList and returns false at the first
     * pending one. An empty list returns true.
     */
    private boolean isAllTaskCompleteToday() {

        for (ScheduleEvent scheduleEvent : dataList) {
            if (scheduleEvent.isRepeat ? !isComplete(scheduleEvent) : !scheduleEvent.isComplete) {
                return false;
            }
        }
        return true;
    }

}
