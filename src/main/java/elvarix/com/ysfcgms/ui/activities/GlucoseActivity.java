package elvarix.com.ysfcgms.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.DictItem;
import elvarix.com.ysfcgms.entities.Glucose;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;
import elvarix.com.ysfcgms.service.BluetoothLeService;
import elvarix.com.ysfcgms.ui.widgets.TimePopupWindow;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

/**
 * Adds a fingerstick glucose, or edits the one passed as JSON under GLUCOSE_DATA. While a
 * monitoring record is running the reading can be marked as a reference for the CGM calibration.
 */
public class GlucoseActivity extends ZionActivity {
  public static final String GLUCOSE_DATA = "GLUCOSE_DATA";

  @BindView(R.id.title_cancel) TextView mCancelView;
  @BindView(R.id.title_delete) View mDeleteView;
  @BindView(R.id.title_save) View mSaveView;
  @BindView(R.id.glucose_value) EditText mGlucoseValueView;
  @BindView(R.id.glucose_time) TextView mGlucoseTimeView;
  @BindView(R.id.glucose_time_point_area) View mGlucoseTimePointAreaView;
  @BindView(R.id.glucose_time_point) TextView mGlucoseTimePointView;
  @BindView(R.id.remark) EditText mRemarkView;
  @BindView(R.id.glucose_is_ref_area) View mGlucoseIsRefAreaView;
  @BindView(R.id.Glucose_is_ref) ToggleButton mGlucoseIsRefView;

