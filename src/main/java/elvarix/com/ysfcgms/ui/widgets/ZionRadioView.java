package elvarix.com.ysfcgms.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 首页底部栏的标签按钮（图标加文字，选中时换样式）。点击不改变选中状态，由HomeActivity调用setChecked。
 */
public class ZionRadioView extends RadioButton {

  /**
   * Only the layout constructor exists, so this view is created from XML or with an AttributeSet.
   */
  public ZionRadioView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * A click leaves the state alone: HomeActivity.setChecked swaps tabs only while the clicked one
   * is still unchecked.
   */
  @Override
  public void toggle() {
  }
}
