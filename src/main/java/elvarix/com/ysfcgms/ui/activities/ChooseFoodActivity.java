/*
 * Lets the user build a list of meal items and hands it back to the calling screen. The list
 * arrives as JSON under PASSING_DATA. It is shown as removable, editable rows, and the same key
 * returns it when the user presses done or back. Foods come from the server in two ways: as tabs
 * of food types that load more in pages, or as name search results. The adapter shows whichever
 * list mFoodList points at, and mIsSearching decides how a chosen food becomes a MealItem. Adding
 * or editing goes through one bottom dialog, where the typed weight scales the per-100 g
 * nutrients. mChosenMealItemList and mFoodIdOrNameToMealItem are kept in step, so each food id or
 * name appears once.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.StringDisplayUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.Food;
import elvarix.com.ysfcgms.entities.FoodType;
import elvarix.com.ysfcgms.entities.MealItem;
import elvarix.com.ysfcgms.entities.httpEntities.FoodListDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.FoodListOfTypeUpContent;
import elvarix.com.ysfcgms.entities.httpEntities.FoodListOfTypeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.FoodTypeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.QueryFoodResultUpContent;
import elvarix.com.ysfcgms.entities.httpEntities.QueryFoodResultUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.QueryFoodUpEntity;
import elvarix.com.ysfcgms.service.MealService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

/**
 * The caller puts a JSON list of MealItem under PASSING_DATA and, on RESULT_OK, reads the edited
 * list back from the same key.
 */
public class ChooseFoodActivity extends ZionActivity {


    @BindView(R.id.search)
    View mSearchView;
    @BindView(R.id.done)
    View mDoneView;
    @BindView(R.id.chosen_food_area)
    LinearLayout mChosenFoodAreaView;
    @BindView(R.id.search_key)
    EditText mSearchKeyView;
    @BindView(R.id.search_key_clear)
    View mSearchKeyClearView;
    @BindView(R.id.food_list)
    ListView mFoodListView;
    @BindView(R.id.food_type_meat)
    RadioButton mFoodMeatView;
    @BindView(R.id.food_type_vegi)
    RadioButton mFoodVegiView;
    @BindView(R.id.food_type_bean)
    RadioButton mFoodBeanView;
    @BindView(R.id.food_type_main_food)
    RadioButton mFoodMainView;
    @BindView(R.id.food_type_milk)
    RadioButton mFoodMilkView;
    @BindView(R.id.food_type_area)
    RadioGroup mFoodTypeAreaView;
    /**
     * Replaced wholesale by the server's answer in initFoodTypes. Each FoodType carries its own
     * food list, which grows as pages are pulled.
     */
    private List<FoodType> mFoodTypes = new LinkedList<>();
    /**
     * Replaced in initData by the list parsed from the intent. From then on it is the list that
     * setMealItems renders and that done() returns.
     */
    private List<MealItem> mChosenMealItemList = new LinkedList<>();
    // key:food id 或food name
    private Map<String, MealItem> mFoodIdOrNameToMealItem = new HashMap<>();
    /**
     * The adapter's only data source. In browse mode it is the selected type's own list object,
     * not a copy, so pages appended by pullMoreOfType show up after notifyDataSetChanged. In
     * search mode it is the search reply.
     */
    private List<Food> mFoodList = new LinkedList<>();
    /**
     * Text of the last submitted search. It is sent with uploadQueryResult when a matched food is
     * added.
     */
    private String mSearchKey = null;
    /**
     * Null until a search without an exact match inflates it. Every removal is guarded by the
     * header count or follows an add, so the null view is never passed.
     */
    private View mNoSearchResultView;
    /**
     * Set true only once a search reply succeeds, and false when a tab becomes checked.
     */
    private boolean mIsSearching = false;
    /**
     * Its tag holds its own TextView, so the "more"/"bottom reached" label can be changed without
     * another lookup.
     */
    private View mFoodListFooterView;
    /**
     * Stays -1 until the food types arrive. Browse-mode code that indexes mFoodTypes with it needs
     * a tab to have been selected first.
     */
    private int mFoodTypeIndexChoosen = -1;


    /**
     * View.setTag(int, Object) accepts only application resource ids as keys, so existing ids are
     * reused as keys. This one keys the per-tab "more foods available" flag.
     */
    private final int mKeyStoringDoesHaveMoreFood = R.id.food_type_area;
    /**
     * Tag key for each tab's index into mFoodTypes.
     */
    private final int mKeyStoringIndexOfFoodTypes = R.id.text;

    /**
     *
     * 传递给ChooseFoodActivity，被组合成字符串的mealitem
     * 属于传入和传出内容
     *
     */
    public static final String PASSING_DATA = "meal_items_passing";

    /**
     * 选择食物的requestcode
     */
    public static final int MEAL_REQUEST_CODE = 123;

