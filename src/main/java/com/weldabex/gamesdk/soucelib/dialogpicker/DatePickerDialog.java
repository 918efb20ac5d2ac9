/*
 * Builds a dialog anchored to the bottom of the screen, where year, month and day are picked on
 * three LoopView wheels and handed back through OnDateSelectedListener. Builder.create fills the
 * year wheel from a range around the default date and the month wheel with twelve entries. It
 * fills the day wheel through setDays, which counts the days of the selected month in the given
 * year. A change on the year or month wheel is wired to rerun setDays. The selections stay wheel
 * indexes until the confirm button turns them into calendar values. Cancel dismisses the dialog
 * without calling the listener.
 */
package com.weldabex.gamesdk.soucelib.dialogpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择弹窗：年、月、日三个滚轮，从DefaultDataBean给定的日期开始（月份从1起）
 */
public class DatePickerDialog extends Dialog {

    /**
     * The year wheel starts here unless the default year is earlier.
     */
    private static final int MIN_YEAR = 1900;

    public DatePickerDialog(Context context) {
        super(context);
    }

    public interface OnDateSelectedListener {
        /**
         * dates holds year, month (1-12) and day.
         */
        void onDateSelected(int[] dates);
    }

    public static class Builder {
        private final Context context;
        private final DefaultDataBean defaultData;
        private OnDateSelectedListener onDateSelectedListener;

        public Builder(Context context, DefaultDataBean defaultData) {
            this.context = context;
            this.defaultData = defaultData;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
            this.onDateSelectedListener = onDateSelectedListener;
            return this;
        }

        public DatePickerDialog create() {
            final DatePickerDialog dialog = new DatePickerDialog(context);
            // 16dp converted to pixels; for example, a density of 3 gives 48.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

            // The year range runs from 1900 to this year, widened to take in the given year.
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            final int minYear = Math.min(MIN_YEAR, defaultData.getDefaultYear());
            int maxYear = Math.max(thisYear, defaultData.getDefaultYear());
            List<String> years = new ArrayList<>();
            for (int y = minYear; y <= maxYear; y++) {
                years.add(y + "年");
            }
            List<String> months = new ArrayList<>();
            for (int m = 1; m <= 12; m++) {
                months.add(m + "月");
            }

            final LoopView yearView = new LoopView(context);
            final LoopView monthView = new LoopView(context);
            final LoopView dayView = new LoopView(context);
            // Turns the year into a zero-based index from minYear; with a default year of 1995 and
            // minYear 1900, the wheel opens at index 95.
            yearView.setItems(years, defaultData.getDefaultYear() - minYear);
            // Clamps the month to 1..12 and makes it zero-based, so 0 selects January and 13
            // selects December.
            monthView.setItems(months, Math.max(1, Math.min(12, defaultData.getDefaultMonth())) - 1);
            // Makes the day zero-based. setDays clamps it to the month's length, so a default day
            // of 31 in a 30-day month selects the 30th.
            setDays(dayView, defaultData.getDefaultYear(), monthView, defaultData.getDefaultDay() - 1);

            // A new year or month refills the day wheel, keeping the day where the month has it.
            LoopListener refillDays = new LoopListener() {
                @Override
                public void onItemSelect(int item) {
                    // Passes the old day index, which setDays clamps to the new month's length.
                    // For example, day 31 followed by February in a leap year gives day 29.
                    setDays(dayView, minYear + LoopView.getSelectItem(yearView), monthView, LoopView.getSelectItem(dayView));
                }
            };
            // Only the year and month wheels get the listener, since a change of day never changes
            // how many days there are.
            yearView.loopListener = refillDays;
            monthView.loopListener = refillDays;

            TextView tvCancel = new TextView(context);
            tvCancel.setText("取消");
            tvCancel.setTextColor(0xFF9B9B9B);
            tvCancel.setTextSize(16);
            tvCancel.setPadding(padding, padding, padding, padding);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            TextView tvSure = new TextView(context);
            tvSure.setText("确定");
            tvSure.setTextColor(0xFF5B58C9);
            tvSure.setTextSize(16);
            tvSure.setPadding(padding, padding, padding, padding);
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; without one, confirm only closes the dialog.
                    if (onDateSelectedListener != null) {
                        // Turns indexes back into values: the year by adding minYear, the month
                        // and day by adding one.
                        onDateSelectedListener.onDateSelected(new int[]{
                                minYear + LoopView.getSelectItem(yearView),
                                LoopView.getSelectItem(monthView) + 1,
                                LoopView.getSelectItem(dayView) + 1});
                    }
                    dialog.dismiss();
                }
            });

            LinearLayout titleBar = new LinearLayout(context);
            titleBar.setOrientation(LinearLayout.HORIZONTAL);
            titleBar.addView(tvCancel);
            // A weighted spacer of zero width pushes the confirm button to the right edge.
            titleBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
            titleBar.addView(tvSure);

            LinearLayout wheels = new LinearLayout(context);
            wheels.setOrientation(LinearLayout.HORIZONTAL);
            wheels.setPadding(padding, 0, padding, padding);
            for (LoopView wheel : new LoopView[]{yearView, monthView, dayView}) {
                // Equal weights over zero widths split the row into three columns of the same
                // width.
                wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            content.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Must come before setContentView, because Android refuses window features once
            // content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            Window window = dialog.getWindow();
            if (window != null) {
                // With a transparent window, full width and bottom gravity, only the white content
                // shows, as a sheet along the bottom of the screen.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
            return dialog;
        }

        /**
         * Fills the day wheel with the days of that year's selected month, selecting dayIndex or
         * the month's last day.
         */
        private static void setDays(LoopView dayView, int year, LoopView monthView, int dayIndex) {
            Calendar calendar = Calendar.getInstance();
            // clear drops the current time fields, so only the year, the month and day 1 are set.
            // Calendar months are zero-based, like the month wheel's index.
            calendar.clear();
            calendar.set(year, LoopView.getSelectItem(monthView), 1);
            // getActualMaximum gives the month's real length for that year, for example 28 or 29
            // for February.
            int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            List<String> days = new ArrayList<>();
            for (int d = 1; d <= dayCount; d++) {
                days.add(d + "日");
            }
            // Clamped to 0..dayCount-1, so a negative index, such as one from a default day of 0,
            // selects the first day.
            dayView.setItems(days, Math.max(0, Math.min(dayCount - 1, dayIndex)));
        }
    }
}
