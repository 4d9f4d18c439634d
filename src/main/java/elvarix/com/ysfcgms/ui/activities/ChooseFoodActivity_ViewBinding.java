/*
 * Connects the food-choosing screen's widgets to fields of a ChooseFoodActivity and releases them.
 * The constructor finds twelve views by resource id under a source view and assigns them to the
 * target. When no source is passed, the source is the activity window's decor view. unbind nulls
 * the same twelve fields and drops the target, so a binding can be cleared only once.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class ChooseFoodActivity_ViewBinding implements Unbinder {
  private ChooseFoodActivity target;

  @UiThread
  public ChooseFoodActivity_ViewBinding(ChooseFoodActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseFoodActivity_ViewBinding(ChooseFoodActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing from the layout. The
    // AsType variant also casts the view to the stated widget class.
    target.mSearchKeyView = Utils.findRequiredViewAsType(source, R.id.search_key, "field 'mSearchKeyView'", EditText.class);
    // The clear, search and done views are kept as plain View, so these lookups do not check their
    // widget type.
    target.mSearchKeyClearView = Utils.findRequiredView(source, R.id.search_key_clear, "field 'mSearchKeyClearView'");
    target.mSearchView = Utils.findRequiredView(source, R.id.search, "field 'mSearchView'");
    target.mDoneView = Utils.findRequiredView(source, R.id.done, "field 'mDoneView'");
    target.mChosenFoodAreaView = Utils.findRequiredViewAsType(source, R.id.chosen_food_area, "field 'mChosenFoodAreaView'", LinearLayout.class);
    // The food type group and its five type buttons each get their own field. Their ids must all
    // exist in the layout, or binding fails.
    target.mFoodTypeAreaView = Utils.findRequiredViewAsType(source, R.id.food_type_area, "field 'mFoodTypeAreaView'", RadioGroup.class);
    target.mFoodMainView = Utils.findRequiredViewAsType(source, R.id.food_type_main_food, "field 'mFoodMainView'", RadioButton.class);
    target.mFoodVegiView = Utils.findRequiredViewAsType(source, R.id.food_type_vegi, "field 'mFoodVegiView'", RadioButton.class);
    target.mFoodMeatView = Utils.findRequiredViewAsType(source, R.id.food_type_meat, "field 'mFoodMeatView'", RadioButton.class);
    target.mFoodMilkView = Utils.findRequiredViewAsType(source, R.id.food_type_milk, "field 'mFoodMilkView'", RadioButton.class);
    target.mFoodBeanView = Utils.findRequiredViewAsType(source, R.id.food_type_bean, "field 'mFoodBeanView'", RadioButton.class);
    target.mFoodListView = Utils.findRequiredViewAsType(source, R.id.food_list, "field 'mFoodListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is read into a local before the null check. This lets a repeated unbind be rejected
    // before anything is cleared.
    ChooseFoodActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchKeyView = null;
    target.mSearchKeyClearView = null;
    target.mSearchView = null;
    target.mDoneView = null;
    target.mChosenFoodAreaView = null;
    target.mFoodTypeAreaView = null;
    target.mFoodMainView = null;
    target.mFoodVegiView = null;
    target.mFoodMeatView = null;
    target.mFoodMilkView = null;
    target.mFoodBeanView = null;
    target.mFoodListView = null;
  }
}