    /**
     * Order matters here. ButterKnife.bind must run before any bound view is touched. initData
     * must fill the chosen list before initWidgets renders it. The type request only starts in
     * initFoodTypes; its reply arrives on the main thread after onCreate, when the checked-change
     * listener set in initWidgets is already installed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_food);
        ButterKnife.bind(this);
        initFoodTypes();
        initData();
        initWidgets();
        setWidgetsValue();
    }

    /**
     * Wires every input on the screen. The tabs are built here from whatever mFoodTypes holds, and
     * they are rebuilt when the type request answers.
     */
    private void initWidgets() {
        setMealItems(mChosenMealItemList,false);

        // Keeps the search box from taking focus when the screen opens.
        mSearchKeyView.clearFocus();

        // The clear button shows only while the search box has text. The watcher below keeps this
        // in step.
        mSearchKeyClearView.setVisibility(View.INVISIBLE);
        mSearchKeyClearView.setOnClickListener(mOnClickListener);

        mSearchKeyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mSearchKeyClearView.setVisibility(View.VISIBLE);
                } else {
                    mSearchKeyClearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Returns true for every editor action, so the keyboard's key is consumed even when it is
        // not the search action.
        mSearchKeyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchKey = mSearchKeyView.getText().toString();
                    search(mSearchKey);
                }
                return true;
            }
        });
        mSearchView.setOnClickListener(mOnClickListener);

        mDoneView.setOnClickListener(mOnClickListener);

        mFoodListView.setAdapter(mBaseAdapter);

        // List positions count header rows first, then foods, then footers. The checks below map a
        // position back to mFoodList or to the footer.
        mFoodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppConfigUtil.log_d("wy","选择列表中 postion = "+position);
                // Clicks on a header row do nothing here. The no-result header handles input
                // through its own add button.
                if (position>=mFoodListView.getHeaderViewsCount()){

                    // With one header and 5 foods, positions 1 to 5 are foods, and position 3 maps
                    // to mFoodList index 2.
                    if (position < mFoodListView.getHeaderViewsCount() + mFoodList.size()) {//在表间呢
                        Food food = mFoodList.get(position - mFoodListView.getHeaderViewsCount());

                        // Rows marked as exact matches get their own add button in
                        // getExactMatchHeaderView, so a tap on the row itself is ignored.
                        if (!food.getIs_exact_match()){//如果是精确匹配的那一条，点击之后是无响应的
                            showAddMealItemDialog(food, null);//最好是弹出dialog，然后输入重量
                        }
                    } else if (position == mFoodList.size() + mFoodListView.getHeaderViewsCount()+mFoodListView.getFooterViewsCount()-1) {//加载更多，最后一条目为“更多”

                        // Reached when the click lands on the last row, the footer. With no
                        // header, 20 foods and one footer, that is position 0 + 20 + 1 - 1 = 20.
                        // The has-more flag is read from the selected tab, which is found by its
                        // food type id tag.
                        boolean doesHaveMoreFood = (boolean) mFoodTypeAreaView
                                .findViewWithTag(mFoodTypes.get(mFoodTypeIndexChoosen).getFood_type_id())
                                .getTag(mKeyStoringDoesHaveMoreFood);

                        if (doesHaveMoreFood){
                            // Only pulls while the tab still reports more food. Once a page comes
                            // back empty, this is skipped.
                            pullMoreOfType(mFoodTypes.get(mFoodTypeIndexChoosen));
                        }

                    }
                }
            }
        });

        // Normally builds nothing yet, since mFoodTypes is still the empty initial list until the
        // server answers.
        initFoodTypeView();

        // Fires when the user picks a tab, and also when the type reply checks the first tab. It
        // switches the list back from search results to that type's foods.
        mFoodTypeAreaView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The footer label shows the tab's own state, so a tab that ran out earlier shows
                // "bottom reached" at once.
                boolean doesHaveMoreFood = (boolean) group.findViewById(checkedId).getTag(mKeyStoringDoesHaveMoreFood);//是否还有更多的食物可拉取
                //根据有没有更多食物，来设置底部"更多"控件的文本
                if (doesHaveMoreFood) {
                    ((TextView) mFoodListFooterView.getTag()).setText("更多……");
                } else {
                    ((TextView) mFoodListFooterView.getTag()).setText("已到最底部");
                }

                // Picking a tab always leaves search mode. The add dialog then takes the type id
                // from this tab.
                mIsSearching = false;
                //先移除后加载，是为了让listview底部“更多”的操作一直处于点击区域的最低端
                if (mFoodListView.getFooterViewsCount() > 0) {
                    // The footer is detached and added again, so it stays below everything and is
                    // never added twice.
                    mFoodListView.removeFooterView(mFoodListFooterView);
                }
                //再添加“更多”在底部，
                mFoodListView.addFooterView(mFoodListFooterView);

                // Drops the search's no-result header, which has no meaning in browse mode.
                if (mFoodListView.getHeaderViewsCount() > 0) {
                    mFoodListView.removeHeaderView(mNoSearchResultView);
                }

                AppConfigUtil.log_d("wy","checked "+checkedId + group.findViewById(checkedId).getTag(mKeyStoringIndexOfFoodTypes).toString());
                // The index tag was stored as an int; it is read back through toString and parsed.
                int index = Integer.parseInt(group.findViewById(checkedId).getTag(mKeyStoringIndexOfFoodTypes).toString());
                // Shares the type's list object, so pulled pages land straight in the list the
                // adapter shows.
                mFoodList = mFoodTypes.get(index).getFood_list();

                // Jumps back to the top, so a new tab never opens scrolled to the old tab's
                // position.
                mFoodListView.smoothScrollToPosition(0);
                mFoodTypeIndexChoosen = index;
                mBaseAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Builds one radio button per food type. Each button gets three tags: the type id as its plain
     * tag, for findViewWithTag; a has-more flag; and its index in mFoodTypes.
     */
    private void initFoodTypeView() {
        mFoodTypeAreaView.removeAllViews();//处理中途更改，新的类别中含有旧的类别的情况
        for (int i = 0; i < mFoodTypes.size(); i++) {
            FoodType type = mFoodTypes.get(i);
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(type.getFood_type_name());
            radioButton.setButtonDrawable(new StateListDrawable());//取消小圆形
            radioButton.setBackground(null);//取消背景
            // The plain tag is what findViewWithTag matches when the list click handler and
            // pullMoreOfType look up a tab by type id.
            radioButton.setTag(type.getFood_type_id());
            // Every tab starts by assuming more foods exist. pullMoreOfType clears the flag when a
            // page comes back empty.
            radioButton.setTag(mKeyStoringDoesHaveMoreFood, true);
            radioButton.setTag(mKeyStoringIndexOfFoodTypes, i);

            // Padding values are raw pixels, not dp.
            radioButton.setPadding(12, 0, 12, 0);
            radioButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            radioButton.setTextColor(ContextCompat.getColorStateList(ChooseFoodActivity.this, R.color.selector_checked_blue_unchecked_darkgrey));
            radioButton.setGravity(Gravity.CENTER);//文字居中
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_text_size));
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));//线性布局参数
            mFoodTypeAreaView.addView(radioButton);
        }
    }

    /**
     * Rebuilds a Food from an existing MealItem so the dialog can edit it. Passing the stored
     * weight marks this as an edit and skips the duplicate lookup; the item keeps its own type.
     */
    private void showAddMealItemDialog(MealItem mealItem) {
        Food food = new Food(mealItem.getFood_duid(),mealItem.getFood_name(),null,mealItem.getEnergy(),
                mealItem.getProtein(),mealItem.getFat(),mealItem.getCarb(),mealItem.getFiber());
        food.setFood_type_id(mealItem.getFood_type_id());

        showAddMealItemDialog(food,mealItem.getFood_weight());
    }

    /**
     * A null weight means a fresh add; a non-null weight means editing an existing item, with the
     * weight prefilled. If a fresh add hits a food that is already chosen, the call goes through
     * the MealItem overload, which calls back with the stored weight. The second call therefore
     * skips the lookup and cannot recurse again.
     */
    private void showAddMealItemDialog(final Food food, Double weight) {

        // The key follows the same rule as initData and the add button: duid when present,
        // otherwise the food name.
        String food_name_or_id ;
        if (weight == null) {//重量不等于空的时候，肯定是修改mealitem，肯定是有mealitem在列表里面的，那就不用查询
            if (TextUtils.isEmpty(food.getFood_duid())) {//迭代的时候某个可能没有id
                food_name_or_id = food.getFood_name();
            } else {
                food_name_or_id = food.getFood_duid();
            }

            // For example, adding "apple" again while an "apple" item exists opens that item for
            // editing instead of creating a second row.
            if (mFoodIdOrNameToMealItem.containsKey(food_name_or_id)) {//已经包含了同id或者，同name的食物了
                AppConfigUtil.log_d("wy", "食物列表中已经存在该食物");
                showAddMealItemDialog(mFoodIdOrNameToMealItem.get(food_name_or_id));
                return;
            }
        }


        AppConfigUtil.log_d("wy","添加食物时："+ AppConfigUtil.getGson().toJson(food));

        // The dialog sits at the bottom, spans the full width, has no title and uses a white
        // background. Its views exist only after show(), so all findViewById calls come after it.
        Dialog dialog = new AlertDialog.Builder(this).setView(View.inflate(this, R.layout.dialog_add_meal_item, null)).setCancelable(true).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.background_white)));
        View contentView = window.getDecorView();
        contentView.setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopupAnimation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        TextView foodNameView = (TextView) dialog.findViewById(R.id.food_name);
        TextView foodPerEnergyView = ((TextView) dialog.findViewById(R.id.food_per_energy));
        EditText foodWeightView = (EditText) dialog.findViewById(R.id.food_weight);
        TextView addView = ((TextView) dialog.findViewById(R.id.add));

        foodNameView.setText(food.getFood_name());


        View nutritionTableView = dialog.findViewById(R.id.food_nutrition_table);
        // An empty duid marks a food the user typed that is not in the food library. It gets a
        // notice instead of an energy rate, and its nutrition table is hidden.
        if (!TextUtils.isEmpty(food.getFood_duid())) {
            foodPerEnergyView.setText(StringDisplayUtil.precise(food.getEnergy())
                    + "大卡/100克");
        }else {
            foodPerEnergyView.setText("尚未收录在食物库");
            nutritionTableView.setVisibility(View.GONE);
        }


        final TextView ntTitleView;
        final TextView ntEnergyView;
        final TextView ntCarbView;
        final TextView ntFiberView;
        final TextView ntProteinView;
        final TextView ntFatView;
        {
            ntTitleView = (TextView) dialog.findViewById(R.id.nutrition_table_title);
            ntEnergyView = (TextView) dialog.findViewById(R.id.nutrition_table_total_energy);
            ntCarbView = (TextView) dialog.findViewById(R.id.nutrition_table_carbo_value);
            ntFiberView = (TextView) dialog.findViewById(R.id.nutrition_table_fiber_value);
            ntProteinView = (TextView) dialog.findViewById(R.id.nutrition_table_protein_value);
            ntFatView = (TextView) dialog.findViewById(R.id.nutrition_table_fat_value);

            // The table starts at the per-100 g values. The weight watcher rescales it as the user
            // types.
            ntTitleView.setText("营养表(" + 100 + "克)");

            ntEnergyView.setText(StringDisplayUtil.precise(food.getEnergy()) + "大卡");
            ntCarbView.setText(StringDisplayUtil.precise(food.getCarb()) + "克");
            ntProteinView.setText(StringDisplayUtil.precise(food.getProtein()) + "克");
            ntFiberView.setText(StringDisplayUtil.precise(food.getFiber()) + "克");
            ntFatView.setText(StringDisplayUtil.precise(food.getFat()) + "克");
        }


        // Keeps the weight field from grabbing focus when the dialog opens.
        foodWeightView.clearFocus();

        foodWeightView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." is no weight yet and shows the 100 g table, like empty text.
                if (!TextUtils.isEmpty(s) && !".".equals(s.toString())) {
                    // Scales per-100 g values by weight/100. For example, 250 g of a food at 120
                    // kcal/100 g gives a factor of 2.5 and 300 kcal.
                    double factor = Double.parseDouble(s.toString()) / 100;

                    // The title repeats the typed weight as entered, for example "营养表(250克)".
                    ntTitleView.setText("营养表(" + s.toString() + "克)");
                    // A missing nutrient shows "-" instead of a number; the other nutrients still
                    // scale.
                    if (food.getEnergy() != null) {
                        ntEnergyView.setText(StringDisplayUtil.precise(food.getEnergy() * factor) + "大卡");
                    } else {
                        ntEnergyView.setText("- 大卡");
                    }
                    if (food.getCarb() != null) {
                        ntCarbView.setText(StringDisplayUtil.precise(food.getCarb() * factor) + "克");
                    } else {
                        ntCarbView.setText("- 克");
                    }
                    if (food.getProtein() != null) {
                        ntProteinView.setText(StringDisplayUtil.precise(food.getProtein() * factor) + "克");
                    } else {
                        ntProteinView.setText("- 克");
                    }
                    if (food.getFiber() != null) {
                        ntFiberView.setText(StringDisplayUtil.precise(food.getFiber() * factor) + "克");
                    } else {
                        ntFiberView.setText("- 克");
                    }
                    if (food.getFat() != null) {
                        ntFatView.setText(StringDisplayUtil.precise(factor * food.getFat()) + "克");
                    } else {
                        ntFatView.setText("- 克");
                    }
                } else {
                    // With empty text or a lone ".", the table returns to the per-100 g values.
                    ntTitleView.setText("营养表(" + 100 + "克)");
                    if (food.getEnergy() != null) {
                        ntEnergyView.setText(StringDisplayUtil.precise(food.getEnergy()) + "大卡");
                    } else {
                        ntEnergyView.setText("- 大卡");
                    }
                    if (food.getCarb() != null) {
                        ntCarbView.setText(StringDisplayUtil.precise(food.getCarb()) + "克");
                    } else {
                        ntCarbView.setText("- 克");
                    }
                    if (food.getProtein() != null) {
                        ntProteinView.setText(StringDisplayUtil.precise(food.getProtein()) + "克");
                    } else {
                        ntProteinView.setText("- 克");
                    }
                    if (food.getFiber() != null) {
                        ntFiberView.setText(StringDisplayUtil.precise(food.getFiber()) + "克");
                    } else {
                        ntFiberView.setText("- 克");
                    }
                    if (food.getFat() != null) {
                        ntFatView.setText(StringDisplayUtil.precise(food.getFat()) + "克");
                    } else {
                        ntFatView.setText("- 克");
                    }
                }


            }
        });

        // The weight is set after the watcher is installed, so an edit opens with the table
        // already scaled. A stored 150 g shows a 150 g title and every value multiplied by 1.5.
        // The cursor is then placed after the text.
        if (weight != null) {
            String weightText = StringDisplayUtil.precise(weight);
            foodWeightView.setText(weightText);
            foodWeightView.setSelection(weightText.length());
        }

        // Builds a new MealItem from the food and the typed weight, then stores it in place of any
        // item with the same key. When the weight is empty or just ".", it shows a toast and
        // leaves the dialog open.
        addView.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           if (!TextUtils.isEmpty(foodWeightView.getText().toString()) && !".".equals(foodWeightView.getText().toString())) {
                                               MealItem mealItem;
                                               // In search mode, a food with a duid is one the
                                               // server matched. That choice is reported back
                                               // through uploadQueryResult together with the query
                                               // text. An empty duid means a food the user typed,
                                               // stored with no type and no nutrients apart from
                                               // energy.
                                               if (mIsSearching) {
                                                   if (!TextUtils.isEmpty(food.getFood_duid())) {//搜索匹配到的食物库中的食物
                                                       mealItem = new MealItem(food.getFood_type_id(), food.getFood_duid(), food.getFood_name(), Double.parseDouble(foodWeightView.getText().toString()), food.getEnergy());
                                                       mealItem.setCarb(food.getCarb());
                                                       mealItem.setProtein(food.getProtein());
                                                       mealItem.setFiber(food.getFiber());
                                                       mealItem.setFat(food.getFat());
                                                       uploadQueryResult(mSearchKey,food.getFood_duid());
                                                   } else {
                                                       mealItem = new MealItem(null, food.getFood_duid(), food.getFood_name(), Double.parseDouble(foodWeightView.getText().toString()), food.getEnergy());
                                                       // The typed food has now been added, so the header
                                                       // that offered it is removed.
                                                       mFoodListView.removeHeaderView(mNoSearchResultView);
                                                   }
                                               } else {
                                                   // In browse mode a new item's type id comes from
                                                   // the currently selected tab, so
                                                   // mFoodTypeIndexChoosen must be valid here; an
                                                   // edited item keeps its own.
                                                   mealItem = new MealItem(weight != null ? food.getFood_type_id() : mFoodTypes.get(mFoodTypeIndexChoosen).getFood_type_id(), food.getFood_duid(), food.getFood_name(), Double.parseDouble(foodWeightView.getText().toString()), food.getEnergy());
                                                   mealItem.setCarb(food.getCarb());
                                                   mealItem.setProtein(food.getProtein());
                                                   mealItem.setFiber(food.getFiber());
                                                   mealItem.setFat(food.getFat());
                                               }

                                               // Keys the result the same way as the lookup map:
                                               // duid if not empty, otherwise the name.
                                               String food_name_or_id ;
                                               if (TextUtils.isEmpty(mealItem.getFood_duid())) {
                                                   //迭代的时候某个可能没有id
                                                   food_name_or_id = mealItem.getFood_name();
                                               } else {
                                                   food_name_or_id = mealItem.getFood_duid();
                                               }

                                               // On an edit, the old object is taken out of the
                                               // list before the new one is appended. The row does
                                               // not duplicate, but it moves to the end of the
                                               // list.
                                               if (mFoodIdOrNameToMealItem.containsKey(food_name_or_id)){
                                                   mChosenMealItemList.remove(mFoodIdOrNameToMealItem.get(food_name_or_id));
                                               }
                                               mFoodIdOrNameToMealItem.put(food_name_or_id,mealItem);
                                               mChosenMealItemList.add(mealItem);



                                               // Re-renders every chosen row, which also renumbers
                                               // the index tags the delete buttons rely on.
                                               setMealItems(mChosenMealItemList,false);
                                               dialog.dismiss();
                                           } else {
                                               Toast.makeText(ChooseFoodActivity.this, "请输入食物重量", Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   }

        );
    }

    /**
     * Requests the next page of 20 foods for a type, starting at the current count plus one. With
     * 20 foods loaded, it asks from 21. New foods are appended to the type's own list. An empty
     * page marks the tab as having no more.
     */
    private void pullMoreOfType(final FoodType foodType) {

        FoodListOfTypeUpContent content = new FoodListOfTypeUpContent(foodType.getFood_type_id(),
                foodType.getFood_list().size() + 1, 20);


        // The request envelope is a fresh random UUID, 0, the app version and the logged-in user's
        // token. The other requests in this class are built the same way.
        FoodListOfTypeUpEntity store = new FoodListOfTypeUpEntity(UUID.randomUUID().toString(),
                0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), content);
        AppConfigUtil.log_d("wy","拉取更多食物 up："+AppConfigUtil.getGson().toJson(content));

        ZionHttpClient zionHttpClient = new ZionHttpClient();
        MealService mealService = zionHttpClient.getMealService();

        Call<FoodListDownEntity> foodListOfTypeDownCall = mealService.getFoodOfSpecificType(store);
        foodListOfTypeDownCall.enqueue(new Callback<FoodListDownEntity>() {
            @Override
            public void onResponse(Call<FoodListDownEntity> call, Response<FoodListDownEntity> response) {
                // The && stops the body from being read when the HTTP call itself failed.
                boolean success = response.isSuccessful() && response.body().getSuccess();

                if (success) {
                    AppConfigUtil.log_d("wy","拉取更多食物 成功"+response.body().getContent().size());
                    if (response.body().getContent().size()!=0) {
                        // Appended to the type's list object. They show only while mFoodList still
                        // points at that list, that is, while this tab is selected and no search
                        // has replaced it.
                        foodType.getFood_list().addAll(response.body().getContent());
                        mBaseAdapter.notifyDataSetChanged();
                    }else {
                        // The tab is found by its type id tag. Its flag is cleared so later footer
                        // clicks stop pulling.
                        mFoodTypeAreaView.findViewWithTag(foodType.getFood_type_id())
                                .setTag(mKeyStoringDoesHaveMoreFood,false);
                        ((TextView)mFoodListFooterView.getTag()).setText("已到最底部");
                    }
                } else {
                    AppConfigUtil.log_d("wy","拉取更多食物 失败 "+(response.isSuccessful()?response.body().getError().getDescription():false));

                }
            }

            @Override
            public void onFailure(Call<FoodListDownEntity> call, Throwable t) {
                AppConfigUtil.log_d("wy","拉取更多食物onFailure "+t.getMessage());

            }
        });
    }

    /**
     * Reports which library food the user picked for a search text. Only the outcome is logged,
     * and nothing on screen changes.
     */
    private void uploadQueryResult(String food_name_query, String food_duid) {
        QueryFoodResultUpContent content = new QueryFoodResultUpContent(food_duid,food_name_query );
        QueryFoodResultUpEntity store = new QueryFoodResultUpEntity(UUID.randomUUID().toString(),
                0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), content);

        ZionHttpClient zionHttpClient = new ZionHttpClient();
        MealService mealService = zionHttpClient.getMealService();

        Call<HttpExchangeEntityBase> uploadQueryResultCall = mealService.uploadQueryResult(store);
        uploadQueryResultCall.enqueue(new Callback<HttpExchangeEntityBase>() {
            @Override
            public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                // Same short-circuit as the other callbacks, so the body is read only after an
                // HTTP success.
                boolean success = response.isSuccessful()&&response.body().getSuccess();
                if(success){
                    AppConfigUtil.log_d("wy","上传搜索结果成功：");
                }else {
                    AppConfigUtil.log_d("wy","上传搜索结果失败："+(response.isSuccessful()?response.body().getError().getDescription():"false"));
                }
            }

            @Override
            public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                AppConfigUtil.log_d("wy","上传搜索结果：onFailure = "+t.getMessage());
            }
        });
    }

    /**
     * Clears and rebuilds the whole chosen-food area from the list. Each row's tag is its
     * position, and tapping a row opens it for editing. When isInquiry is true, the delete button
     * is hidden and gets no handler; every call in this class passes false.
     */
    private void setMealItems(List<MealItem> mealItems,boolean isInquiry) {
        mChosenFoodAreaView.removeAllViews();
        for (int i = 0; i < mealItems.size(); i++) {
            final MealItem mealItem = mealItems.get(i);
            final View item = getLayoutInflater().inflate(R.layout.item_meal_item, null);
            // The index tag tells the delete handler which list position to remove. It stays
            // correct only because each delete rebuilds every row.
            item.setTag(i);

            View deleteView = item.findViewById(R.id.meal_item_delete);
            TextView descriptionView = (TextView) item.findViewById(R.id.meal_item_food_description);
            TextView energyView = (TextView) item.findViewById(R.id.meal_item_energy);

            descriptionView.setText(mealItem.getFood_name() + "/" + StringDisplayUtil.precise(mealItem.getFood_weight()) + "克");
            energyView.setText(StringDisplayUtil.precise(mealItem.getMealItemEnergy()) + "大卡");

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddMealItemDialog(mealItem);
                }
            });

            if (isInquiry){
                deleteView.setVisibility(View.INVISIBLE);
            }

            if (!isInquiry) {//非询问
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup map drops the item too, so adding the same food again adds it
                        // anew.
                        mFoodIdOrNameToMealItem.values().remove(mealItem);
                        // The cast picks List.remove(int). An Integer argument would call
                        // remove(Object) and look for an equal element instead.
                        mealItems.remove((int) item.getTag());
                        setMealItems(mealItems,isInquiry);//重新布局，否则所有的子view的tag都无法更新
                    }
                });
            }
            mChosenFoodAreaView.addView(item);
        }
    }

    /**
     * Serializes the current chosen list under PASSING_DATA, returns it with RESULT_OK and closes
     * the screen.
     */
    private void done() {
        Intent intet = new Intent();

        Bundle bundle = new Bundle();

        bundle.putString(PASSING_DATA, AppConfigUtil.getGson().toJson(mChosenMealItemList));

        intet.putExtras(bundle);

        setResult(Activity.RESULT_OK, intet);
        finish();
    }

    /**
     * Back also returns the edited list, so leaving with back keeps the changes rather than
     * cancelling.
     */
    @Override
    public void onBackPressed() {
        done();
    }

    private void clearSearchKeyView() {
        mSearchKeyView.setText("");
    }

    private String getSearchKey() {
        return mSearchKeyView.getText().toString();
    }

    /**
     * Sends the name to the server. An empty name only shows a toast, and no request is made. On
     * success, the list switches to the results, and if the first result is not an exact match, a
     * header lets the user add the typed name as a new food. Failures are only logged, and the
     * previous list stays on screen.
     */
    private void search(final String food_name) {
        if (TextUtils.isEmpty(food_name)) {
            Toast.makeText(this, "请输入待搜索的食物名称", Toast.LENGTH_SHORT).show();
            return;
        }

        ZionHttpClient zionHttpClient = new ZionHttpClient();
        MealService mealService = zionHttpClient.getMealService();

        // The query is a Food with only its name set.
        Food foodQuery = new Food();
        foodQuery.setFood_name(food_name);

        QueryFoodUpEntity store = new QueryFoodUpEntity(UUID.randomUUID().toString(),
                0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), foodQuery);


        AppConfigUtil.log_d("wy","搜索up"+AppConfigUtil.getGson().toJson(foodQuery));
        Call<FoodListDownEntity> queryFoodCall = mealService.queryFoodFromName(store);
        queryFoodCall.enqueue(new Callback<FoodListDownEntity>() {
            @Override
            public void onResponse(Call<FoodListDownEntity> call, Response<FoodListDownEntity> response) {
                boolean success = response.isSuccessful() && response.body().getSuccess();
                if (success) {
                    AppConfigUtil.log_d("wy","搜索返回："+AppConfigUtil.getGson().toJson(response.body().getContent()));
                    // Search mode begins with the answer; until then the type list stays as it was.
                    //移除底部“更多”
                    mFoodListView.removeFooterView(mFoodListFooterView);
                    // Both fields change together, so the adapter and the add dialog agree that
                    // search results are showing.
                    mIsSearching = true;
                    mFoodList = response.body().getContent();

                    // Any header of an earlier search is removed first, whatever this one returns.
                    if (mFoodListView.getHeaderViewsCount() > 0) {
                        mFoodListView.removeHeaderView(mNoSearchResultView);
                    }
                    // The server signals an exact match by flagging the first entry. That row is
                    // drawn with its own add button and nutrition table.
                    if (mFoodList.size() > 0 && mFoodList.get(0).getIs_exact_match()) {
                        mBaseAdapter.notifyDataSetChanged();
                        mFoodListView.smoothScrollToPosition(0);
                    } else {
                        // With no exact match, a header is added that offers to add the typed name
                        // as a new food with an empty duid and zero nutrients.
                        mNoSearchResultView = View.inflate(ChooseFoodActivity.this, R.layout.item_food_header, null);
                        ((TextView) mNoSearchResultView.findViewById(R.id.food_name)).setText(food_name);
                        TextView chooseView = (TextView) mNoSearchResultView.findViewById(R.id.choose);
                        chooseView.setText("添加");

                        // The empty duid makes the dialog treat this as an unlisted food: it hides
                        // the table and keys the item by name.
                        Food food = new Food("",food_name,null,0d,0d,0d,0d,0d);

                        chooseView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAddMealItemDialog(food,null);
                                // The header is removed as soon as the dialog opens, whether or
                                // not the user goes on to add the food.
                                if (mFoodListView.getHeaderViewsCount() > 0) {
                                    mFoodListView.removeHeaderView(mNoSearchResultView);
                                }
                            }
                        });

                        // The typed food has no nutrient data, so the header's nutrition table is
                        // hidden.
                        mNoSearchResultView.findViewById(R.id.nutrition_table).setVisibility(View.GONE);
                        mFoodListView.addHeaderView(mNoSearchResultView);

                        mFoodListView.smoothScrollToPosition(0);
                        mBaseAdapter.notifyDataSetChanged();
                    }
                } else {
                    AppConfigUtil.log_d("wy", "搜索返回："+(response.isSuccessful()?response.body().getError().getDescription():"response.isSuccessful() = " + response.isSuccessful()));

                }
            }

            @Override
            public void onFailure(Call<FoodListDownEntity> call, Throwable t) {
                AppConfigUtil.log_d("wy","搜索返回onFailure()："+t.getMessage());
            }
        });
    }

    //适配器主要根据 选择的mFoodTypes和“搜索”时返回的食物列表
    private BaseAdapter mBaseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Counts only foods. Header and footer rows are added by the ListView and are not
            // counted here.
            return mFoodList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFoodList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since foods have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused. Each call inflates a fresh row, because exact-match and
            // plain rows use different layouts.
            final Food food = mFoodList.get(position);
            final View item;

            if (food.getIs_exact_match()) {//当是“搜索”时的，精确匹配的那一条
                item = getExactMatchHeaderView(food);
            } else {
                item = View.inflate(ChooseFoodActivity.this, R.layout.item_food, null);

                // The row background comes from the food's colour string, which Color.parseColor
                // reads.
                item.setBackgroundColor(Color.parseColor(food.getEaten_color()));//背景色
                ((TextView) item.findViewById(R.id.food_name)).setText(food.getFood_name());
                ((TextView) item.findViewById(R.id.food_energy)).setText(StringDisplayUtil.precise(food.getEnergy()) + "大卡" + "/100克");
            }

            return item;


        }
    };

    /**
     * Builds the exact-match row: the food name, a choose button that opens the add dialog, and
     * the per-100 g nutrients.
     */
    private View getExactMatchHeaderView(final Food food) {
        View item = View.inflate(ChooseFoodActivity.this, R.layout.item_food_header, null);

        ((TextView) item.findViewById(R.id.food_name)).setText(food.getFood_name());
        item.findViewById(R.id.choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMealItemDialog(food, null);
            }
        });
        ((TextView) item.findViewById(R.id.nutrition_table_title)).setText("每100克包含营养");
        ((TextView) item.findViewById(R.id.nutrition_table_total_energy)).setText(StringDisplayUtil.precise(food.getEnergy()) + "大卡");
        ((TextView) item.findViewById(R.id.nutrition_table_carbo_value)).setText(StringDisplayUtil.precise(food.getCarb()) + "克");
        ((TextView) item.findViewById(R.id.nutrition_table_protein_value)).setText(StringDisplayUtil.precise(food.getProtein()) + "克");
        ((TextView) item.findViewById(R.id.nutrition_table_fiber_value)).setText(StringDisplayUtil.precise(food.getFiber()) + "克");
        ((TextView) item.findViewById(R.id.nutrition_table_fat_value)).setText(StringDisplayUtil.precise(food.getFat()) + "克");
        return item;
    }

    /**
     * One listener serves three views and dispatches on view id: clearing the search box, running
     * the search, and returning the list.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_key_clear:
                    clearSearchKeyView();
                    break;
                case R.id.search:
                    // The search button and the keyboard's search action both store the text in
                    // mSearchKey before searching.
                    mSearchKey = getSearchKey();
                    search(mSearchKey);
                    break;
                case R.id.done:
                    done();
                    break;
            }
        }
    };

    /**
     * Inflates the footer and stores its label TextView as the footer's tag, then requests the
     * food types. The footer must exist before any tab is checked, since the checked-change
     * listener reads that tag.
     */
    private void initFoodTypes() {
        mFoodListFooterView = View.inflate(this, R.layout.footer_more, null);
        mFoodListFooterView.setTag(mFoodListFooterView.findViewById(R.id.text));

        //获取的食物类型
        HttpExchangeEntityBase store = new HttpExchangeEntityBase(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken());
        AppConfigUtil.log_d("wy","获取的食物类型，up");
        ZionHttpClient zionHttpClient = new ZionHttpClient();
        Call<FoodTypeDownEntity> call = zionHttpClient.getMealService().getFoodType(store);
        call.enqueue(new Callback<FoodTypeDownEntity>() {
            @Override
            public void onResponse(Call<FoodTypeDownEntity> call, Response<FoodTypeDownEntity> response) {
                if (response.isSuccessful() && response.body().getSuccess()) {
                    // The new list replaces the old one outright. Foods pulled earlier for the old
                    // types are not carried over.
                    mFoodTypes = response.body().getContent();
                    AppConfigUtil.log_d("wy","获取的食物类型："+mFoodTypes.size());
                    // Rebuilds the tabs; removeAllViews there clears any tabs built before this
                    // reply.
                    initFoodTypeView();

                    ((RadioButton) mFoodTypeAreaView.getChildAt(0)).setChecked(true);//查询，默认是选择第一项
                    // Checking the first button above has already run the checked-change listener,
                    // which loaded type 0's list and set this index.
                    mFoodTypeIndexChoosen = 0;
                } else {
                    Toast.makeText(ChooseFoodActivity.this, "无法获取饮食相关信息,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FoodTypeDownEntity> call, Throwable t) {
                AppConfigUtil.log_d("wy", "获取的食物类型onfailure："+t.getMessage());
                Toast.makeText(ChooseFoodActivity.this, "无法获取饮食相关信息,请稍后重试1", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses the incoming JSON list. It then builds the lookup map so that a food already chosen
     * opens for editing instead of being added twice.
     */
    private void initData() {
        //初始化“已经吃的食物”
        String meal_items_Json = getIntent().getStringExtra(PASSING_DATA);
        mChosenMealItemList = AppConfigUtil.getGson().fromJson(meal_items_Json, new TypeToken<List<MealItem>>() {
        }.getType());

        AppConfigUtil.log_d("wy","传入的mealItems = "+AppConfigUtil.getGson().toJson(mChosenMealItemList));
        //用来记录id或者name是否存在对应的食物
        for(MealItem mealitem : mChosenMealItemList){
            if (!TextUtils.isEmpty(mealitem.getFood_duid())) {
                mFoodIdOrNameToMealItem.put(mealitem.getFood_duid(),mealitem);
            }else {
                mFoodIdOrNameToMealItem.put(mealitem.getFood_name(),mealitem);
            }
        }
    }

    /**
     * Renders the chosen list once more after the widgets are set up, as initWidgets already does.
     */
    private void setWidgetsValue() {
        setMealItems(mChosenMealItemList,false);
    }
}
