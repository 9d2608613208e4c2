/*
 * Parses start and end strings into calendars and builds a bottom dialog with day, hour and minute
 * pickers that are chained together. show fills the days from the start's date through the end's
 * date, which resets the hours, which in turn resets the minutes. Turning the day picker
 * recomputes the hours, and turning the hour picker recomputes the minutes. Only the first and
 * last day and hour are narrowed by the start and end, so only times within [start, end] can be
 * picked. On confirm, the time is rebuilt from the start's date plus the day index, with the
 * picked hour and minute, and is formatted back into FORMAT.
 */
package com.galriro.maitexi.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galriro.maitexi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom dialog with day, hour and minute pickers limited to [start, end], both
 * "yyyy-MM-dd HH:mm"; OK hands the picked time to the handler in the same form.
 */
public class TimeSelector {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private Context context;
    private ResultHandler handler;
    private Dialog seletorDialog;
    private NumberPicker mNpDay, mNpHour, mNpMinute;
    private TextView mTvCancel, mTvConfirm;
    /**
     * The bounds for every picker are read from these two calendars; the day index is counted from
     * the date of mStartCalendar.
     */
    private Calendar mStartCalendar, mEndCalendar;

    public TimeSelector(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        mStartCalendar = toCalendar(startDate);
        mEndCalendar = toCalendar(endDate);
        initDialog();
        initView();
    }

    /**
     * This has no effect on an open dialog; the next show uses it, because initDays and the range
     * updates read mStartCalendar.
     */
    public void setStartCalendar(String startDate) {
        mStartCalendar = toCalendar(startDate);
    }

    public void show() {
        initDays();
        seletorDialog.show();
    }

    private void initDialog() {
        seletorDialog = new Dialog(context, R.style.time_dialog);
        seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        seletorDialog.setContentView(R.layout.dialog_time_selector);
        Window window = seletorDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.getInstance(context).getScreenWidth();
        window.setAttributes(params);
    }

    private void initView() {
        mNpDay = (NumberPicker) seletorDialog.findViewById(R.id.np_day);
        mNpHour = (NumberPicker) seletorDialog.findViewById(R.id.np_hour);
        mNpMinute = (NumberPicker) seletorDialog.findViewById(R.id.np_minute);
        mTvCancel = (TextView) seletorDialog.findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) seletorDialog.findViewById(R.id.tv_confirm);
        // Pads to two digits, so 5 is shown as "05"; the day picker uses its own labels instead.
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };
        mNpHour.setFormatter(twoDigits);
        mNpMinute.setFormatter(twoDigits);
        // A new day can change which hours are allowed, because only the first and last days are
        // narrowed.
        mNpDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateHours();
            }
        });
        mNpHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMinutes();
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seletorDialog.dismiss();
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day value is the offset from the start's date, so value 1 means the midnight
                // after the start's date, with the picked hour and minute then set on it.
                Calendar time = dayAt(mNpDay.getValue());
                time.set(Calendar.HOUR_OF_DAY, mNpHour.getValue());
                time.set(Calendar.MINUTE, mNpMinute.getValue());
                handler.handle(DateUtil.format(time.getTime(), FORMAT));
                seletorDialog.dismiss();
            }
        });
    }

    /**
     * One entry for each date from the start's to the end's, the first selected.
     */
    private void initDays() {
        List<String> days = new ArrayList<>();
        // Each step adds one day starting from midnight of the start's date, for as long as the
        // day is not after the end. The end's own date is included because its midnight is never
        // after the end time. For example, a start at 22:40 and an end two days later at 09:15
        // give three entries.
        for (Calendar day = dayAt(0); !day.after(mEndCalendar); day.add(Calendar.DAY_OF_MONTH, 1)) {
            days.add(DateUtil.format(day.getTime(), "yyyy-MM-dd"));
        }
        // Labels are cleared before the range changes for the same reason as in PassengerSelector:
        // the old array never has to cover the new range.
        mNpDay.setDisplayedValues(null);
        setRange(mNpDay, 0, days.size() - 1);
        mNpDay.setDisplayedValues(days.toArray(new String[0]));
        // setValue does not trigger the change listener, so updateHours is called explicitly to
        // narrow the hours for the first day.
        mNpDay.setValue(0);
        updateHours();
    }

    private void updateHours() {
        int day = mNpDay.getValue();
        // With a start at 22:40, the first day allows hours 22 to 23. With an end at 09:15, the
        // last day allows 0 to 9. Any day in between allows 0 to 23. When there is a single day,
        // both bounds apply.
        setRange(mNpHour, day == 0 ? mStartCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                day == mNpDay.getMaxValue() ? mEndCalendar.get(Calendar.HOUR_OF_DAY) : 23);
        // The hour may have been pulled back into its new range, so the minute bounds must be
        // recomputed to match it.
        updateMinutes();
    }

    private void updateMinutes() {
        int day = mNpDay.getValue();
        int hour = mNpHour.getValue();
        // With a start at 22:40, hour 22 on the first day allows minutes 40 to 59 and hour 23
        // allows 0 to 59. On the last day, with an end at 09:15, hour 9 allows 0 to 15.
        boolean first = day == 0 && hour == mStartCalendar.get(Calendar.HOUR_OF_DAY);
        boolean last = day == mNpDay.getMaxValue() && hour == mEndCalendar.get(Calendar.HOUR_OF_DAY);
        setRange(mNpMinute, first ? mStartCalendar.get(Calendar.MINUTE) : 0,
                last ? mEndCalendar.get(Calendar.MINUTE) : 59);
    }

    /**
     * Midnight of the start's date plus index days.
     */
    private Calendar dayAt(int index) {
        // The start calendar is cloned so that it stays unchanged; adding days after zeroing the
        // time lets Calendar handle month and year rollover.
        Calendar day = (Calendar) mStartCalendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    /**
     * Widens first so that min never passes max on the way; the value is kept within the range.
     */
    private static void setRange(NumberPicker picker, int min, int max) {
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
    }

    /**
     * The string must match FORMAT, because it is read through DateUtil.parse with that pattern.
     */
    private static Calendar toCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtil.parse(time, FORMAT));
        return calendar;
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
