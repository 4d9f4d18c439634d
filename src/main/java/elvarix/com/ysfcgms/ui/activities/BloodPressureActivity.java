/*
 * Edits one blood pressure record, either a new one or an existing one passed in as JSON under
 * Data_tag. onCreate runs initData, initWidget and setWidgetsValue in that order: the first fixes
 * mBloodPressure and the edit flag, the second wires the listeners and fills the type-to-button
 * map, and the third copies the record into the widgets. Type and time go into mBloodPressure as
 * soon as they are picked, while the three numbers are copied in only by isOkToSave. Save, delete
 * and cancel all end in finish. Saving or deleting also stores the record, updates the user
 * profile's list and starts an upload.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.BloodPressure;
import elvarix.com.ysfcgms.ui.widgets.TimePopupWindow;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

public class BloodPressureActivity extends ZionActivity {
    /**
     * Intent extra key whose string value is the JSON of a BloodPressure to edit; without it the
     * screen creates a new record.
     */
    public static final String Data_tag="data_passing_in";

    @BindView(R.id.title_cancel)
    View mCancelView;

    @BindView(R.id.title_delete)
    View mDeleteView;

    @BindView(R.id.title_save)
    View mSaveView;

    @BindView(R.id.bp_comment)
    TextView mCommentView;

    @BindView(R.id.bloodpressure_time)
    TextView mTimeView;

    @BindView(R.id.sys_pressure)
    EditText mSysPressureView;

    @BindView(R.id.dia_pressure)
    EditText mDiaPressureView;

    @BindView(R.id.heart_rate)
    EditText mHeartRateView;

    @BindView(R.id.bp_type)
    RadioGroup mBloodPressureTypeView;

    @BindView(R.id.bp_type_get_up)
    RadioButton mBPTypeGetUpView;

    @BindView(R.id.bp_type_before_lunch)
    RadioButton mBPTypeBeforeLunchView;

    @BindView(R.id.bp_type_before_supper)
    RadioButton mBPTypeBeforeSupperView;

    @BindView(R.id.bp_type_before_sleep)
    RadioButton mBPTypeBeforeSleepView;

    @BindView(R.id.bp_type_random)
    RadioButton mBPTypeRandom;

    @BindView(R.id.remark)
    EditText mRemarkView;

    /**
     * The record being edited; every picker and save step reads and writes this one object.
     */
    private BloodPressure mBloodPressure;
    /**
     * True when a record was passed in; it shows the delete button and picks the edit branch of
     * cancel and attempToSave.
     */
    private boolean mIsPassingData = false;

    /**
     * Maps each type constant to its radio button so setWidgetsValue can check the button for the
     * record's type; it is filled in initWidget.
     */
    private Map<Integer, RadioButton> mTypeToRadioButton = new HashMap<>();
    /**
     * Kept so onDestroy can dismiss the time picker if it is still open.
     */
    private TimePopupWindow mTimePop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);
        ButterKnife.bind(this);
        initData();
        initWidget();
        setWidgetsValue();
    }

    /**
     * Decides between edit and new mode from the extra: a null extra means new, and any non-null
     * string is parsed with Gson into mBloodPressure.
     */
    private void initData() {
        String json=getIntent().getStringExtra(Data_tag);
        AppConfigUtil.log_d("wy","传入的数值："+json);
        if (json!=null){
            mIsPassingData=true;
            mBloodPressure=AppConfigUtil.getGson().fromJson(json, BloodPressure.class);
        }else{
            mIsPassingData=false;
            // A new record gets a random UUID, the current user's id, three null values, the
            // random type and the current date, so the random button starts checked.
            mBloodPressure = new BloodPressure(
                    UUID.randomUUID().toString(),
                    AppConfigUtil.getUSERPROFILE().getUser_id(),
                    null, null, null, BloodPressure.BP_TYPE_RANDOM, new Date());
        }
    }

    private void initWidget(){
        // Delete is offered only for a record that was passed in.
        if (mIsPassingData){
            mDeleteView.setVisibility(View.VISIBLE);
        }else{
            mDeleteView.setVisibility(View.GONE);
        }

        // Jump to the next field once a three-digit value has been entered
        mSysPressureView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()==3)
                    mDiaPressureView.requestFocus();
            }
        });

        // The same three-character rule moves focus from diastolic to heart rate.
        mDiaPressureView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()==3) {
                    mHeartRateView.requestFocus();
                }
            }
        });

        // Each button's tag holds its type constant, which the checked-change listener reads back.
        // The tags must be set before setWidgetsValue checks a button, because checking one fires
        // that listener.
        mTypeToRadioButton.put(BloodPressure.BP_TYPE_RANDOM,mBPTypeRandom);
        mBPTypeRandom.setTag(BloodPressure.BP_TYPE_RANDOM);
        mTypeToRadioButton.put(BloodPressure.BP_TYPE_GETUP, mBPTypeGetUpView); mBPTypeGetUpView.setTag(BloodPressure.BP_TYPE_GETUP);
        mTypeToRadioButton.put(BloodPressure.BP_TYPE_BEFORE_LUNCH, mBPTypeBeforeLunchView); mBPTypeBeforeLunchView.setTag(BloodPressure.BP_TYPE_BEFORE_LUNCH);
        mTypeToRadioButton.put(BloodPressure.BP_TYPE_BEFORE_SUPPER, mBPTypeBeforeSupperView); mBPTypeBeforeSupperView.setTag(BloodPressure.BP_TYPE_BEFORE_SUPPER);
        mTypeToRadioButton.put(BloodPressure.BP_TYPE_BEFORE_SLEEP, mBPTypeBeforeSleepView); mBPTypeBeforeSleepView.setTag(BloodPressure.BP_TYPE_BEFORE_SLEEP);
        mBloodPressureTypeView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // findViewById on the group finds the checked button, and its tag is cast to
                // Integer; when setWidgetsValue checks the stored type's button, this writes the
                // same type back.
                mBloodPressure.setBloodPressureType((Integer)group.findViewById(checkedId).getTag());
            }
        });

        // The four clickable views share mOnClickListener, which dispatches on the view id.
        mTimeView.setOnClickListener(mOnClickListener);
        mCancelView.setOnClickListener(mOnClickListener);
        mSaveView.setOnClickListener(mOnClickListener);
        mDeleteView.setOnClickListener(mOnClickListener);

        mSysPressureView.clearFocus();
        mDiaPressureView.clearFocus();
        mHeartRateView.clearFocus();
        mRemarkView.clearFocus();
    }

    /**
     * One listener for the three title buttons and the time label; the last case needs no break
     * because nothing follows it.
     */
    private View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_cancel:
                    cancel();
                    break;
                case R.id.title_save:
                    attempToSave();
                    break;
                case R.id.title_delete:
                    delete();
                    break;
                case R.id.bloodpressure_time:
                    setTime();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing when the activity is destroyed is dismissed here so its window is
        // not left attached to a finished activity.
        if (mTimePop!=null&&mTimePop.isShowing()){
            mTimePop.dismiss();
        }
    }

    /**
     * Number fields stay empty when their value is null, as on a new record.
     */
    private void setWidgetsValue(){
        mTimeView.setText(mBloodPressure.getCheckTimeDisplay());
        if (mBloodPressure.getSystolicPressure()!=null)
            mSysPressureView.setText(String.valueOf(mBloodPressure.getSystolicPressure().toString()));
        if (mBloodPressure.getDiastolicPressure()!=null)
            mDiaPressureView.setText(String.valueOf(mBloodPressure.getDiastolicPressure().toString()));
        if (mBloodPressure.getHeartRate()!=null)
            mHeartRateView.setText(String.valueOf(mBloodPressure.getHeartRate()));
        // Looks up the button for the record's type among the five registered in initWidget and
        // checks it, which also runs the type listener.
        mTypeToRadioButton.get(mBloodPressure.getBloodPressureType()).setChecked(true);
        mRemarkView.setText(mBloodPressure.getRemark());
    }

    private void setTime(){
        // Opens the picker at the record's current time; the callback gets the chosen time in
        // milliseconds as text in args[0], which is parsed with Long.parseLong.
        mTimePop = UiHelper.showDateTimePickerLikeIos(this, mTimeView, mBloodPressure.getTime(), new UiHelper.DialogCallback() {
            @Override
            public void onDialogDone(Object[] args) {
                Calendar cd= Calendar.getInstance();
                cd.setTimeInMillis(Long.parseLong(args[0].toString()));
                // A time later than now is refused with a toast and the record keeps its old time;
                // for example, picking one hour ahead leaves both mBloodPressure and mTimeView
                // unchanged.
                if (cd.getTimeInMillis() > System.currentTimeMillis()){
                    Toast.makeText(BloodPressureActivity.this, "请不要选择将来的时间", Toast.LENGTH_SHORT).show();
                }else{
                    // Accepted times go to setDoneTime, and the label is rebuilt from the record
                    // so its format matches setWidgetsValue.
                    mBloodPressure.setDoneTime(new Date(cd.getTimeInMillis()));
                    mTimeView.setText(mBloodPressure.getCheckTimeDisplay());
                }
            }
        });
    }

    /**
     * Asks before deleting; on yes, the deleted flag is set and saved with saveToDb, the record is
     * taken out of the profile's list, and an upload starts before the screen closes.
     */
    private void delete(){
        UiHelper.showYesNoChooseDialog(this, "确认删除该记录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBloodPressure.setIsDeleted(true);
                mBloodPressure.saveToDb();
                AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getBloodPressures(),mBloodPressure);
                BloodPressure.uploadBPs();
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing no only closes the dialog and leaves the record as it was.
                return;
            }
        });
    }

    /**
     * Shared by the cancel button and the back key; it asks before discarding entered data.
     */
    private void cancel(){
        if (!mIsPassingData){
            // A new record closes at once when all three number fields are empty, even if the
            // type, time or remark was changed; any typed number brings up the confirmation.
            if (TextUtils.isEmpty(mSysPressureView.getText())&&
                    TextUtils.isEmpty(mDiaPressureView.getText())&&
                    TextUtils.isEmpty(mHeartRateView.getText())){
                finish();
            }else {
                // The negative button has no listener, so it only closes the dialog and the screen
                // stays open.
                new AlertDialog.Builder(this).setTitle("是否放弃添加该记录？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("否", null)
                        .show();
            }
        }else{
            // Type and time are written into mBloodPressure as they are picked. equalTo skips type
            // and remark, and the typed numbers are copied in by isOkToSave, so all of these are
            // compared here and changing only one of them also asks before closing.
            BloodPressure ori = BloodPressure.findInDB(mBloodPressure.getDuid());
            // isOkToSave returns null only when all three numbers are filled, and by then it has
            // already copied them into mBloodPressure. An empty field makes it return a message,
            // so the dialog always appears in that case.
            if (isOkToSave() == null && ori.equalTo(mBloodPressure)
                    && mBloodPressure.getBloodPressureType().equals(ori.getBloodPressureType())
                    && mRemarkView.getText().toString().equals(ori.getRemark() == null ? "" : ori.getRemark())){
                finish();
            }else {
                new AlertDialog.Builder(this).setTitle("是否放弃此次修改？")
                        .setPositiveButton("是, 我放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("不，我要保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing to save runs the normal save, which shows a warning
                                // toast and stays open if a field is missing.
                                attempToSave();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * The remark is copied in before validation because isOkToSave does not look at it; a failed
     * check shows its message as a toast and leaves the screen open.
     */
    private void attempToSave(){
        mBloodPressure.setRemark(mRemarkView.getText().toString());
        String warn = isOkToSave();
        if (!TextUtils.isEmpty(warn)){
            Toast.makeText(this, warn, Toast.LENGTH_SHORT).show();
        }else{
            // A new record is inserted into the profile's list; an edited one is removed and then
            // inserted again.
            if (!mIsPassingData){
                AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getBloodPressures(), mBloodPressure);
            }else{
                AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getBloodPressures(),mBloodPressure);
                AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getBloodPressures(), mBloodPressure);
            }
            AppConfigUtil.log_d("wy","血压保存 "+AppConfigUtil.getGson().toJson(mBloodPressure));
            // The record is marked as not uploaded before saveToDb so the stored row carries that
            // flag, and then uploadBPs is started.
            mBloodPressure.setIsUploaded(false);
            mBloodPressure.saveToDb();
            BloodPressure.uploadBPs();
            finish();
        }
    }

    /**
     * Returns the first failing message in the order systolic, diastolic, heart rate, type, or
     * null when all checks pass. Only in that last case does it parse the three fields into
     * mBloodPressure. For example, systolic 120 with diastolic empty returns the diastolic message
     * and writes nothing.
     */
    private String isOkToSave(){
        String sp=mSysPressureView.getText().toString();
        String dp=mDiaPressureView.getText().toString();
        String hr=mHeartRateView.getText().toString();
        if (TextUtils.isEmpty(sp)){
            return "请填写收缩压（高压）";
        }
        if (TextUtils.isEmpty(dp)){
            return "请填写舒张压（低压）";
        }
        if (TextUtils.isEmpty(hr)){
            return "请填写心率";
        }
        if (mBloodPressure.getBloodPressureType()==null){
            return "请选择测量类型";
        }
        mBloodPressure.setSystolicPressure(Integer.parseInt(sp));
        mBloodPressure.setDiastolicPressure(Integer.parseInt(dp));
        mBloodPressure.setHeartRate(Integer.parseInt(hr));
        return null;

    }

    /**
     * The back key goes through the same discard checks as the cancel button.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }
}
