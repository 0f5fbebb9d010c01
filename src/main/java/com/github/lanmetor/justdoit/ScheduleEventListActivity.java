/*
 * Shows the events returned by ScheduleEventDao.getAllUncompleteEvent in a RecyclerView and
 * reloads them on every resume. Each row can be completed, undone, deleted, edited, given an
 * alarm, or moved to a new start date. Every clickable view in a row carries that row's
 * ScheduleEvent as its tag, so each click listener reads the event from the clicked view, saves it
 * through ScheduleEventDao, then changes dataList and notifies the adapter at the matching index.
 * Only one slid-open row is kept at a time, in slideListItemWrapper, and closeOpendItemIfExit
 * closes it before another opens, on scroll and on pause. Rescheduling goes through one lazily
 * built SatelliteMenu, whose target event is set by show before its buttons are tapped.
 */
package com.github.lanmetor.justdoit;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.AppBaseActivity;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateUtil;
import com.github.lanmetor.justdoit.widget.SatelliteView;
import com.github.lanmetor.justdoit.widget.SlideListItemWrapper;
import com.github.lanmetor.justdoit.widget.WatchTimePicker;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.InjectionUtil;
import com.ralnozo.template.base.injection.Layout;
import com.ralnozo.template.base.util.SizeUtil;
import com.ralnozo.template.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@Layout(R.layout.activity_schedule_event_list)
public class ScheduleEventListActivity extends AppBaseActivity {
    @Id(R.id.toolbar)
    private Toolbar toolbar;
    @Id(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * The row wrapper whose slide menu is open, or null; every path that opens or slides a row
     * first closes this one, so at most one stays open.
     */
    private SlideListItemWrapper slideListItemWrapper;
    /**
     * Built on the first tap of an arrange button and reused afterwards, so its view is inflated
     * and its listeners are attached once.
     */
    private SatelliteMenu satelliteMenu;
    /**
     * Backs the adapter, so its positions are adapter positions; every change to it below is
     * followed by a matching notify call at the same index.
     */
    private List<ScheduleEvent> dataList = new ArrayList<>();
    /**
     * Opens the time picker for the tapped row's event; on selection the event is marked as
     * alarmed, saved, scheduled through AlarmReceiver, and the chosen time is confirmed in a
     * Snackbar.
     */
    private final View.OnClickListener onAlarmBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            startActivity(PickTimeActivity.newIntent(ScheduleEventListActivity.this, new WatchTimePicker.OnTimeSelectListener() {
                @Override
                public void onTimeSelected(int hourOfDay, int minute) {
                    // The alarm fields are set before replace and setAlarm, so both the stored
                    // record and the scheduled alarm see the new time.
                    scheduleEvent.alarm = true;
                    scheduleEvent.alermHour = hourOfDay;
                    scheduleEvent.alermMinute = minute;
                    ScheduleEventDao.replace(scheduleEvent);
                    AlarmReceiver.setAlarm(ScheduleEventListActivity.this.getApplicationContext(), scheduleEvent);
                    // Hours fall into buckets 0–4, 5–7, 8–11, 12–17 and 18–22, and only 23 reaches
                    // the last branch; for example 14 takes the fourth word.
                    String tiemFragment;
                    if(hourOfDay<5){
                        tiemFragment="凌晨";
                    }else if(hourOfDay<8){
                        tiemFragment="早上";
                    }else if(hourOfDay<12){
                        tiemFragment="上午";
                    }else if(hourOfDay<18){
                        tiemFragment="下午";
                    }else if(hourOfDay<23){
                        tiemFragment="晚上";
                    }else{
                        tiemFragment="深夜";
                    }
                    // Pads to two digits, so hour 7 and minute 5 show as 07:05, while values of 10
                    // and above are used as they are.
                    String hour=hourOfDay<10?("0"+hourOfDay):(""+hourOfDay);
                    String minuteStr=minute<10?("0"+minute):(""+minute);
                    Snackbar.make(v, "提醒时间："+"当天"+tiemFragment+hour+":"+minuteStr, Snackbar.LENGTH_LONG).show();
                }
            }));
        }
    };
    /**
     * Repeating events open DetailActivity from the tapped row's centre; other events instead
     * slide open the row's action menu.
     */
    private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            if (scheduleEvent.isRepeat) {
                // Window location plus half the view size gives the centre: a row at x 0 with
                // width 720 passes x 360.
                int[] loc = new int[2];
                v.getLocationInWindow(loc);
                startActivity(DetailActivity.newIntent(ScheduleEventListActivity.this, scheduleEvent, loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2));
                // Passing 0 for both animations turns off the default activity transition.
                overridePendingTransition(0, 0);
            } else {
                closeOpendItemIfExit();
                // The cast needs the tapped view to be a direct child of a SlideListItemWrapper.
                slideListItemWrapper = ((SlideListItemWrapper) v.getParent());
                slideListItemWrapper.openMenu();
            }
        }
    };
    /**
     * The event is deleted and its row removed only if the Snackbar action is tapped before the
     * Snackbar goes away.
     */
    private final View.OnClickListener onDeleteBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            Snackbar snackbar = Snackbar.make(v, "删除\"" + scheduleEvent.name + "\"的所有记录吗", Snackbar.LENGTH_LONG);
            snackbar.setAction("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduleEventDao.delete(scheduleEvent);
                    ScheduleEventListActivity.this.removeItemWithUiFresh(scheduleEvent);
                }
            });
            snackbar.show();
        }
    };
    /**
     * Marks the event complete, saves it, and moves it from its current position to the end of
     * dataList, so completed rows gather at the bottom until the next reload.
     */
    private final View.OnClickListener onCompleteBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            scheduleEvent.isComplete = true;
            ScheduleEventDao.replace(scheduleEvent);
            // The tag was set from a dataList entry in onBindViewHolder, so indexOf finds the row
            // being tapped.
            int index = dataList.indexOf(scheduleEvent);
            dataList.remove(index);
            dataList.add(scheduleEvent);
            // The two notifications mirror the remove-then-append on dataList: with 5 items and
            // index 1, the item is removed at 1 and inserted at 4.
            recyclerView.getAdapter().notifyItemRemoved(index);
            recyclerView.getAdapter().notifyItemRangeInserted(dataList.size() - 1, 1);
            closeOpendItemIfExit();
        }
    };
    private final View.OnClickListener onUndoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears completion, saves the event, and leaves the row menu closed afterwards, like
            // the complete button.
            ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();
            scheduleEvent.isComplete = false;
            ScheduleEventDao.replace(scheduleEvent);
            // The row moves back to the top, as in today's list.
            int index = dataList.indexOf(scheduleEvent);
            dataList.remove(index);
            dataList.add(0, scheduleEvent);
            recyclerView.getAdapter().notifyItemRemoved(index);
            recyclerView.getAdapter().notifyItemRangeInserted(0, 1);
            closeOpendItemIfExit();
        }
    };
    /**
     * Opens CreateOrModifyActivity for the event, passing the button's centre point in the window
     * and the event's colour.
     */
    private final View.OnClickListener onEditBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScheduleEvent scheduleEvent = (ScheduleEvent) v.getTag();

            int[] loc = new int[2];
            v.getLocationInWindow(loc);

            startActivity(CreateOrModifyActivity.newIntent(ScheduleEventListActivity.this, scheduleEvent, loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2, scheduleEvent.color));
            overridePendingTransition(0, 0);
        }
    };
    /**
     * Called when a row starts sliding: the previously open row closes and the sliding one becomes
     * the tracked open row.
     */
    private final SlideListItemWrapper.ViewSlideListener slideListener = new SlideListItemWrapper.ViewSlideListener() {
        @Override
        public void onViewSliding(SlideListItemWrapper v) {
            closeOpendItemIfExit();
            ScheduleEventListActivity.this.slideListItemWrapper = v;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that adapter changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new RecyclerView.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ScheduleEventListActivity.this).inflate(R.layout.arrange_to_do_item, parent, false);
                return new Holder(view);
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                // Every clickable view gets the bound event as its tag, because a recycled holder
                // may still carry the tags of an event shown before.
                ScheduleEvent dataItem = dataList.get(position);
                holder.tvName.setText(dataItem.name);
                holder.vFirstView.setTag(dataItem);
                holder.itemView.setTag(dataItem);
                holder.tvName.setTag(dataItem);
                holder.btnDelete.setTag(dataItem);
                holder.btnComplete.setTag(dataItem);
                holder.btnUndo.setTag(dataItem);
                holder.btnArrange.setTag(dataItem);
                holder.btnEditRoutine.setTag(dataItem);
                holder.btnAlarm.setTag(dataItem);

                // Both branches set a background, so a recycled holder never keeps the grey of an
                // earlier rescheduled row.
                if (rescheduledEvents.contains(dataItem)) {
                    holder.itemView.setBackgroundColor(Color.parseColor("#EAEAEA"));
                } else {
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }

                if (dataItem.isComplete) {
                    // setFlags replaces every paint flag, so completed rows get strike-through and
                    // the other branch swaps it back for subpixel text.
                    holder.tvName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tvName.setTextColor(CompatUtil.getColor(ScheduleEventListActivity.this, R.color.font_gray));
                    holder.tvSub.setTextColor(CompatUtil.getColor(ScheduleEventListActivity.this, R.color.font_gray));
                    // Completed rows show only the undo button; other rows show every button
                    // except undo.
                    setGone(holder.btnComplete, holder.btnAlarm, holder.btnArrange, holder.btnDelete, holder.btnEditRoutine);
                    setVisiable(holder.btnUndo);
                } else {
                    holder.tvName.getPaint().setFlags(Paint.SUBPIXEL_TEXT_FLAG);
                    setVisiable(holder.btnComplete, holder.btnAlarm, holder.btnArrange, holder.btnDelete, holder.btnEditRoutine);
                    setGone(holder.btnUndo);
                    holder.tvName.setTextColor(CompatUtil.getColor(ScheduleEventListActivity.this, R.color.font_cyan));
                    holder.tvSub.setTextColor(CompatUtil.getColor(ScheduleEventListActivity.this, R.color.font_cyan));
                }

                // Repeating events show their start date; others show a label from the first check
                // that matches, in the order past, today, tomorrow, the day after, this week, then
                // month and day.
                if (dataItem.isRepeat) {
                    holder.tvSub.setText("开始于" + DateUtil.getYearMontDay(dataItem.startTime));
                } else {
                    String subInfo;
                    if (DateUtil.isBeforeToday(dataItem.startTime)) {
                        subInfo = "已延期";
                    } else if (DateUtil.isToday(dataItem.startTime)) {
                        subInfo = "今天";
                    } else if (DateUtil.isTomorrow(dataItem.startTime)) {
                        subInfo = "明天";
                    } else if (DateUtil.isTheDayAfterTomorrow(dataItem.startTime)) {
                        subInfo = "后天";
                    } else if (DateUtil.isThisWeek(dataItem.startTime)) {
                        subInfo = "本周" + DateUtil.getWeekDay(dataItem.startTime);
                    } else {
                        subInfo = DateUtil.getMonthDay(dataItem.startTime);
                    }
                    holder.tvSub.setText(subInfo);
                }

                if (dataItem.alarm) {
                    // Appended after the label set above; hour and minute are not padded here, so
                    // 9 and 5 are shown as 9 and 5.
                    holder.tvSub.append("    " + "提醒：" + dataItem.alermHour + "点" + dataItem.alermMinute + "分");
                }

            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll closes the open row menu, so a slid-open row does not move off screen
                // while open.
                closeOpendItemIfExit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here makes changes saved by the edit, detail and picker screens show when
        // returning to this list.
        loadData();
    }

    /**
     * Refills the same dataList object that the adapter reads, then shows the no_task view only
     * when the list is empty.
     */
    private void loadData() {
        List<ScheduleEvent> list = ScheduleEventDao.getAllUncompleteEvent();
        dataList.clear();
        dataList.addAll(list);
        recyclerView.getAdapter().notifyDataSetChanged();
        if (dataList.isEmpty()) {
            setVisiable(R.id.no_task);
        } else {
            setGone(R.id.no_task);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the open row so it is not left slid open while the activity is paused.
        closeOpendItemIfExit();
    }

    /**
     * Does nothing when no row is open; clearing the field afterwards stops the same wrapper from
     * being closed again on the next call.
     */
    private void closeOpendItemIfExit() {
        if (null != slideListItemWrapper) {
            slideListItemWrapper.closeMenu();
            slideListItemWrapper = null;
        }
    }

    /**
     * The index is taken before removal so notifyItemRemoved reports the position the row had; the
     * empty view is updated in the same step.
     */
    private void removeItemWithUiFresh(ScheduleEvent scheduleEvent) {
        int index = dataList.indexOf(scheduleEvent);
        dataList.remove(index);
        if (dataList.isEmpty()) {
            setVisiable(R.id.no_task);
        } else {
            setGone(R.id.no_task);
        }
        recyclerView.getAdapter().notifyItemRemoved(index);
    }

    /**
     * Looks up the row's views and attaches listeners once per holder; the listeners read the
     * event from the view tag at click time, so they stay correct after rebinding.
     */
    class Holder extends RecyclerView.ViewHolder {
        @Id(R.id.tv_name)
        TextView tvName;
        @Id(R.id.tv_sub)
        TextView tvSub;
        @Id(R.id.first_show)
        View vFirstView;
        @Id(R.id.btn_done)
        View btnComplete;
        @Id(R.id.btn_undo)
        View btnUndo;
        @Id(R.id.btn_arrange)
        View btnArrange;
        @Id(R.id.btn_edit)
        View btnEditRoutine;
        @Id(R.id.btn_delete)
        View btnDelete;
        @Id(R.id.btn_alarm)
        View btnAlarm;

        public Holder(View itemView) {
            super(itemView);
            // Fills the @Id fields from itemView; it must run before the fields below are used.
            InjectionUtil.loadView(itemView, this);
            vFirstView.setOnClickListener(onItemClickListener);
            SlideListItemWrapper s = ((SlideListItemWrapper) itemView.findViewById(R.id.slideListItemWrapper));
            s.setSlideListener(slideListener);
            btnComplete.setOnClickListener(onCompleteBtnClickListener);
            // Tints the arrange and alarm icons with the cyan colour resource, which requires
            // those two views to be ImageViews.
            CompatUtil.setFilterWithColorRes((ImageView) btnArrange, R.color.font_cyan);
            CompatUtil.setFilterWithColorRes((ImageView) btnAlarm, R.color.font_cyan);
            btnDelete.setOnClickListener(onDeleteBtnClickListener);
            btnUndo.setOnClickListener(onUndoBtnClickListener);
            btnAlarm.setOnClickListener(onAlarmBtnClickListener);
            btnEditRoutine.setOnClickListener(onEditBtnClickListener);
            btnArrange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Closes the open row, then posts the satellite menu display with a delay of
                    // 200 through the inherited postDelay.
                    closeOpendItemIfExit();
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (null == satelliteMenu) {
                                satelliteMenu = new SatelliteMenu();
                            }
                            satelliteMenu.show(v, (ScheduleEvent) v.getTag());
                        }
                    }, 200);
                }
            });
        }

    }

    /**
     * Events moved through the satellite menu during this activity's life; onBindViewHolder greys
     * their rows, and loadData does not clear the set, so the grey stays across reloads.
     */
    private HashSet rescheduledEvents = new HashSet();

    /**
     * Radial menu of rescheduling choices for one event at a time; show sets the target and places
     * the menu around the tapped button.
     */
    class SatelliteMenu {
        /**
         * Inflated without a parent; show hands it the button it should expand around.
         */
        SatelliteView satelliteView = ((SatelliteView) LayoutInflater.from(ScheduleEventListActivity.this).
                inflate(R.layout.satellite_arrange_time_layout, null));
        /**
         * The target event, replaced by each show call; the option listeners read it when they
         * run.
         */
        private ScheduleEvent scheduleEvent;

        private SatelliteMenu() {
            // Tapping the menu outside its options collapses it without changing the event.
            satelliteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    satelliteView.collapse();
                }
            });
            satelliteView.findViewById(R.id.d_calendar).setOnClickListener(onDelayToDayClickListener);
            satelliteView.findViewById(R.id.d_day_after_tomorrow).setOnClickListener(onDelayToTheDayAfterTomorrowClickListener);
            satelliteView.findViewById(R.id.d_tomorrow).setOnClickListener(onClickTororrowListener);
            satelliteView.findViewById(R.id.d_this_month).setOnClickListener(onDelayInMonthClickListener);
            satelliteView.findViewById(R.id.d_this_week).setOnClickListener(onClickThisWeekListener);
            satelliteView.findViewById(R.id.d_today).setOnClickListener(onClickTodayListener);
            satelliteView.findViewById(R.id.d_oneday).setOnClickListener(onClickOnedayLaterListener);
        }

        /**
         * Each option collapses the menu, sets the start time, saves the event, refreshes its row
         * at its dataList index, and adds it to rescheduledEvents.
         */
        private final View.OnClickListener onClickTodayListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                scheduleEvent.startTime = DateUtil.getTodayStartTime();
                ScheduleEventDao.replace(scheduleEvent);
                recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
                rescheduledEvents.add(scheduleEvent);
            }
        };
        private final View.OnClickListener onClickOnedayLaterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                // Sets the start time to Long.MAX_VALUE rather than to a date computed from today.
                scheduleEvent.startTime = Long.MAX_VALUE;
                ScheduleEventDao.replace(scheduleEvent);
                recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
                rescheduledEvents.add(scheduleEvent);
            }
        };
        private final View.OnClickListener onClickThisWeekListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                // On the last day of the week the move needs confirmation; otherwise the time
                // comes from DateUtil.getTimeLaterInThisWeek for today's start.
                if (DateUtil.isTheLastDayOfWeek(DateUtil.getTodayStartTime())) {
                    // Kept for the action, as the menu may be shown for another row before it is
                    // tapped.
                    final ScheduleEvent scheduleEvent = SatelliteMenu.this.scheduleEvent;
                    Snackbar snackbar = Snackbar.make(v, "今天是本周最后一天，是否推迟到下个星期", Snackbar.LENGTH_LONG);
                    snackbar.setAction("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Moves to today's start plus three days, for example T plus 3 times
                            // DAY_MILISECOND.
                            scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND * 3;
                            ScheduleEventDao.replace(scheduleEvent);
                            recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
                            rescheduledEvents.add(scheduleEvent);
                        }
                    });
                    snackbar.show();
                } else {
                    scheduleEvent.startTime = DateUtil.getTimeLaterInThisWeek(DateUtil.getTodayStartTime());
                    ScheduleEventDao.replace(scheduleEvent);
                    recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
                    rescheduledEvents.add(scheduleEvent);
                }
            }
        };
        private final View.OnClickListener onDelayToDayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                // Opens a date picker; only a date that DateUtil.isAfterToday accepts is applied,
                // and any other date shows a toast and leaves the event unchanged.
                ScheduleEventListActivity.this.startActivity(PickDateActivity.newIntent(ScheduleEventListActivity.this, new PickDateActivity.OnDateSelectListener() {
                    @Override
                    public void onDateSelect(int year, int month, int dayOfMonth) {
                        satelliteView.collapse();
                        if (DateUtil.isAfterToday(year, month, dayOfMonth)) {
                            scheduleEvent.startTime = DateUtil.getDayStartTime(year, month, dayOfMonth);
                            ScheduleEventDao.replace(scheduleEvent);
                            recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
                            rescheduledEvents.add(scheduleEvent);
                        } else {
                            ToastUtil.showShortToast("请安排到今天或者未来");
                        }

                    }
                }));
            }
        };
        private final View.OnClickListener onDelayToTheDayAfterTomorrowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                // Today's start plus two days.
                scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND * 2;
                ScheduleEventDao.replace(scheduleEvent);
                recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
                rescheduledEvents.add(scheduleEvent);
            }
        };

        private final View.OnClickListener onClickTororrowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                // Today's start plus one day.
                scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND;
                ScheduleEventDao.replace(scheduleEvent);
                recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
                rescheduledEvents.add(scheduleEvent);
            }
        };
        private final View.OnClickListener onDelayInMonthClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satelliteView.collapse();
                // On the last day of the month the move needs confirmation and goes seven days
                // past today's start; otherwise the time comes from
                // DateUtil.getTimeLaterInThisMonth.
                if (DateUtil.isTheLastDayOfMonth(DateUtil.getTodayStartTime())) {
                    final ScheduleEvent scheduleEvent = SatelliteMenu.this.scheduleEvent;
                    Snackbar snackbar = Snackbar.make(v, "今天是本月最后一天，是否推迟到下一个月", Snackbar.LENGTH_LONG);
                    snackbar.setAction("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND * 7;
                            ScheduleEventDao.replace(scheduleEvent);
                            recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
                            rescheduledEvents.add(scheduleEvent);
                        }
                    });
                    snackbar.show();
                } else {
                    scheduleEvent.startTime = DateUtil.getTimeLaterInThisMonth(DateUtil.getTodayStartTime());
                    ScheduleEventDao.replace(scheduleEvent);
                    recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(scheduleEvent));
                    rescheduledEvents.add(scheduleEvent);
                }
            }
        };

        /**
         * Starts from a 180 to 360 degree arc with a 110 dp radius and narrows and widens it near
         * screen edges: a button 100 dp from the top with ample room below gets start 240 and
         * radius 165; with 80 dp below and ample above it gets end 270 and radius 220.
         */
        public void show(View v, ScheduleEvent scheduleEvent) {
            this.scheduleEvent = scheduleEvent;
            int startAngle = 180;
            int radius = 110;
            int[] loc = new int[2];
            v.getLocationOnScreen(loc);
            // Space is converted to dp so that the fixed thresholds below mean the same on every
            // screen density.
            int spaceAbove = (int) SizeUtil.pxToDp(loc[1], ScheduleEventListActivity.this);
            int spaceBelow = (int) SizeUtil.pxToDp(getResources().getDisplayMetrics().heightPixels - loc[1], ScheduleEventListActivity.this);
            if (spaceAbove < 140) {
                startAngle += 60;
                radius += 55;
            }
            int endAngle = 360;
            // Less than 100 dp below cuts the arc end by 90 degrees, and less than 160 dp cuts it
            // by 60; with both edges tight the radius goes 110, 165, then 330.
            if (spaceBelow < 100) {
                endAngle -= 90;
                radius += radius;
            } else if (spaceBelow < 160) {
                endAngle -= 60;
                radius += radius / 2;
            }

            // The radius is converted back to pixels for expand.
            satelliteView.expand(v, SizeUtil.dpToPx(radius, ScheduleEventListActivity.this), startAngle, endAngle);
        }
    }
}
