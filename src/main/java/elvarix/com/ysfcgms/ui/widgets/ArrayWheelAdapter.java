/*
 * Wheel adapter over a list that shows each element as its String.valueOf text.
 */
package elvarix.com.ysfcgms.ui.widgets;

import java.util.List;

/**
 * 列表滚轮adapter：显示各项的toString()。
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
  private List<T> mItems;

  public ArrayWheelAdapter(List<T> items) {
    mItems = items;
  }

  @Override
  public int getMaximumLength() {
    int max = 0;
    for (T item : mItems) {
      max = Math.max(max, String.valueOf(item).length());
    }
    return max;
  }

  @Override
  public int getItemsCount() {
    return mItems.size();
  }

  @Override
  public String getItem(int position) {
    return String.valueOf(mItems.get(position));
  }
}
