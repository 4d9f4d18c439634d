package elvarix.com.ysfcgms.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.CameraUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.Utils.StringDisplayUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.Meal;
import elvarix.com.ysfcgms.entities.MealItem;
import elvarix.com.ysfcgms.ui.widgets.TimePopupWindow;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

/**
 * Adds a meal, or edits the one passed as JSON under PASSING_DATA: meal type, time, the foods
 * chosen in ChooseFoodActivity, up to four photos and a remark.
 */
public class MealActivity extends ZionActivity {
  public static final String PASSING_DATA = "PASSING_DATA";

  @BindView(R.id.title_cancel) TextView mCancelView;
  @BindView(R.id.title_delete) View mDeleteView;
  @BindView(R.id.title_save) View mSaveView;
  @BindView(R.id.i0) ImageView mImgView0;
  @BindView(R.id.i1) ImageView mImgView1;
  @BindView(R.id.i2) ImageView mImgView2;
  @BindView(R.id.i3) ImageView mImgView3;
  @BindView(R.id.meal_type) RadioGroup mMealTypeGroupView;
  @BindView(R.id.meal_type_breakfast) RadioButton mBreakfastView;
  @BindView(R.id.meal_type_lunch) RadioButton mLunchView;
  @BindView(R.id.meal_type_supper) RadioButton mSupperView;
  @BindView(R.id.meal_type_snack) RadioButton mSnackView;
  @BindView(R.id.meal_time_area) View mMealTimeAreaView;
  @BindView(R.id.meal_time) TextView mMealTimeView;
  @BindView(R.id.meal_item_list) LinearLayout mMealItemListView;
  @BindView(R.id.food_add_more) View mAddMoreView;
  @BindView(R.id.remark) EditText mRemarkView;

  private Meal mMeal;
  private boolean mIsPassingData = false;
  /**
   * Meal type keys of the meal_type dictionary: 1 breakfast, 2 lunch, 3 supper, 4 snack. Each
   * button's tag holds its key.
   */
  private Map<Integer, RadioButton> mTypeToRadioButton = new HashMap<>();
  private TimePopupWindow mTimePop;

