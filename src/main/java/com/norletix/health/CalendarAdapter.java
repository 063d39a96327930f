/*
 * Grid adapter for one month of a calendar. rebuildDays turns the month into a row-aligned array
 * of day labels with blank leading cells, and getView draws each label, highlights today's cell
 * and shows an icon on days listed by setMarkedDays. The month Calendar is the caller's own
 * object, so the caller moves it and then calls rebuildDays and notifyDataSetChanged to redraw.
 */
package com.norletix.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter {

  /**
   * The caller's calendar, pinned to day 1 by the constructor, so changes the caller makes show up
   * here.
   */
  private Calendar month;

  /**
   * Copy taken before the day is reset, so it keeps the date the caller passed in and is used to
   * find today's cell.
   */
  private Calendar today;

  public String[] dayLabels;

  private Context context;

  private ArrayList<String> markedDays;

  public CalendarAdapter(Context context, Calendar monthCalendar) {
    this.month = monthCalendar;
    this.today = (Calendar) monthCalendar.clone();
    this.context = context;

    // This also changes the caller's calendar. Keeping it on day 1 makes DAY_OF_WEEK give the
    // weekday the month starts on.
    month.set(Calendar.DAY_OF_MONTH, 1);

    markedDays = new ArrayList<String>();

    rebuildDays();
  }

  private void styleDateView(View v) {
    TextView dayView = (TextView) v.findViewById(R.id.date);
    // Keep the date text from taking clicks and focus
    dayView.setClickable(false);
    dayView.setFocusable(false);
  }

  public void rebuildDays() {
    markedDays.clear();

    int currentDay = 0;
    int numDays = month.getActualMaximum(Calendar.DAY_OF_MONTH);

    // Calendar.SUNDAY is 1 and SATURDAY is 7, so dayFirst - 1 blank cells put day 1 under its
    // weekday column.
    int dayFirst = month.get(Calendar.DAY_OF_WEEK);

    if (dayFirst == Calendar.SUNDAY)
      dayLabels = new String[numDays];
    else
      dayLabels = new String[numDays + dayFirst - 1];

    // Blank cells before the first day of the month
    int firstIndex;
    // Example: a 30-day month starting on Wednesday (4) gets 33 cells. Indices 0 to 3 are blanked,
    // then the loop below writes "1" over index 3 and runs to "30" at index 32.
    if (dayFirst > 1) {
      for (int i = 0; i < dayFirst; i++) {
        dayLabels[i] = "";
      }
      firstIndex = dayFirst - 1;
    } else {
      firstIndex = 0;
    }

    for (int i = firstIndex; i < dayLabels.length; i++) {
      ++currentDay;
      dayLabels[i] = "" + currentDay;
    }
  }

  /**
   * Single-digit entries are padded in the given list itself ("5" becomes "05") so they match the
   * padded labels that getView compares. The list is kept by reference, not copied.
   */
  public void setMarkedDays(ArrayList<String> markedDays) {
    for (int i = 0; i != markedDays.size(); i++) {
      if (markedDays.get(i).length() == 1) {
        markedDays.set(i, "0" + markedDays.get(i));
      }
    }

    this.markedDays = markedDays;
  }

  @Override
  public int getCount() {
    return dayLabels.length;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    // Recycled views keep the background and icon state from their last cell, so both are set
    // again on every call.
    View v = view;
    if (view == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.calendar_item, null);
    }
    TextView dayView = (TextView) v.findViewById(R.id.date);
    styleDateView(v);

    boolean todayYearMatch = (month.get(Calendar.YEAR) == today.get(Calendar.YEAR));
    boolean todayMonthMatch = (month.get(Calendar.MONTH) == today.get(Calendar.MONTH));
    // Compares the unpadded label, so blank leading cells never match today.
    boolean todayDayMatch = (dayLabels[position].equals("" + today.get(Calendar.DATE)));

    if (todayYearMatch && todayMonthMatch && todayDayMatch) {
      v.setBackgroundResource(R.drawable.item_background_focused);
    } else {
      v.setBackgroundResource(R.drawable.list_item_background);
    }

    dayView.setText(dayLabels[position]);

    String day = dayLabels[position];

    if (day.length() == 1) {
      day = "0" + day;
    }

    String month = "" + (this.month.get(Calendar.MONTH) + 1);
    if (month.length() == 1) {
      month = "0" + month;
    }

    ImageView iw = (ImageView) v.findViewById(R.id.date_icon);

    // Blank cells have an empty label and are skipped. Other days are padded to two digits to
    // match the entries stored by setMarkedDays.
    if ((day.length() > 0) && (markedDays != null) && (markedDays.contains(day))) {
      iw.setVisibility(View.VISIBLE);
    }

    else {
      iw.setVisibility(View.INVISIBLE);
    }

    return v;
  }
}
