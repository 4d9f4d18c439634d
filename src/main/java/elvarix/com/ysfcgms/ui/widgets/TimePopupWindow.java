/*
 * Builds a bottom popup of five number wheels for year, month, day, hour and minute, with Type
 * deciding which are visible. It returns the chosen moment through OnTimeSelectListener when 确定 is
 * tapped. The wheels hold positions, not values: year is an offset from mStartYear, month and day
 * are 0-based, and hour and minute equal their values. setTime and setRange move the wheels,
 * updateDays keeps the day wheel's length matched to the selected year and month, and onClick
 * turns the positions back into a Calendar. setUp also builds the popup frame for
 * OptionsPopupWindow.
 */
package elvarix.com.ysfcgms.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

import elvarix.com.ysfcgms.R;

/**
 * 仿iOS的时间选择弹窗：底部弹出，按Type显示年、月、日、时、分滚轮，点"确定"回调所选时间。
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {
  public enum Type {
    ALL, YEAR_MONTH_DAY, HOURS_MINS
  }

  /**
   * 单位标签的位置：TOP 在滚轮上方单独一行。
   */
  public enum LabelGravity {
    TOP
  }

  public interface OnTimeSelectListener {
    void onTimeSelect(Calendar calendar);
  }

  private static final String[] LABELS = {"年", "月", "日", "时", "分"};
  /**
   * Indices into mWheels and LABELS, in display order from left to right.
   */
  private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;

  /**
   * Defaults for the year wheel; setRange replaces both and rebuilds it.
   */
  private int mStartYear = 1900;
  private int mEndYear = 2100;
  private WheelView[] mWheels = new WheelView[5];
  private TextView mSubmitView;
  private OnTimeSelectListener mOnTimeSelectListener;

  public TimePopupWindow(Context context, Type type) {
    super(context);
    float density = context.getResources().getDisplayMetrics().density;
    LinearLayout labelRow = new LinearLayout(context);
    LinearLayout wheelRow = new LinearLayout(context);
    for (int i = 0; i < mWheels.length; i++) {
      // Year, month and day show unless only hours and minutes are wanted; hour and minute show
      // unless only the date is wanted; ALL shows all five.
      boolean shown = i <= DAY ? type != Type.HOURS_MINS : type != Type.YEAR_MONTH_DAY;
      TextView label = new TextView(context);
      label.setText(LABELS[i]);
      label.setGravity(Gravity.CENTER);
      label.setTextColor(0xff666666);
      label.setPadding(0, (int) (8 * density), 0, 0);
      label.setVisibility(shown ? View.VISIBLE : View.GONE);
      labelRow.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
      // Hidden wheels still hold the fields from setTime, so they pass through to the result.
      mWheels[i] = new WheelView(context);
      // Only the year wheel stops at its ends; the others wrap, so minute 59 is followed by 00.
      mWheels[i].setCyclic(i != YEAR);
      mWheels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
      wheelRow.addView(mWheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
    // The empty middle of the bar pushes 确定 to the right.
    mSubmitView = setUp(this, this, new TextView(context), labelRow, wheelRow);

    mWheels[YEAR].setAdapter(new NumericWheelAdapter(mStartYear, mEndYear, "%d"));
    // Month item i stands for month i+1, which lines up with Calendar.MONTH counting January as 0.
    mWheels[MONTH].setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
    // The day wheel starts with 31 days, and updateDays shortens it once the year or month
    // changes.
    mWheels[DAY].setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
    mWheels[HOUR].setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
    mWheels[MINUTE].setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
    // The number of days follows the chosen year and month.
    OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        updateDays();
      }
    };
    // Only the year and month can change the length of the month, so the hour and minute wheels
    // need no listener.
    mWheels[YEAR].addChangingListener(daysUpdater);
    mWheels[MONTH].addChangingListener(daysUpdater);
  }

  /**
   * 底部弹窗的内容：顶栏为"取消"、middle、"确定"，其下依次为rows；点外面关闭。两个按钮的点击交给listener，
   * 返回"确定"。OptionsPopupWindow也用它。
   */
  static TextView setUp(PopupWindow popup, View.OnClickListener listener, View middle, View... rows) {
    // The context comes from middle because this static method has no context of its own.
    Context context = middle.getContext();
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(0xffffffff);
    LinearLayout bar = new LinearLayout(context);
    bar.setBackgroundColor(0xfff5f5f5);
    bar.setGravity(Gravity.CENTER_VERTICAL);
    // The submit button is created first so it can be returned, but added last so the bar reads
    // 取消, middle, 确定 from left to right.
    TextView submit = newButton(context, "确定", listener);
    bar.addView(newButton(context, "取消", listener));
    bar.addView(middle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    bar.addView(submit);
    root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    for (View row : rows) {
      root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    popup.setContentView(root);
    popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
    popup.setFocusable(true);
    popup.setOutsideTouchable(true);
    popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
    popup.setAnimationStyle(R.style.PopupAnimation);
    return submit;
  }

  /**
   * Sizes are given in dp and multiplied by density, so 16 dp of padding is 32 px at density 2.
   */
  private static TextView newButton(Context context, String text, View.OnClickListener listener) {
    float density = context.getResources().getDisplayMetrics().density;
    TextView button = new TextView(context);
    button.setText(text);
    button.setTextSize(16);
    button.setTextColor(0xff2a87d4);
    button.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
    button.setOnClickListener(listener);
    return button;
  }

  private void updateDays() {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    // The first of the month is set so that getActualMaximum measures that month: year item 124
    // from 1900 is 2024 and month item 1 is February, giving 29 days.
    calendar.set(mStartYear + mWheels[YEAR].getCurrentItem(), mWheels[MONTH].getCurrentItem(), 1);
    int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    if (mWheels[DAY].getAdapter().getItemsCount() != days) {
      // setAdapter keeps the day, moving it to the last day when the month is shorter.
      mWheels[DAY].setAdapter(new NumericWheelAdapter(1, days, "%02d"));
    }
  }

  public void setOnTimeSelectListener(OnTimeSelectListener listener) {
    mOnTimeSelectListener = listener;
  }

  /**
   * 标签总在滚轮上方一行（TOP），无需再设。
   */
  public void setLabelGravity(LabelGravity gravity) {
  }

  /**
   * 可选的年份范围（含两端），已选的年份不变。
   */
  public void setRange(int startYear, int endYear) {
    // The selected year is read before the range changes so it can stay the same: 2024 with a
    // start of 1900 is item 124 and becomes item 24 after setRange(2000, 2030). A year outside the
    // new range goes to the nearest end.
    int year = mStartYear + mWheels[YEAR].getCurrentItem();
    mStartYear = startYear;
    mEndYear = endYear;
    mWheels[YEAR].setAdapter(new NumericWheelAdapter(mStartYear, mEndYear, "%d"));
    mWheels[YEAR].setCurrentItem(year - mStartYear);
  }

  /**
   * 各滚轮转到该时刻（毫秒）的年月日时分。
   */
  public void setTime(long millis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(millis);
    // A year before mStartYear gives a negative index, which setCurrentItem raises to the first
    // year.
    mWheels[YEAR].setCurrentItem(calendar.get(Calendar.YEAR) - mStartYear);
    mWheels[MONTH].setCurrentItem(calendar.get(Calendar.MONTH));
    // Updating the day count before setting the day keeps the day from being clamped to a shorter
    // month left over from earlier, because the listeners call updateDays only when a wheel index
    // actually changes.
    updateDays();
    mWheels[DAY].setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    mWheels[HOUR].setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
    mWheels[MINUTE].setCurrentItem(calendar.get(Calendar.MINUTE));
  }

  @Override
  public void onClick(View v) {
    // Cancel also calls this method, but only 确定 builds and delivers a time.
    if (v == mSubmitView && mOnTimeSelectListener != null) {
      // Seconds and milliseconds are zero.
      Calendar calendar = Calendar.getInstance();
      calendar.clear();
      // Day item 0 is the 1st, so one is added, while the month index passes straight through as
      // Calendar.MONTH.
      calendar.set(mStartYear + mWheels[YEAR].getCurrentItem(), mWheels[MONTH].getCurrentItem(),
          mWheels[DAY].getCurrentItem() + 1, mWheels[HOUR].getCurrentItem(), mWheels[MINUTE].getCurrentItem(), 0);
      mOnTimeSelectListener.onTimeSelect(calendar);
    }
    dismiss();
  }
}