  private static final int IMGNUM = 4;
  // whether a slot shows a picture
  private boolean[] mHasImg = new boolean[IMGNUM];
  private ImageView[] mImgViews = new ImageView[IMGNUM];
  // the picture file kept for each slot
  private File[] mImgFileDecided = new File[IMGNUM];
  // where the camera writes, one per slot; deleted when the screen closes
  private Uri[] mImgUrisTemp = new Uri[IMGNUM];
  private File[] mImgFileTemp = new File[IMGNUM];
  // slot being filled while the camera or gallery is open
  private int mChosenImgIdx = -1;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    // The slot must survive a recreation while the camera or gallery is open.
    if ( savedInstanceState != null ) {
      // This is restored before the views are bound, so onActivityResult later writes to the same
      // slot.
      mChosenImgIdx = savedInstanceState.getInt("mChosenImgIdx");
    }
    setContentView(R.layout.activity_meal);
    ButterKnife.bind(this);
    initData();
    initWidgets();
    setWidgetsValue();
  }

  @Override
  public void onSaveInstanceState( Bundle outState ) {
    outState.putInt("mChosenImgIdx", mChosenImgIdx);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if ( mTimePop != null && mTimePop.isShowing() ) {
      mTimePop.dismiss();
    }
  }

  private void initData() {
    String json = getIntent().getStringExtra(PASSING_DATA);
    if ( !TextUtils.isEmpty(json) ) {
      AppConfigUtil.log_d("wy", "传入的饮食：" + json);
      mMeal = AppConfigUtil.getGson().fromJson(json, Meal.class);
      mIsPassingData = true;
    } else {
      mMeal = new Meal(AppConfigUtil.getUSERPROFILE().getUser_id(), UUID.randomUUID().toString(),
              null, new Date(), new LinkedList<MealItem>());
      mIsPassingData = false;
    }
  }

  private void initWidgets() {
    mDeleteView.setVisibility(mIsPassingData ? View.VISIBLE : View.GONE);
    mCancelView.setOnClickListener(mOnClickListener);
    mDeleteView.setOnClickListener(mOnClickListener);
    mSaveView.setOnClickListener(mOnClickListener);
    mMealTimeAreaView.setOnClickListener(mOnClickListener);
    mAddMoreView.setOnClickListener(mOnClickListener);

    // Each tag must equal its map key, because the check listener stores the tag as the meal type.
    mTypeToRadioButton.put(1, mBreakfastView); mBreakfastView.setTag(1);
    mTypeToRadioButton.put(2, mLunchView); mLunchView.setTag(2);
    mTypeToRadioButton.put(3, mSupperView); mSupperView.setTag(3);
    mTypeToRadioButton.put(4, mSnackView); mSnackView.setTag(4);
    mMealTypeGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged( RadioGroup group, int checkedId ) {
        // The cast relies on every button in the group carrying an Integer tag, set just above.
        mMeal.setMeal_type((Integer) group.findViewById(checkedId).getTag());
      }
    });

    initImgViews();
  }

  private void initImgViews() {
    mImgViews[0] = mImgView0;
    mImgViews[1] = mImgView1;
    mImgViews[2] = mImgView2;
    mImgViews[3] = mImgView3;
    for ( int i = 0; i < IMGNUM; ++i ) {
      // Each slot has its own temp file, meal_img_0 to meal_img_3, so one camera shot cannot
      // overwrite another slot.
      mImgFileTemp[i] = FileUtil.generatePicFile("meal_img_" + i);
      mImgUrisTemp[i] = FileUtil.fromFile(mImgFileTemp[i]);
      mImgViews[i].setTag(i);
      // A tap fills an empty slot or enlarges a filled one; a long press removes the picture.
      mImgViews[i].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
          // The slot is recorded before the dialog opens, because the result arrives later in
          // onActivityResult.
          mChosenImgIdx = (Integer) v.getTag();
          if ( !mHasImg[mChosenImgIdx] ) {
            takePicture();
          } else {
            showLargeImg();
          }
        }
      });
      mImgViews[i].setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick( View v ) {
          mChosenImgIdx = (Integer) v.getTag();
          if ( mHasImg[mChosenImgIdx] ) {
            deleteImg();
          } else {
            takePicture();
          }
          return true;
        }
      });
    }
  }

  private void setWidgetsValue() {
    mMealTimeView.setText(mMeal.getMeal_time_display());
    // A type other than 1 to 4, or none, leaves every button unchecked.
    if ( mMeal.getMeal_type() != null && mTypeToRadioButton.containsKey(mMeal.getMeal_type()) ) {
      mTypeToRadioButton.get(mMeal.getMeal_type()).setChecked(true);
    }
    setMealItems();
    // Saved pictures fill the slots in list order.
    List<String> pics = mMeal.getPicFileList();
    // Paths beyond the fourth are not shown. dealPic builds the list from the slots only, so a
    // save drops them.
    for ( int i = 0; i < pics.size() && i < IMGNUM; ++i ) {
      mImgFileDecided[i] = new File(pics.get(i));
      Picasso.with(this).load(FileUtil.fromFile(mImgFileDecided[i])).fit()
              .error(R.mipmap.pic_add_report_default).into(mImgViews[i]);
      mHasImg[i] = true;
    }
    mRemarkView.setText(mMeal.getRemark());
    mRemarkView.clearFocus();
  }

  private void setMealItems() {
    mMealItemListView.removeAllViews();
    for ( MealItem mealItem : mMeal.getMeal_items() ) {
      View item = getLayoutInflater().inflate(R.layout.item_meal_item, null);
      // Foods are removed in ChooseFoodActivity, not here.
      item.findViewById(R.id.meal_item_delete).setVisibility(View.INVISIBLE);
      TextView descriptionView = (TextView) item.findViewById(R.id.meal_item_food_description);
      TextView energyView = (TextView) item.findViewById(R.id.meal_item_energy);
      // Weight is shown in grams and energy in kilocalories.
      descriptionView.setText(mealItem.getFood_name() + "/" + StringDisplayUtil.precise(mealItem.getFood_weight()) + "克");
      energyView.setText(StringDisplayUtil.precise(mealItem.getMealItemEnergy()) + "大卡");
      mMealItemListView.addView(item);
    }
  }

  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick( View v ) {
      switch ( v.getId() ) {
        case R.id.title_cancel:
          cancel();
          break;
        case R.id.title_delete:
          delete();
          break;
        case R.id.title_save:
          save();
          break;
        case R.id.meal_time_area:
          setTime();
          break;
        case R.id.food_add_more:
          chooseFood();
          break;
      }
    }
  };

  private void chooseFood() {
    Intent intent = new Intent(this, ChooseFoodActivity.class);
    // The current foods are sent, so ChooseFoodActivity starts from them and returns the whole new
    // list.
    intent.putExtra(ChooseFoodActivity.PASSING_DATA, AppConfigUtil.getGson().toJson(mMeal.getMeal_items()));
    startActivityForResult(intent, ChooseFoodActivity.MEAL_REQUEST_CODE);
  }

  private void setTime() {
    mTimePop = UiHelper.showDateTimePickerLikeIos(this, mMealTimeAreaView, mMeal.getTime(), new UiHelper.DialogCallback() {
      @Override
      public void onDialogDone( Object[] args ) {
        long time = Long.parseLong(args[0].toString());
        if ( time > System.currentTimeMillis() ) {
          Toast.makeText(MealActivity.this, "请不要选择将来的时间", Toast.LENGTH_SHORT).show();
          return;
        }
        mMeal.setMeal_time(new Date(time));
        mMealTimeView.setText(mMeal.getMeal_time_display());
      }
    });
  }

  private void takePicture() {
    String[] choices = {"拍照", "从相册中选择"};
    // Results come back under 222 (camera) and 333 (gallery).
    UiHelper.showPictureChooseDialog(this, mImgUrisTemp[mChosenImgIdx], null, choices);
  }

  private void showLargeImg() {
    Bitmap bitmap = CameraUtil.decodeUriAsBitmap(this, FileUtil.fromFile(mImgFileDecided[mChosenImgIdx]));
    if ( bitmap != null ) {
      UiHelper.showLargeImage(this, bitmap);
    }
  }

  private void deleteImg() {
    UiHelper.showYesNoChooseDialog(this, "删除该图片", new DialogInterface.OnClickListener() {
      @Override
      public void onClick( DialogInterface dialog, int which ) {
        // The slot's file stays in mImgFileDecided, but dealPic skips it once mHasImg is false.
        mHasImg[mChosenImgIdx] = false;
        mImgViews[mChosenImgIdx].setImageResource(R.mipmap.pic_add_report_default);
      }
    }, null);
  }

  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled camera, gallery or food choice leaves everything unchanged.
    if ( resultCode != Activity.RESULT_OK ) {
      return;
    }
    switch ( requestCode ) {
      case ChooseFoodActivity.MEAL_REQUEST_CODE:
        // The result replaces the whole food list rather than adding to it.
        List<MealItem> items = AppConfigUtil.getGson().fromJson(data.getStringExtra(ChooseFoodActivity.PASSING_DATA),
                new TypeToken<List<MealItem>>() {
                }.getType());
        // setMeal_items also sums the energy.
        mMeal.setMeal_items(items);
        setMealItems();
        break;
      case 222:
        // The camera wrote to this slot's temp file. The gallery, by contrast, returns its own uri
        // in data.
        setImg(CameraUtil.decodeUriAsBitmap(this, mImgUrisTemp[mChosenImgIdx]));
        break;
      case 333:
        setImg(CameraUtil.decodeUriAsBitmap(this, data.getData()));
        break;
    }
  }

  /**
   * Keeps a low-quality copy of the picture as the slot's file.
   */
  private void setImg( Bitmap bitmap ) {
    if ( bitmap == null ) {
      AppConfigUtil.log_d("wy", "无法读取图片");
      return;
    }
    // The slot keeps this copy, not the temp file, so deleteTempFiles can remove the camera output
    // safely.
    File file = FileUtil.saveLowQualtyImageFile(bitmap);
    // The bitmap is not used after this. Picasso loads the saved file instead.
    bitmap.recycle();
    mHasImg[mChosenImgIdx] = true;
    mImgFileDecided[mChosenImgIdx] = file;
    Picasso.with(this).load(FileUtil.fromFile(file)).fit()
            .error(R.mipmap.pic_add_report_default).into(mImgViews[mChosenImgIdx]);
  }

  /**
   * Puts the paths of the filled slots into the meal, in slot order.
   */
  private void dealPic() {
    List<String> files = new LinkedList<>();
    for ( int i = 0; i < IMGNUM; ++i ) {
      if ( mHasImg[i] ) {
        // For example, with slots 0 and 2 filled, two paths are stored. When the meal is reopened
        // they fill slots 0 and 1.
        files.add(mImgFileDecided[i].getAbsolutePath());
      }
    }
    mMeal.setPicFileList(files);
  }

  private void deleteTempFiles() {
    for ( File file : mImgFileTemp ) {
      FileUtil.deleteFile(file);
    }
  }

  private void save() {
    mMeal.setRemark(mRemarkView.getText().toString());
    // An empty or null message means the meal may be saved.
    String warn = mMeal.getWarnMessage();
    if ( !TextUtils.isEmpty(warn) ) {
      Toast.makeText(this, warn, Toast.LENGTH_SHORT).show();
      return;
    }
    // The picture paths must be in the meal before saveToDb writes it.
    dealPic();
    // Rebuilds the stored item text and the energy before writing.
    mMeal.setMeal_items(mMeal.getMeal_items());
    // The profile list is updated before the row is written: a list first loaded from the
    // database after the write would already hold the new meal.
    if ( mIsPassingData ) {
      AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getMeals(), mMeal);
    }
    AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getMeals(), mMeal);
    // Clearing isSend makes uploadMeal send this meal, including an edit to one already uploaded.
    mMeal.setIsSend(false);
    mMeal.setIsDeleted(false);
    mMeal.saveToDb();
    Meal.uploadMeal();
    AppConfigUtil.log_d("wy", "保存饮食 " + AppConfigUtil.getGson().toJson(mMeal));
    // Temp files are removed only after a successful save, and not when validation stops it.
    deleteTempFiles();
    finish();
  }

  private void delete() {
    UiHelper.showYesNoChooseDialog(this, "确认删除该记录", new DialogInterface.OnClickListener() {
      @Override
      public void onClick( DialogInterface dialog, int which ) {
        // Marked deleted here; uploadMeal removes it on the server and then locally.
        mMeal.delete();
        AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getMeals(), mMeal);
        Meal.uploadMeal();
        deleteTempFiles();
        finish();
      }
    }, null);
  }

  private void cancel() {
    // With no stored copy the meal is new; it asks only when foods were chosen.
    Meal ori = Meal.getMealFromId(mMeal.getMeal_duid());
    if ( ori == null ) {
      // Photos alone do not trigger the question; only chosen foods do.
      if ( mMeal.getMeal_items().size() > 0 ) {
        new AlertDialog.Builder(this).setTitle("是否放弃添加该记录？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick( DialogInterface dialog, int which ) {
                    deleteTempFiles();
                    finish();
                  }
                })
                .setNegativeButton("否", null)
                .show();
      } else {
        deleteTempFiles();
        finish();
      }
    } else if ( !ori.equalTo(mMeal) ) {
      new AlertDialog.Builder(this).setTitle("是否放弃此次修改？")
              .setPositiveButton("是，我放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                  deleteTempFiles();
                  finish();
                }
              })
              .setNegativeButton("不，我要保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                  // save may stop on a warning and keep the screen open, with the temp files left
                  // in place.
                  save();
                }
              })
              .show();
    } else {
      deleteTempFiles();
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    cancel();
  }
}