  private Glucose mGlucose;
  private boolean mIsPassingData = false;
  // The running monitoring record, or null; a reference belongs to it.
  private MoniteringRecord mMoniteringRecord;
  private TimePopupWindow mTimePop;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_glucose);
    ButterKnife.bind(this);
    // initData must come first, because initWidgets and setWidgetsValue both read mGlucose and
    // mMoniteringRecord.
    initData();
    initWidgets();
    setWidgetsValue();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The picker popup is dismissed here so it does not outlive the activity's window.
    if ( mTimePop != null && mTimePop.isShowing() ) {
      mTimePop.dismiss();
    }
  }

  private void initData() {
    mMoniteringRecord = AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord();
    String json = getIntent().getStringExtra(GLUCOSE_DATA);
    if ( !TextUtils.isEmpty(json) ) {
      AppConfigUtil.log_d("wy", "传入的血糖：" + json);
      // An edited reading keeps the duid and bindDuid it came with. Only a new one gets them
      // below.
      mGlucose = AppConfigUtil.getGson().fromJson(json, Glucose.class);
      mIsPassingData = true;
    } else {
      // A new reading is bound to the running monitoring record, if any.
      mGlucose = new Glucose(AppConfigUtil.getUSERPROFILE().getUser_id());
      mGlucose.setDuid(UUID.randomUUID().toString());
      mGlucose.setCheckTime(new Date());
      mGlucose.setBindDuid(mMoniteringRecord != null ? mMoniteringRecord.getDuid() : null);
      mIsPassingData = false;
    }
  }

  private void initWidgets() {
    // Delete is offered only for a reading that was passed in.
    mDeleteView.setVisibility(mIsPassingData ? View.VISIBLE : View.GONE);
    // The reference switch is offered only while a sensor is being worn.
    mGlucoseIsRefAreaView.setVisibility(mMoniteringRecord != null ? View.VISIBLE : View.GONE);

    mCancelView.setOnClickListener(mOnClickListener);
    mDeleteView.setOnClickListener(mOnClickListener);
    mSaveView.setOnClickListener(mOnClickListener);
    mGlucoseTimeView.setOnClickListener(mOnClickListener);
    mGlucoseTimePointAreaView.setOnClickListener(mOnClickListener);
    mGlucoseIsRefView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        // setWidgetsValue's setChecked also calls this, with the value mGlucose already holds.
        mGlucose.setIsRef(isChecked);
      }
    });
  }

  private void setWidgetsValue() {
    if ( mGlucose.getGlucoseValue() != null ) {
      mGlucoseValueView.setText(String.valueOf(mGlucose.getGlucoseValue()));
    }
    mGlucoseTimeView.setText(mGlucose.getCheckTimeDisplay());
    if ( mGlucose.getTimePoint() != null ) {
      mGlucoseTimePointView.setText(Glucose.getTimePointDisplayFromTimepoint(mGlucose.getTimePoint()));
    }
    mGlucoseIsRefView.setChecked(mGlucose.getIsRef());
    mRemarkView.setText(mGlucose.getRemark());
    mGlucoseValueView.clearFocus();
    mRemarkView.clearFocus();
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
        case R.id.glucose_time:
          setTime();
          break;
        case R.id.glucose_time_point_area:
          setTimePoint();
          break;
      }
    }
  };

  private void setTime() {
    mTimePop = UiHelper.showDateTimePickerLikeIos(this, mGlucoseTimeView, mGlucose.getTime(), new UiHelper.DialogCallback() {
      @Override
      public void onDialogDone( Object[] args ) {
        // args[0] is the chosen time in epoch milliseconds, as text.
        long time = Long.parseLong(args[0].toString());
        // A future time is refused and the reading keeps its previous time.
        if ( time > System.currentTimeMillis() ) {
          Toast.makeText(GlucoseActivity.this, "请不要选择将来的时间", Toast.LENGTH_SHORT).show();
          return;
        }
        mGlucose.setCheckTime(new Date(time));
        mGlucoseTimeView.setText(mGlucose.getCheckTimeDisplay());
      }
    });
  }

  private void setTimePoint() {
    List<DictItem> items = DictItem.getItemsFromType(DictItem.REF_GLU_TYPE);
    int chosen = -1;
    // chosen stays -1 when the time point is null or not among the dictionary keys, since
    // equalsIgnoreCase(null) is false.
    for ( int i = 0; i < items.size(); i++ ) {
      if ( items.get(i).getKey().equalsIgnoreCase(mGlucose.getTimePoint()) ) {
        chosen = i;
        break;
      }
    }
    UiHelper.showSelectListDialog(this, "选择测量时间点", items, chosen, new UiHelper.DialogCallback() {
      @Override
      public void onDialogDone( Object[] values ) {
        // values[0] is the dictionary key that is stored and sent, values[1] its display text.
        mGlucose.setTimePoint(values[0].toString());
        mGlucose.setTimePointDisplay(values[1].toString());
        mGlucoseTimePointView.setText(values[1].toString());
      }
    });
  }

  /**
   * Copies the typed value into the record; returns a message when it is empty or no number.
   */
  private String readValue() {
    // Surrounding spaces are dropped, so "  " counts as empty.
    String value = mGlucoseValueView.getText().toString().trim();
    if ( TextUtils.isEmpty(value) ) {
      return "请输入血糖值";
    }
    try {
      // On a parse failure the record keeps its previous value. For example "5.6" is stored and
      // "abc" is not.
      mGlucose.setGlucoseValue(Double.parseDouble(value));
    } catch ( NumberFormatException e ) {
      return "请输入正确的血糖值";
    }
    return null;
  }

  private void save() {
    mGlucose.setRemark(mRemarkView.getText().toString());
    String warn = readValue();
    // The reference check runs only once the value has parsed, and it gets the running record even
    // when that is null.
    if ( warn == null && mGlucose.getIsRef() && !MoniteringRecord.isOkToEnterReferGlucose(mMoniteringRecord, mGlucose.getTime()) ) {
      warn = "现在不能输入参比血糖";
    }
    if ( warn != null ) {
      Toast.makeText(this, warn, Toast.LENGTH_SHORT).show();
      return;
    }
    // A reference made while a record runs belongs to that record.
    if ( mGlucose.getIsRef() && mGlucose.getBindDuid() == null && mMoniteringRecord != null ) {
      mGlucose.setBindDuid(mMoniteringRecord.getDuid());
    }
    // The profile list is updated before the row is written: a list first loaded from the
    // database after the write would already hold the new reading.
    if ( mIsPassingData ) {
      AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getGlucoses(), mGlucose);
    }
    AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getGlucoses(), mGlucose);
    // User id, status and upload flag are set on every save, edited readings included.
    mGlucose.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
    mGlucose.setStatus(true);
    mGlucose.setIsUploaded(false);
    // Leaving isUploaded false makes uploadGs send this row on its next pass.
    mGlucose.saveToDb();
    AppConfigUtil.log_d("wy", "保存血糖 " + AppConfigUtil.getGson().toJson(mGlucose));
    Glucose.uploadGs();

    // The calibration takes a reference only when it belongs to the record the service runs.
    BluetoothLeService service = AppConfigUtil.getBlueToothService();
    // A reading with no bindDuid never matches, because equalsIgnoreCase(null) is false.
    if ( mGlucose.getIsRef() && service != null && service.getmMoniteringRecord() != null
            && service.getmMoniteringRecord().getDuid().equalsIgnoreCase(mGlucose.getBindDuid()) ) {
      AppConfigUtil.log_d("wy", "添加参比 " + mGlucose.getGlucoseValue());
      service.addRef(mGlucose.getBindDuid(), mGlucose.getGlucoseValue(), mGlucose.getCheckTime());
    }
    finish();
  }

  private void delete() {
    UiHelper.showYesNoChooseDialog(this, "确认删除该记录", new DialogInterface.OnClickListener() {
      @Override
      public void onClick( DialogInterface dialog, int which ) {
        // status false marks the deletion; uploadGs removes the row once the server confirms.
        mGlucose.setStatus(false);
        mGlucose.setIsUploaded(false);
        mGlucose.saveToDb();
        AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getGlucoses(), mGlucose);
        Glucose.uploadGs();
        finish();
      }
    }, null);
  }

  private void cancel() {
    // For a new reading it asks only when a value has been typed.
    if ( !mIsPassingData ) {
      if ( TextUtils.isEmpty(mGlucoseValueView.getText()) ) {
        finish();
      } else {
        new AlertDialog.Builder(this).setTitle("是否放弃添加该记录？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick( DialogInterface dialog, int which ) {
                    finish();
                  }
                })
                .setNegativeButton("否", null)
                .show();
      }
    } else {
      // A reading not found in the database closes without asking.
      Glucose ori = Glucose.findInDB(mGlucose.getDuid());
      // This copies the typed value into mGlucose so equalTo sees it. Its message is ignored here.
      readValue();
      if ( ori == null || ori.equalTo(mGlucose) ) {
        finish();
      } else {
        new AlertDialog.Builder(this).setTitle("是否放弃此次修改？")
                .setPositiveButton("是，我放弃", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick( DialogInterface dialog, int which ) {
                    finish();
                  }
                })
                .setNegativeButton("不，我要保存", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick( DialogInterface dialog, int which ) {
                    // save may refuse with a toast, and then the screen stays open.
                    save();
                  }
                })
                .show();
      }
    }
  }

  @Override
  public void onBackPressed() {
    cancel();
  }
}
