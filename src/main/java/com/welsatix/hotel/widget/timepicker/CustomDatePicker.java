/*
 * Shows a dialog of NumberPicker wheels for year, month, day and optionally hour and minute,
 * bounded by start and end times parsed once in the constructor. show clamps the initial value
 * into that range, makes the day wheel follow year and month, and on confirm rebuilds a Calendar,
 * checks it against the range and passes the formatted text to the handler. showSpecificTime and
 * setIsLoop must be called before show, because show reads them while it builds the wheels.
 */
package com.welsatix.hotel.widget.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.welsatix.hotel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择：年、月、日（可选时、分）滚轮，只能选开始时间与结束时间之间的时间，
 * "确定"后以 "yyyy-MM-dd HH:mm"（或 "yyyy-MM-dd"）交给 ResultHandler
 */
public class CustomDatePicker {
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final ResultHandler handler;
    /**
     * Null when the constructor's text does not parse; show then refuses to open.
     */
    private final Calendar start;
    private final Calendar end;
    /**
     * False means date only: the hour and minute wheels are hidden and ignored, and the result
     * uses the date format.
     */
    private boolean specificTime;
    private boolean loop = true;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        this.start = parse(startDate);
        this.end = parse(endDate);
    }

    public void showSpecificTime(boolean show) {
        specificTime = show;
    }

    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    public void show(String time) {
        // Equal start and end are also rejected, since start must be strictly before end.
        if (start == null || end == null || !start.before(end)) {
            Toast.makeText(context, "开始时间不能晚于结束时间", Toast.LENGTH_LONG).show();
            return;
        }
        // An unparsable or out-of-range initial time is clamped, e.g. a time before start opens
        // the dialog at start.
        Calendar selected = parse(time);
        if (selected == null || selected.before(start)) {
            selected = (Calendar) start.clone();
        } else if (selected.after(end)) {
            selected = (Calendar) end.clone();
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        // Only the year wheel follows the range; month and day wheels span the whole calendar, so
        // out-of-range picks are caught on confirm.
        NumberPicker year = picker(dialog, R.id.np_year, start.get(Calendar.YEAR), end.get(Calendar.YEAR), selected.get(Calendar.YEAR));
        NumberPicker month = picker(dialog, R.id.np_month, 1, 12, selected.get(Calendar.MONTH) + 1);
        // The day wheel starts with the length of the selected month, e.g. 29 for February 2024.
        NumberPicker day = picker(dialog, R.id.np_day, 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), selected.get(Calendar.DAY_OF_MONTH));
        NumberPicker hour = picker(dialog, R.id.np_hour, 0, 23, selected.get(Calendar.HOUR_OF_DAY));
        NumberPicker minute = picker(dialog, R.id.np_minute, 0, 59, selected.get(Calendar.MINUTE));
        hour.setVisibility(specificTime ? View.VISIBLE : View.GONE);
        minute.setVisibility(specificTime ? View.VISIBLE : View.GONE);
        // Recomputes the month length from the first of the chosen month, e.g. switching to
        // February 2023 lowers the maximum to 28, and NumberPicker pulls a higher day value down
        // to it.
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldVal, newVal) -> {
            Calendar c = Calendar.getInstance();
            c.set(year.getValue(), month.getValue() - 1, 1);
            day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        };
        year.setOnValueChangedListener(monthChanged);
        month.setOnValueChangedListener(monthChanged);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_define).setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            // clear zeroes seconds and milliseconds, so only the picked fields take part in the
            // range check.
            c.clear();
            c.set(year.getValue(), month.getValue() - 1, day.getValue(),
                    specificTime ? hour.getValue() : 0, specificTime ? minute.getValue() : 0);
            String format = specificTime ? FORMAT_TIME : FORMAT_DATE;
            // In date-only mode start is cut to midnight so its own day passes; end is compared as
            // is, e.g. end 2024-05-10 18:00 admits 2024-05-10, taken as midnight.
            if (c.before(truncate(start)) || c.after(end)) {
                Toast.makeText(context, "请选择" + format(start, format) + "至" + format(end, format) + "之间的时间",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // An out-of-range pick leaves the dialog open; a valid one dismisses it before the
            // handler runs.
            dialog.dismiss();
            handler.handle(format(c, format));
        });
        dialog.show();
    }

    /**
     * Sets min and max before the value, because NumberPicker clamps the value to the current
     * bounds.
     */
    private NumberPicker picker(Dialog dialog, int id, int min, int max, int value) {
        NumberPicker picker = dialog.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Wrapping follows setIsLoop as it stands when show runs.
        picker.setWrapSelectorWheel(loop);
        return picker;
    }

    /** 只选日期时，开始时间那一天本身也可选 */
    private Calendar truncate(Calendar c) {
        // With times shown, the exact start is kept.
        if (specificTime) {
            return c;
        }
        Calendar day = (Calendar) c.clone();
        // Seconds stay as parsed, which is zero, because parse only reads up to minutes.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        return day;
    }

    private static String format(Calendar c, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(c.getTime());
    }

    /** "yyyy-MM-dd HH:mm"（可带秒）或 "yyyy-MM-dd"；无法解析时为 null */
    private static Calendar parse(String time) {
        if (time == null) {
            return null;
        }
        String text = time.trim();
        try {
            Calendar c = Calendar.getInstance();
            // Text longer than 10 characters uses the time pattern; SimpleDateFormat.parse reads
            // from the start and ignores trailing text, so "2024-05-10 08:30:15" gives 08:30.
            c.setTime(new SimpleDateFormat(text.length() > 10 ? FORMAT_TIME : FORMAT_DATE, Locale.CHINA).parse(text));
            return c;
        } catch (ParseException e) {
            // Bad text yields null instead of an exception.
            return null;
        }
    }
}
