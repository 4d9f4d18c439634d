/*
 * Draws the adapter's items as a vertical column whose scroll offset mScrollY, in pixels, decides
 * which item sits in the middle row. Dragging shifts the offset directly, a fast release starts a
 * Scroller fling, and computeScroll follows the Scroller and then snaps to the nearest row. Every
 * change of the offset goes through updateCurrentItem, which turns it into mCurrentItem and calls
 * the change listeners whenever that index changes, during drags and flings as well as on
 * setCurrentItem. A cyclic wheel wraps indices with modulo arithmetic, while a non-cyclic one
 * clamps the offset to its items.
 */
package elvarix.com.ysfcgms.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列adapter中的各项，中间一行为当前项，可拖动和快速滑动。
 */
public class WheelView extends View {
  /** Rows shown at once; the middle one is the current item. */
  private static final int VISIBLE_ITEMS = 5;

  private WheelAdapter mAdapter;
  private int mCurrentItem = 0;
  private boolean mCyclic = false;

  private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint mLinePaint = new Paint();
  private int mItemHeight;
  /** Scroll position in pixels: item i sits in the middle row when mScrollY == i * mItemHeight. */
  private int mScrollY = 0;
  private Scroller mScroller;
  private VelocityTracker mVelocityTracker;
  private int mMinFlingVelocity;
  private float mLastY;
  private boolean mScrolling = false;
  private boolean mTouching = false;

  private List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

  public WheelView(Context context) {
    this(context, null);
  }

