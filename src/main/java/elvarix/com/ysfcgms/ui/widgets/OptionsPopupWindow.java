/*
 * Shows a bottom popup with two WheelViews below a bar built by TimePopupWindow.setUp. setPicker
 * supplies the items and setSelectOptions the start positions; the 确定 button reports both
 * positions to the listener. With linkage, each change of the first wheel swaps in the matching
 * list from options2 on the second wheel and resets it to its first item.
 */
package elvarix.com.ysfcgms.ui.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import elvarix.com.ysfcgms.entities.Medicine;

/**
 * 底部弹出的选项滚轮：第一级选项和与之联动的第二级选项，点"确定"回调所选的位置。
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {
  public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3);
  }

  private WheelView mWheel1;
  private WheelView mWheel2;
  private ArrayList<ArrayList<String>> mOptions2;
  private boolean mLinkage;
  private TextView mSubmitView;
  private OnOptionsSelectListener mOnOptionsSelectListener;

  /**
   * @param cyclic       滚轮是否循环
   * @param medicantType 药品类型（2为胰岛素），决定标题
   */
  public OptionsPopupWindow(Context context, boolean cyclic, Integer medicantType) {
    super(context);
    TextView title = new TextView(context);
    // Calling equals on the boxed constant keeps a null type from throwing, and null falls to the
    // general title.
    title.setText(Integer.valueOf(Medicine.TYPE_INSULIN).equals(medicantType) ? "选择胰岛素" : "选择药物");
    title.setTextSize(16);
    title.setTextColor(0xff333333);
    title.setGravity(Gravity.CENTER);

    LinearLayout wheelRow = new LinearLayout(context);
    mWheel1 = new WheelView(context);
    mWheel2 = new WheelView(context);
    mWheel1.setCyclic(cyclic);
    mWheel2.setCyclic(cyclic);
    wheelRow.addView(mWheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    wheelRow.addView(mWheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    mSubmitView = TimePopupWindow.setUp(this, this, title, wheelRow);
    // With linkage, the second wheel shows the list that belongs to the first wheel's item.
    mWheel1.addChangingListener(new OnWheelChangedListener() {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (mLinkage) {
          mWheel2.setAdapter(new ArrayWheelAdapter<>(mOptions2.get(newValue)));
          mWheel2.setCurrentItem(0);
        }
      }
    });
  }

  /**
   * @param options1 第一级
   * @param options2 第二级，每个第一级选项对应一个列表
   * @param linkage  true时第二级随第一级切换；false时第二级固定为options2.get(0)
   */
  public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2, boolean linkage) {
    // Both fields are stored before any adapter is set, because setAdapter can clamp the current
    // item and fire the change listener, which reads them.
    mOptions2 = options2;
    mLinkage = linkage;
    mWheel1.setAdapter(new ArrayWheelAdapter<>(options1));
    // Without linkage, options2 still needs at least one list, and its first list serves every
    // first-level choice.
    mWheel2.setAdapter(new ArrayWheelAdapter<>(options2.get(linkage ? mWheel1.getCurrentItem() : 0)));
  }

  /**
   * 只有两级滚轮，option3不用。
   */
  public void setSelectOptions(int option1, int option2, int option3) {
    // Order matters: moving the first wheel fires the linkage listener, which resets the second
    // wheel to 0, so the second position has to be set afterwards.
    mWheel1.setCurrentItem(option1);
    mWheel2.setCurrentItem(option2);
  }

  public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
    mOnOptionsSelectListener = listener;
  }

  @Override
  public void onClick(View v) {
    if (v == mSubmitView && mOnOptionsSelectListener != null) {
      // The third position is always 0 because there is no third wheel; both 取消 and 确定 reach this
      // method, and either one closes the popup.
      mOnOptionsSelectListener.onOptionsSelect(mWheel1.getCurrentItem(), mWheel2.getCurrentItem(), 0);
    }
    dismiss();
  }
}
