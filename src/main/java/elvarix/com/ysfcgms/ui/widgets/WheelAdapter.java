package elvarix.com.ysfcgms.ui.widgets;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

    /**
     * 获取最大的长度
     */
    int getMaximumLength();
	/**
	 * 获取要显示的item总数
	 */
	int getItemsCount();

	/**
	 * 获取对应position要显示的内容
	 */
	String getItem(int position);
}
