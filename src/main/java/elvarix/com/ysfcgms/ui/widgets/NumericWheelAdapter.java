/*
 * Wheel adapter that computes its items from an integer range instead of storing them.
 */
package elvarix.com.ysfcgms.ui.widgets;

/**
 * 数字滚轮adapter：依次显示min到max（含）的整数，按format格式化（如"%02d"）。
 */
public class NumericWheelAdapter implements WheelAdapter {
  private int mMin;
  private int mMax;
  private String mFormat;

  public NumericWheelAdapter(int min, int max, String format) {
    mMin = min;
    mMax = max;
    mFormat = format;
  }

  @Override
  public int getMaximumLength() {
    // Only the two ends are compared, so with 1 to 31 and "%02d" the result is 2.
    return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
  }

  @Override
  public int getItemsCount() {
    // The range is inclusive, so 1 to 12 gives 12 items and item 0 is min.
    return mMax - mMin + 1;
  }

  @Override
  public String getItem(int position) {
    return String.format(mFormat, mMin + position);
  }
}