  public WheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    mTextPaint.setTextAlign(Paint.Align.CENTER);
    mLinePaint.setColor(0xffd5d5d5);
    // A row is twice the text size, so 18 sp at density 2 is 36 px of text and 72 px per row.
    mItemHeight = (int) (mTextPaint.getTextSize() * 2);
    mScroller = new Scroller(context);
    mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
  }

  public void setAdapter(WheelAdapter adapter) {
    mAdapter = adapter;
    // Re-applying the current index clamps it into the new adapter's range, so index 30 becomes 29
    // for a 30-item list, and listeners are notified if the index moved.
    setCurrentItem(mCurrentItem);
    requestLayout();
  }

  public WheelAdapter getAdapter() {
    return mAdapter;
  }

  public void setCyclic(boolean cyclic) {
    mCyclic = cyclic;
    invalidate();
  }

  public int getCurrentItem() {
    return mCurrentItem;
  }

  /**
   * Jumps to the item without animation; an index beyond the ends goes to the nearest end.
   */
  public void setCurrentItem(int index) {
    // Stopping any running fling first keeps computeScroll from moving the wheel away from the
    // requested item; with no items the index becomes 0.
    mScroller.forceFinished(true);
    int count = getCount();
    if (index >= count) index = count - 1;
    if (index < 0) index = 0;
    mScrollY = index * mItemHeight;
    updateCurrentItem();
    invalidate();
  }

  public void addChangingListener(OnWheelChangedListener listener) {
    mChangingListeners.add(listener);
  }

  private int getCount() {
    return mAdapter == null ? 0 : mAdapter.getItemsCount();
  }

  /** Item index at scroll position k rows, or -1 when a non-cyclic wheel has no such item. */
  private int indexOf(int k) {
    int count = getCount();
    if (count == 0) return -1;
    // Adding count before the second modulo keeps negative positions in range, so k = -1 with 12
    // items gives 11.
    if (mCyclic) return ((k % count) + count) % count;
    return k >= 0 && k < count ? k : -1;
  }

  private void updateCurrentItem() {
    // The offset is rounded to the nearest row, so the current item changes when a row passes
    // halfway through the middle; a position outside a non-cyclic list counts as item 0.
    int index = indexOf(Math.round((float) mScrollY / mItemHeight));
    if (index < 0) index = 0;
    if (index != mCurrentItem) {
      int old = mCurrentItem;
      mCurrentItem = index;
      for (OnWheelChangedListener listener : mChangingListeners) {
        listener.onChanged(this, old, index);
      }
    }
  }

  private void setScrollPosition(int y) {
    if (!mCyclic) {
      // Non-cyclic offsets stay between the first and last item, so a drag past either end stops
      // there; cyclic offsets are unbounded.
      int max = Math.max(0, getCount() - 1) * mItemHeight;
      if (y < 0) y = 0;
      if (y > max) y = max;
    }
    mScrollY = y;
    updateCurrentItem();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width allows two characters beyond the longest item, each counted as one text size wide:
    // "%02d" items at 36 px give 4 × 36 = 144 px plus padding.
    int chars = (mAdapter == null ? 0 : mAdapter.getMaximumLength()) + 2;
    int width = (int) (chars * mTextPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int centerY = getHeight() / 2;
    int centerX = getWidth() / 2;
    canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
    canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
    if (getCount() == 0) return;

    Paint.FontMetrics fm = mTextPaint.getFontMetrics();
    float baselineShift = -(fm.ascent + fm.descent) / 2;
    // One extra row is drawn above and below the five visible ones so that partly scrolled rows at
    // the edges are not left blank.
    int first = (int) Math.floor((float) mScrollY / mItemHeight) - VISIBLE_ITEMS / 2 - 1;
    int last = first + VISIBLE_ITEMS + 2;
    for (int k = first; k <= last; k++) {
      int index = indexOf(k);
      if (index < 0) continue;
      // Row k sits k rows below the middle, minus the scroll offset, so at mScrollY = k *
      // mItemHeight it lands exactly on centerY.
      float y = centerY + k * mItemHeight - mScrollY;
      float distance = Math.abs(y - centerY) / mItemHeight;
      boolean center = distance < 0.5f;
      mTextPaint.setColor(center ? 0xff333333 : 0xffaaaaaa);
      // Opacity falls linearly to zero three rows from the middle: distance 0 gives 255, distance
      // 1 gives 170 and distance 2 gives 85.
      mTextPaint.setAlpha((int) (255 * Math.max(0f, 1f - distance / (VISIBLE_ITEMS / 2 + 1))));
      canvas.drawText(mAdapter.getItem(index), centerX, y + baselineShift, mTextPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled() || getCount() == 0) return false;
    if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
    mVelocityTracker.addMovement(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Keeps a scrolling parent from taking over the vertical drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        mScroller.forceFinished(true);
        mTouching = true;
        mLastY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        mScrolling = true;
        // The offset moves against the finger: dragging down by 10 px lowers mScrollY by 10 and
        // brings earlier items into the middle.
        setScrollPosition(mScrollY - (int) (event.getY() - mLastY));
        mLastY = event.getY();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mTouching = false;
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getYVelocity();
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        if (Math.abs(velocity) > mMinFlingVelocity) {
          // Velocity is in pixels per second, and its sign is flipped for the same reason as in a
          // drag; a cyclic wheel gets bounds wide enough to act as no limit.
          int range = mCyclic ? Integer.MAX_VALUE / 2 : Math.max(0, getCount() - 1) * mItemHeight;
          mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, mCyclic ? -range : 0, range);
        }
        invalidate();
        break;
    }
    // Returning true claims the whole gesture, including ACTION_DOWN, so the later move and up
    // events arrive here.
    return true;
  }

  @Override
  public void computeScroll() {
    // While the Scroller runs, each frame moves to its position, and setScrollPosition invalidates
    // the view, which brings the next computeScroll.
    if (mScroller.computeScrollOffset()) {
      setScrollPosition(mScroller.getCurrY());
      return;
    }
    // A tap without movement never set mScrolling, and a wheel still under the finger must not
    // snap.
    if (!mScrolling || mTouching) return;
    // The fling has stopped: move the nearest item into the middle row.
    int target = Math.round((float) mScrollY / mItemHeight) * mItemHeight;
    if (target != mScrollY) {
      mScroller.startScroll(0, mScrollY, 0, target - mScrollY);
      invalidate();
      return;
    }
    mScrolling = false;
    // After the snap, a cyclic wheel's offset is brought back into the first cycle, so 14 rows
    // with 12 items becomes row 2; indexOf gives the same item, so nothing moves on screen.
    if (mCyclic) mScrollY = mCurrentItem * mItemHeight;
  }
}
