/*
 * Lets the user pick a time of day on a watch-face picker with AM/PM toggles, and reports it in
 * 24-hour form to a statically held listener. The picker calls back onTimeSelected with a 12-hour
 * value, and the activity adds 12 when PM is selected. The result is kept in hour and minute,
 * which the AM/PM handlers shift and confirm passes to the listener. On start the activity selects
 * AM or PM from the current time. After 100 ms it sets the picker to now and animates the shown
 * digits up from zero. finish clears the static listener.
 */
package com.github.lanmetor.justdoit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.AppBaseActivity;
import com.github.lanmetor.justdoit.common.config.AnimationConfig;
import com.github.lanmetor.justdoit.widget.CircleAnimationFrame;
import com.github.lanmetor.justdoit.widget.WatchTimePicker;
import com.ralnozo.template.base.injection.Click;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;

import java.util.Calendar;

@Layout(R.layout.dialog_pick_time)
public class PickTimeActivity extends AppBaseActivity implements WatchTimePicker.OnTimeSelectListener {
    /**
     * Set by newIntent and cleared by finish; confirm checks it for null before calling it.
     */
    private static WatchTimePicker.OnTimeSelectListener resultListener;

    @Id(R.id.circle_animation_frame)
    private CircleAnimationFrame circleAnimationFrame;
    @Id(R.id.time_watch)

    private WatchTimePicker timePicker;
    @Id(R.id.tv_hour)
    private TextView tvHour;
    @Id(R.id.tv_minute)
    private TextView tvMinute;
    @Id(R.id.tv_am)
    private TextView tvAm;
    @Id(R.id.tv_pm)
    private TextView tvPm;

    /**
     * Kept in 24-hour form (0–23); this is the value confirm reports.
     */
    private int hour;
    private int minute;


    /**
     * Called by the picker and by the start animation. For example, hour 3 with PM selected stores
     * 15 and shows "15".
     */
    @Override
    public void onTimeSelected(int hour, int minute) {
        this.minute = minute;
        if (tvPm.isSelected()) {
            this.hour = hour + 12;
        } else {
            this.hour = hour;
        }
        tvHour.setText(getFormatedStr(this.hour));
        tvMinute.setText(getFormatedStr(this.minute));
    }

    @Click(R.id.tv_am)
    private void onClickAm(View v) {
        // Moves an afternoon hour to the morning, so 15 becomes 3; hours 0–11 stay as they are.
        if (hour > 11) {
            hour -= 12;
        }
        tvAm.setSelected(true);
        tvPm.setSelected(false);
        tvHour.setText(getFormatedStr(hour));
        tvMinute.setText(getFormatedStr(minute));
    }

    @Click(R.id.tv_pm)
    private void onClickPm(View v) {
        // Moves a morning hour to the afternoon, so 3 becomes 15; hours 12–23 stay as they are.
        if (hour < 12) {
            hour += 12;
        }
        tvAm.setSelected(false);
        tvPm.setSelected(true);
        tvHour.setText(getFormatedStr(hour));
        tvMinute.setText(getFormatedStr(minute));
    }

    public void onClickCancel(View v) {
        circleAnimationFrame.collapse(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM, true, new CircleAnimationFrame.CompleteListener() {
            @Override
            public void onComplete() {
                finish();
            }
        });
    }

    public void onClickConfirm(View v) {
        // The listener runs after the collapse completes and before finish, which then clears it.
        circleAnimationFrame.collapse(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM, true, new CircleAnimationFrame.CompleteListener() {
            @Override
            public void onComplete() {
                if (resultListener != null)
                    resultListener.onTimeSelected(hour, minute);
                finish();
            }
        });
    }

    /**
     * Pads to two digits: 7 gives "07", and 12 stays "12".
     */
    private String getFormatedStr(int num) {
        return num < 10 ? "0" + num : "" + num;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timePicker.setOnTimeSelectListener(this);

        final Calendar calendar = Calendar.getInstance();
        final int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int curMinute = calendar.get(Calendar.MINUTE);

        // Hours 12–23 select PM. This must happen before the first onTimeSelected, which reads
        // tvPm to decide whether to add 12.
        if (curHour > 11) {
            tvPm.setSelected(true);
            tvAm.setSelected(false);
        } else {
            tvPm.setSelected(false);
            tvAm.setSelected(true);
        }

        circleAnimationFrame.expand(CircleAnimationFrame.Gravity.Center, getResources().getInteger(android.R.integer.config_longAnimTime));

        // Runs after a 100 ms delay on the picker; until then hour and minute stay 0.
        timePicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                int hour;
                // The picker takes a 12-hour value, so 17 becomes 5. PM is already selected, so
                // onTimeSelected adds the 12 back.
                if (curHour > 11) {
                    hour = curHour - 12;
                } else {
                    hour = curHour;
                }
                timePicker.setTime(hour, curMinute, true);

                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                final int finalHour = hour;
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        // Counts the display up from zero. With finalHour 5 and curMinute 40, the
                        // halfway frame passes (int) 2.5 = 2 and 20, so under PM it shows 14:20.
                        // The final frame, at value 1, stores the real time.
                        onTimeSelected((int) (finalHour * value), (int) (curMinute * value));
                    }
                });
                valueAnimator.start();
            }
        }, 100);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        // Cleared on every close, whether after confirm, cancel or back.
        resultListener = null;
    }

    @Override
    public void onBackPressed() {
        // Back acts as cancel: it collapses and closes without reporting a time.
        onClickCancel(null);
    }

    public static Intent newIntent(Context context, WatchTimePicker.OnTimeSelectListener timeSelectListener) {
        Intent intent = new Intent(context, PickTimeActivity.class);
        resultListener = timeSelectListener;
        return intent;
    }


}
