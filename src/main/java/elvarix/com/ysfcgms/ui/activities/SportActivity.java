/*
 * Shows one sport record for adding or editing, with start time, length, intensity and remark, and
 * a calorie figure that follows length and intensity. Intensity levels come from local storage or,
 * if there are none, from the server. Only then do initData, initWidgets and setWidgetsValue run,
 * in that order, so mSport stays null until then. Save and delete write the record to the
 * database, update the user profile's sport list and call Sport.uploadSport. Cancel and back
 * compare the record with the stored copy before closing.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.StringDisplayUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.Sport;
import elvarix.com.ysfcgms.entities.SportType;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.SportInfoDownEntity;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.widgets.TimePopupWindow;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

public class SportActivity extends ZionActivity {

    @BindView(R.id.title_delete)
    View mDeleteView;
    @BindView(R.id.title_cancel)
    TextView mCancelView;
    @BindView(R.id.title_save)
    View mSaveView;
    @BindView(R.id.sport_calary)
    TextView mSportCalaryView;
    @BindView(R.id.sport_time_area)
    View mSportTimeAreaView;
    @BindView(R.id.sport_time)
    TextView mSportTimeView;
    @BindView(R.id.sport_length_area)
    View mSportLengthAreaView;
    @BindView(R.id.sport_length)
    TextView mSportLengthView;
    @BindView(R.id.sport_intencity_group)
    RadioGroup mSportIntencityGroupView;
    @BindView(R.id.sport_light)
    RadioButton mSportLightView;
    @BindView(R.id.sport_medium)
    RadioButton mSportMediumView;
    @BindView(R.id.sport_heavy)
    RadioButton mSportHeavyView;
    @BindView(R.id.sport_description)
    TextView mSportDescriptionView;
    @BindView(R.id.remark)
    EditText mSportRemarkView;

    /**
     * Intent extra key: a non-empty JSON string of a Sport under it opens that record for editing,
     * otherwise a new record is made.
     */
    public final static String PASSING_DATA = "PASSING_DATA";

    /**
     * Record being shown. Picker and intensity choices are written into it as they happen, the
     * remark only on save or cancel. It is null until setup runs.
     */
    private Sport mSport;
    /**
     * Intensity levels are read by position: entries 0, 1 and 2 stand for the light, medium and
     * heavy buttons and for intensity values 1, 2 and 3.
     */
    private List<SportType> mSportTypes = new LinkedList<>();
    /**
     * True when the record came from the intent; this shows the delete button and makes save
     * remove the list entry before inserting it.
     */
    private boolean mIsPassingData= false;
    /**
     * Open picker popups, kept so onDestroy can dismiss them.
     */
    private TimePopupWindow mTimePopTime;
    private TimePopupWindow mTimePopLen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        ButterKnife.bind(this);
        // When the types must be fetched, this returns false, and the same three setup calls run
        // later from the server callback instead.
        if(initSportType()){
            initData();
            initWidgets();
            setWidgetsValue();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing any open picker keeps a popup from outliving the activity's window.
        if(mTimePopTime != null)
            mTimePopTime.dismiss();
        if(mTimePopLen != null)
            mTimePopLen.dismiss();
    }

    /**
     * Returns true when stored types are found, so the caller can set up at once. Otherwise it
     * sends a request carrying a random id, the app version and the user's token, and returns
     * false. Nothing is set up until a successful reply arrives; a failed or rejected reply only
     * shows a toast and leaves mSport null.
     */
    private boolean initSportType(){
        mSportTypes = SportType.getAllSportType();
        AppConfigUtil.log_d("wy","获得的运动类型："
                +AppConfigUtil.getGson().toJson(mSportTypes));
        if(mSportTypes.size()>0)
            return true;

        //创建传送数据包对象
        HttpExchangeEntityBase requestEntity = new HttpExchangeEntityBase(UUID.randomUUID().toString(), 0,
                AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken());

        AppConfigUtil.log_d("wy","获得运动类型：上传 "
                +AppConfigUtil.getGson().toJson(requestEntity));
        //创建接口对象并设置回调函数
        Call<SportInfoDownEntity> call = new ZionHttpClient().getSportService().getSportInfo(requestEntity);
        call.enqueue(new Callback<SportInfoDownEntity>() {
            @Override
            public void onResponse(Call<SportInfoDownEntity> call, Response<SportInfoDownEntity> response) {
                // Retrofit delivers this callback on the main thread, so the widgets can be set up
                // here directly.
                if(response.isSuccessful() && response.body().getSuccess()){
                    mSportTypes = response.body().getContent();
                    AppConfigUtil.log_d("wy","获得运动类型："
                            +AppConfigUtil.getGson().toJson(mSportTypes));
                    initData();
                    initWidgets();
                    setWidgetsValue();
                }else {
                    Toast.makeText(SportActivity.this, "无法获取运动相关信息,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<SportInfoDownEntity> call, Throwable t) {
                AppConfigUtil.log_d("wy","获得运动类型onfailure："
                        +t.getMessage());
                Toast.makeText(SportActivity.this, "无法获取运动相关信息，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }

    private void initWidgets(){
        // The delete button is made visible only for a record passed in.
        if(mIsPassingData)
            mDeleteView.setVisibility(View.VISIBLE);
        mCancelView.setOnClickListener(mOnClickListener);
        mDeleteView.setOnClickListener(mOnClickListener);
        mSaveView.setOnClickListener(mOnClickListener);
        mSportTimeAreaView.setOnClickListener(mOnClickListener);
        mSportLengthAreaView.setOnClickListener(mOnClickListener);
        // Picking a level copies that type's intensity value into the record, shows its
        // description and recomputes calories. setWidgetsValue relies on this listener being set
        // first, since its setChecked call fires it.
        mSportIntencityGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mSportDescriptionView.setVisibility(View.VISIBLE);
                switch (checkedId){
                    case R.id.sport_light:
                        mSport.setSport_intensity(mSportTypes.get(0).getSport_intensity());
                        mSportDescriptionView.setText(mSportTypes.get(0).getDescription());
                        break;
                    case R.id.sport_medium:
                        mSport.setSport_intensity(mSportTypes.get(1).getSport_intensity());
                        mSportDescriptionView.setText(mSportTypes.get(1).getDescription());
                        break;
                    case R.id.sport_heavy:
                        mSport.setSport_intensity(mSportTypes.get(2).getSport_intensity());
                        mSportDescriptionView.setText(mSportTypes.get(2).getDescription());
                        break;
                }
                calSportCalary();
            }
        });
    }

    /**
     * Shows calories as the chosen level's per-minute rate times the length in minutes. For
     * example, a rate of 5 and a length of 40 give 200 before StringDisplayUtil.precise formats
     * it. Nothing is shown until both intensity and length are set.
     */
    private void calSportCalary(){
        if(mSport.getSport_intensity()==null || mSport.getLong_time()==null)
            return ;
        double calary = 0;
        // An intensity other than 1, 2 or 3 leaves the rate at 0, so the figure shows zero.
        switch (mSport.getSport_intensity()){
            case 1:
                calary = mSportTypes.get(0).getCalary_per_min();
                break;
            case 2:
                calary = mSportTypes.get(1).getCalary_per_min();
                break;
            case 3:
                calary = mSportTypes.get(2).getCalary_per_min();
                break;
        }

        mSportCalaryView.setText(StringDisplayUtil.precise(
                calary * mSport.getLong_time()));
    }

    /**
     * On confirmation the record is marked deleted and saved rather than removed from the
     * database. It is also taken out of the profile's list, and Sport.uploadSport is called before
     * the screen closes. The second listener does nothing.
     */
    private void delete(){
        UiHelper.showYesNoChooseDialog(this, "确定删除该记录",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSport.setIsDeleted(true);
                        mSport.saveToDb();
                        AppConfigUtil.removeFromIEntityList(
                                AppConfigUtil.getUSERPROFILE().getSports(), mSport);
                        Sport.uploadSport();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    private void save(){
        // The remark is copied in first so checkValidity sees it. A non-null result is an error
        // message, shown as a toast while the screen stays open.
        mSport.setRemark(mSportRemarkView.getText().toString());
        String result = mSport.checkValidity();
        if(result != null) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            return;
        }

        // An edited record is removed and inserted again in the profile's list; a new one is only
        // inserted.
        if(mIsPassingData) {
            AppConfigUtil.removeFromIEntityList(
                    AppConfigUtil.getUSERPROFILE().getSports(), mSport);
            AppConfigUtil.insertIntoEntityList(
                    AppConfigUtil.getUSERPROFILE().getSports(), mSport);
        }else {
            AppConfigUtil.insertIntoEntityList(
                    AppConfigUtil.getUSERPROFILE().getSports(), mSport);
        }
        // The send flag is cleared before saving, so the stored copy is marked unsent when
        // Sport.uploadSport runs.
        mSport.setIsSend(false);
        mSport.saveToDb();
        Sport.uploadSport();
        AppConfigUtil.log_d("wy", "保存时sport = "+ AppConfigUtil.getGson().toJson(mSport));
        finish();
    }

    /**
     * Reads the record to show: either the JSON extra parsed with the shared Gson, or a new Sport
     * built from the current user's id, a random id and the current date.
     */
    private void initData(){
        Intent intent = getIntent();
        String json = intent.getStringExtra(PASSING_DATA);
        if(!TextUtils.isEmpty(json)){
            AppConfigUtil.log_d("wy","传入的数据："+json);
            mSport = AppConfigUtil.getGson().fromJson(json, Sport.class);
            mIsPassingData=true;
        }else {
            mSport = new Sport(AppConfigUtil.getUSERPROFILE().getUser_id(), UUID.randomUUID().toString(),
                    null, new Date(), null);
            mIsPassingData=false;
        }
    }

    private void setWidgetsValue(){
        // Calories are computed before the radio buttons are set. For a record with an intensity,
        // setChecked below fires the group listener, which computes them again.
        calSportCalary();
        mSportTimeView.setText(mSport.getStart_time_display());
        mSportLengthView.setText(mSport.getLong_time_display());
        mSportRemarkView.setText(mSport.getRemark());
        mSportRemarkView.clearFocus();
        if(mSport.getSport_intensity()!=null)
            switch (mSport.getSport_intensity()){
                case 1:
                    mSportLightView.setChecked(true);
                    break;
                case 2:
                    mSportMediumView.setChecked(true);
                    break;
                case 3:
                    mSportHeavyView.setChecked(true);
                    break;
            }
    }

    private void cancel(){
        // Without sport types setup never ran, so there is no record and the screen just closes.
        if(mSport==null){
            finish();
            return;
        }
        // The remark is copied first so an edit of it alone counts as a change. With no stored
        // copy, the record is new. The user is asked before leaving only if a length or intensity
        // was entered.
        mSport.setRemark(mSportRemarkView.getText().toString());
        Sport oriSport = Sport.getSportById(mSport.getDuid());
        if(oriSport==null){
            if(mSport.getLong_time()!=null||mSport.getSport_intensity()!=null){
                new AlertDialog.Builder(this)
                        .setTitle("是否放弃添加该记录？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SportActivity.this.finish();
                            }
                        })
                        .setNegativeButton("否",null)
                        .show();
            }else
                finish();
        }else if(!oriSport.equalTo(mSport)){
            // The stored copy differs from the edited one here. Choosing to keep the changes runs
            // save, which can still stop on a validity error and leave the screen open.
            new AlertDialog.Builder(this)
                    .setTitle("是否放弃此次修改？")
                    .setPositiveButton("是，我放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SportActivity.this.finish();
                        }
                    })
                    .setNegativeButton("不，我要保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            save();
                        }
                    }).show();
        }else
            finish();
    }
    /**
     * Back goes through the same unsaved-change check as the cancel button instead of closing at
     * once.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Handles every click set up in initWidgets, by view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_cancel:
                    cancel();
                    break;
                case R.id.title_delete:
                    delete();
                    break;
                case R.id.title_save:
                    save();
                    break;
                case R.id.sport_time_area:
                    // The picker opens at the record's start time, or at now when none is set. A
                    // chosen time later than now is refused with a toast, and the record keeps its
                    // old time.
                    Calendar calendar = Calendar.getInstance();
                    if(mSport.getStart_time()!=null)
                        calendar.setTimeInMillis(mSport.getStart_time().getTime());
                    mTimePopTime = UiHelper.showDateTimePickerLikeIos(SportActivity.this, mSportTimeAreaView,
                            calendar.getTimeInMillis(), new UiHelper.DialogCallback() {
                                @Override
                                public void onDialogDone(Object[] params) {
                                    if((long)params[0]>System.currentTimeMillis()){
                                        Toast.makeText(SportActivity.this,
                                                "请不要选择未来的时间！",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    mSport.setStart_time(new Date((long)params[0]));
                                    mSportTimeView.setText(mSport.getStart_time_display());
                                }
                            });
                    break;
                case R.id.sport_length_area:
                    // Length is in minutes and is passed to the dialog as an hour and minute of
                    // today, defaulting to 30. For example, 90 gives hour 1 and minute 30.
                    Calendar calendar2 = Calendar.getInstance();
                    int time;
                    if(mSport.getLong_time()!=null)
                        time = mSport.getLong_time();
                    else
                        time = 30;
                    calendar2.set(Calendar.HOUR_OF_DAY,time/60);
                    calendar2.set(Calendar.MINUTE,time%60);
                    mTimePopLen = UiHelper.showSportLengthDialog(SportActivity.this, mSportLengthAreaView,
                            calendar2.getTimeInMillis(), new UiHelper.DialogCallback() {
                                @Override
                                public void onDialogDone(Object[] params) {
                                    // The dialog's first result is parsed as the new length in
                                    // minutes, then the label and calories are refreshed.
                                    mSport.setLong_time(Integer.parseInt(params[0].toString()));
                                    mSportLengthView.setText(mSport.getLong_time_display());
                                    calSportCalary();
                                }
                            });
                    break;
            }
        }
    };
}
