/*
 * Builds a month calendar entirely in code: a header with "<", a title and ">", a Sunday-first
 * weekday row, then six rows of seven day cells. The month Calendar is the shared state. The arrow
 * clicks shift it and showMonth redraws every cell from it. Each day cell carries its "yyyy-MM-dd"
 * text as its tag, so a tap passes that text to select. select updates the sorted selection set,
 * redraws, and hands the listener a copy of the set. Selections are keyed by full date, so they
 * survive paging to other months and reappear when their month is shown again.
 */
package cn.aigestudio.datepicker.views;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeSet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.interfaces.OnDateSelected;

/**
 * Month calendar: arrows page through the months, tapping a day selects it. In single-select mode
 * a tap replaces the selection, otherwise it adds or removes the day. Every change hands the
 * selected dates ("yyyy-MM-dd") to the OnDateSelected.
 */
public class DatePicker extends LinearLayout {
    /**
     * Sunday comes first to match showMonth, which counts each cell's offset from Calendar.SUNDAY.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_ACCENT = 0xFF3FA9F5;

    /**
     * The constructor pins this to day 1, so DAY_OF_WEEK gives the weekday of the 1st. Adding
     * months can then never clamp the day; for example, Jan 31 plus one month would become Feb 28.
     */
    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    /**
     * Six rows of seven cells fit any month. The worst case is 31 days starting on a Saturday:
     * firstCell is 6, so day 31 lands at index 36.
     */
    private final TextView[] cells = new TextView[42];
    /**
     * The dates are zero-padded, so string order equals date order ("2024-02-09" sorts before
     * "2024-10-01"). The listener therefore always gets the dates in ascending order.
     */
    private final TreeSet<String> selectedDates = new TreeSet<String>();
    private boolean isSingle;
    private OnDateSelected onDateSelected;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        month.set(Calendar.DAY_OF_MONTH, 1);
        // 8dp converted to pixels for the current screen density.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        // The weights 1:3:1 give the title three fifths of the header width.
        header.addView(cell(context, "<", padding), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title = cell(context, "", padding);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        header.addView(cell(context, ">", padding), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // By the order of addView, child 0 is "<" and child 2 is ">".
        header.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        header.getChildAt(2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        addView(header);

        // Passing null leaves the weekday cells out of cells and without click listeners.
        addView(row(context, WEEK, padding, null));
        for (int r = 0; r < 6; r++) {
            // Each call fills the next seven free slots, so cells[i] sits in row i/7, column i%7.
            // This must finish before showMonth, which reads all 42 cells.
            addView(row(context, new String[7], padding, cells));
        }
        showMonth();
    }

    public void isSingleSelectModel(boolean isSingle) {
        this.isSingle = isSingle;
    }

    public void setOnDateSelected(OnDateSelected onDateSelected) {
        this.onDateSelected = onDateSelected;
    }

    private static TextView cell(Context context, String text, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, padding, 0, padding);
        view.setTextColor(COLOR_TEXT);
        return view;
    }

    /** A row of seven equal cells; day cells are also put into the next free places of cells. */
    private LinearLayout row(Context context, String[] texts, int padding, TextView[] into) {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            // The array from new String[7] holds nulls, so day cells start out blank.
            TextView view = cell(context, texts[i] == null ? "" : texts[i], padding);
            row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (into != null) {
                // A linear scan for the first empty slot. Registering more than 42 cells would
                // throw ArrayIndexOutOfBoundsException.
                int index = 0;
                while (into[index] != null) {
                    index++;
                }
                into[index] = view;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // showMonth clears the tag of blank cells, so taps outside the month's
                        // days do nothing.
                        String date = (String) v.getTag();
                        if (date != null) {
                            select(date);
                        }
                    }
                });
            }
        }
        return row;
    }

    private void showMonth() {
        int year = month.get(Calendar.YEAR);
        int monthOfYear = month.get(Calendar.MONTH);
        title.setText(year + "年" + (monthOfYear + 1) + "月");
        // 0 to 6 is the cell of the 1st. A month starting on a Wednesday gives DAY_OF_WEEK 4 minus
        // SUNDAY 1, which is 3.
        int firstCell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance();
        String today = format(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < cells.length; i++) {
            // With firstCell 3, cell 0 gives day -2 and stays blank, and cell 3 gives day 1.
            int day = i - firstCell + 1;
            TextView view = cells[i];
            if (day < 1 || day > days) {
                view.setText("");
                view.setTag(null);
                view.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            String date = format(year, monthOfYear, day);
            boolean selected = selectedDates.contains(date);
            view.setText(String.valueOf(day));
            view.setTag(date);
            view.setBackgroundColor(selected ? COLOR_ACCENT : Color.TRANSPARENT);
            // A selected day's white text wins over the accent color that marks today.
            view.setTextColor(selected ? Color.WHITE : date.equals(today) ? COLOR_ACCENT : COLOR_TEXT);
        }
    }

    private void select(String date) {
        if (isSingle) {
            // In single mode, tapping the already selected day keeps it selected instead of
            // toggling it off.
            selectedDates.clear();
            selectedDates.add(date);
        } else if (!selectedDates.remove(date)) {
            selectedDates.add(date);
        }
        // Redrawing before the callback means the listener sees the view already matching the new
        // selection.
        showMonth();
        if (onDateSelected != null) {
            onDateSelected.selected(new ArrayList<String>(selectedDates));
        }
    }

    private static String format(int year, int monthOfYear, int day) {
        // Locale.US keeps the digits ASCII under any default locale. Calendar months are 0-based,
        // hence the +1.
        return String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, day);
    }
}
