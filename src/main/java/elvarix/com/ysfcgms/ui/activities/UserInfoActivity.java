/*
 * Shows the signed-in user's profile on one screen and lets each row be edited in place, with
 * every edit sent to the server. Each edit follows the same path: a dialog collects and checks the
 * value, the row's label changes at once, and a UserProfile carrying only the user id and that one
 * field is sent in an update request with a fresh UUID, the app version and the session token. On
 * server success the shared profile from AppConfigUtil gets the value and is saved. Some edits
 * then refetch the whole profile through pullUserInfo. On any failure a toast appears and
 * setWidgetValues redraws every label from the shared profile. WeChat binding runs through the
 * presenter into onAccessTokenReceived and then onUserInfoReceived, and the avatar is replaced
 * through the camera, album and crop results in onActivityResult.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.AddressPicker;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.CameraUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.DictItem;
import elvarix.com.ysfcgms.entities.Location;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.httpEntities.RequireUserInfoHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireUserInfoHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UserProfileContentHttpExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireUserInfoDown;
import elvarix.com.ysfcgms.presenters.UserInfoPresenter;
import elvarix.com.ysfcgms.presenters.UserInfoPresenterImpl;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.service.callback.onWXResultReceived;
import elvarix.com.ysfcgms.ui.views.UserInfoView;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

import static elvarix.com.ysfcgms.Utils.AppConfigUtil.log_d;

/**
 * Serves as click listener for every editable row, as the view the presenter drives, and as the
 * receiver of WeChat results. Nearly all state it reads and writes is the shared profile returned
 * by AppConfigUtil.getUSERPROFILE(), not a copy held here.
 */
public class UserInfoActivity extends ZionActivity implements View.OnClickListener, UserInfoView, onWXResultReceived {

    /**
     * ButterKnife fills these fields in init. Each *_area view is the clickable row, and the
     * TextView beside it shows that row's current value.
     */
    @BindView(R.id.title_left)
    View mTitleLeftView;
    @BindView(R.id.home_title)
    TextView mTitleView;
    @BindView(R.id.icon)
    ImageView mIconView;
    @BindView(R.id.name_area)
    View mNameAreaView;
    @BindView(R.id.name)
    TextView mNameView;
    @BindView(R.id.location_area)
    View mLocationAreaView;
    @BindView(R.id.location)
    TextView mLocationView;
    @BindView(R.id.gender_area)
    View mGenderAreaView;
    @BindView(R.id.gender)
    TextView mGenderView;
    @BindView(R.id.birthday_area)
    View mBirthdayAreaView;
    @BindView(R.id.birthday)
    TextView mBirthdayView;
    @BindView(R.id.diabete_type_area)
    View mDiabeteTypeAreaView;
    @BindView(R.id.diabete_type)
    TextView mDiabeteTypeView;
    @BindView(R.id.diabete_start_time_area)
    View mDiabeteStartTimeAreaView;
    /**
     * Hidden and shown together with the diagnosis-date row, so no stray divider is left when that
     * row is gone.
     */
    @BindView(R.id.diabete_start_time_divider)
    View mDiabeteStartTimeDividerView;
    @BindView(R.id.diabete_start_time)
    TextView mDiabeteStartTimeView;
    @BindView(R.id.height_area)
    View mHeihtAreaView;
    @BindView(R.id.height)
    TextView mHeihtView;
    @BindView(R.id.weight_area)
    View mWeightAreaView;
    @BindView(R.id.weight)
    TextView mWeightView;
    @BindView(R.id.sport_level_area)
    View mSportLevelAreaView;
    @BindView(R.id.sport_level)
    TextView mSportLevelView;
    /**
     * BMR gets no click listener in init. It only shows the display string from the shared
     * profile, so the user cannot edit it here.
     */
    @BindView(R.id.bmr)
    TextView mBMRView;
    @BindView(R.id.hab1cin3month)
    TextView mHab1cin3monthView;
    @BindView(R.id.hab1cin3month_area)
    View mHab1cin3monthAreaView;
    @BindView(R.id.complication_area)
    View mComplicationAreaView;
    @BindView(R.id.complication)
    TextView mComplicationView;
    /**
     * Clickable only while the profile is not yet bound; otherwise init disables it, and a
     * successful bind disables it too.
     */
    @BindView(R.id.binding_weixin_area)
    View mBindingWXAreaView;
    @BindView(R.id.binding_weixin)
    TextView mBindingWXView;

    /**
     * Dialog titles for the three dictionary-choice rows. onClick reads them by view id when it
     * opens the list dialog.
     */
    private HashMap<Integer, String> mIdToTitle = new HashMap<>();
    /**
     * Maps a row id to the DictItem "type" whose items fill its choice list, for example
     * gender_area to "sex". Birthday and diagnosis date are mapped to the profile's tag constants.
     */
    private HashMap<Integer, String> mIdToKey = new HashMap<>();
    /**
     * Destination file for a new avatar: the saved camera image, or the crop output in the album
     * flow. Later result branches delete it when the user cancels.
     */
    private File mImageFile;
    /**
     * Temporary image saved from a document URI in the album flow. It is deleted once the crop
     * step returns, whether it was accepted or cancelled.
     */
    File file = null;
    private UserInfoPresenter presenter;
    /**
     * WeChat token data from a successful authorization. It stays null until onAccessTokenReceived
     * succeeds and is handed out through getWxAccount.
     */
    private RequireAccessTokenDown mUserWXAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because ButterKnife.bind in init looks the views up
        // in this content view.
        setContentView(R.layout.activity_user_info);
        init();
    }

    /**
     * Builds the presenter, binds views, fills the id-to-key and id-to-title maps, draws the
     * labels and then wires the listeners. setWidgetValues has to run after bind, since it writes
     * to the bound views.
     */
    private void init() {
        presenter = new UserInfoPresenterImpl(this);
        ButterKnife.bind(this);
        log_d("_wy", "系统包含的用户信息 AppConfigUtil.getUSERPROFILE() = : " + AppConfigUtil.getGson().toJson(AppConfigUtil.getUSERPROFILE()));

        // These keys must match the "type" column of the dictionary table. The query in onClick
        // filters on them, and a wrong key gives an empty choice list.
        mIdToKey.put(R.id.gender_area, "sex");
        mIdToTitle.put(R.id.gender_area, "请选择性别");
        mIdToKey.put(R.id.diabete_type_area, "diabetes_type");
        mIdToTitle.put(R.id.diabete_type_area, "请选择糖尿病类型");
        mIdToKey.put(R.id.sport_level_area, "sport_level");
        mIdToTitle.put(R.id.sport_level_area, "请选择运动强度");
        mIdToKey.put(R.id.birthday_area, UserProfile.birthday_tag);
        mIdToKey.put(R.id.diabete_start_time_area, UserProfile.firstDiagnosedDate_tag);

        // Labels are filled before any listener is attached, so a row never shows an empty value
        // when it becomes clickable.
        setWidgetValues();

        // Each of these rows carries its value TextView as a tag. Dialog callbacks can then write
        // the new text through view.getTag() without knowing which field it is. Location,
        // complication and HbA1c rows are not tagged; their handlers write to their label fields
        // directly.
        mNameAreaView.setTag(mNameView);
        mGenderAreaView.setTag(mGenderView);
        mBirthdayAreaView.setTag(mBirthdayView);
        mDiabeteTypeAreaView.setTag(mDiabeteTypeView);
        mDiabeteStartTimeAreaView.setTag(mDiabeteStartTimeView);
        mHeihtAreaView.setTag(mHeihtView);
        mWeightAreaView.setTag(mWeightView);
        mSportLevelAreaView.setTag(mSportLevelView);

        // The left title view is hidden by default in the layout and acts as the back button here;
        // onClick finishes the activity on it.
        mTitleLeftView.setVisibility(View.VISIBLE);
        mTitleLeftView.setOnClickListener(this);
        mIconView.setOnClickListener(this);
        mNameAreaView.setOnClickListener(this);
        mLocationAreaView.setOnClickListener(this);
        mGenderAreaView.setOnClickListener(this);
        mBirthdayAreaView.setOnClickListener(this);
        mDiabeteTypeAreaView.setOnClickListener(this);
        mDiabeteStartTimeAreaView.setOnClickListener(this);
        mHeihtAreaView.setOnClickListener(this);
        mWeightAreaView.setOnClickListener(this);
        mSportLevelAreaView.setOnClickListener(this);
        mComplicationAreaView.setOnClickListener(this);
        mHab1cin3monthAreaView.setOnClickListener(this);

        // An already bound account gets no listener and a disabled row, so binding cannot be
        // started a second time from this screen.
        if (!AppConfigUtil.getUSERPROFILE().isWXBinded())
            mBindingWXAreaView.setOnClickListener(this);
        else {
            log_d("_wy", "Constants.USERPROFILE.isWXBinded() : " + !AppConfigUtil.getUSERPROFILE().isWXBinded());
            mBindingWXAreaView.setEnabled(false);
        }
    }

    /**
     * Redraws every label from the shared profile. It runs at start, after each failed upload
     * (putting back values that were shown before the server confirmed), and after pullUserInfo
     * replaces the profile. Coded fields (sex, diabetes type, sport level) are turned into display
     * text by looking up their key in the dictionary table.
     */
    private void setWidgetValues() {
        mTitleView.setText("个人信息");
        // The photo is a local file path, so Picasso loads it as a File. If loading fails the
        // default icon is shown, and with no path the view keeps whatever it showed before.
        if (!TextUtils.isEmpty(AppConfigUtil.getUSERPROFILE().getPhoto()))
            Picasso.with(this).load(new File(AppConfigUtil.getUSERPROFILE().getPhoto())).error(R.mipmap.icon_default).fit().into(mIconView);
        mNameView.setText(AppConfigUtil.getUSERPROFILE().getMembername());
        mBirthdayView.setText(AppConfigUtil.getUSERPROFILE().getBirthday());
        mDiabeteStartTimeView.setText(AppConfigUtil.getUSERPROFILE().getFirstDiagnosedDate());
        mHeihtView.setText(AppConfigUtil.getUSERPROFILE().getHeight());
        mWeightView.setText(AppConfigUtil.getUSERPROFILE().getWeight());
        mLocationView.setText(AppConfigUtil.getUSERPROFILE().getLocationDisplay());

        // One query builder serves all three lookups. Each lookup after the first resets it, so
        // conditions from the earlier query do not carry over.
        try {
            QueryBuilder<DictItem, String> builder = AppConfigUtil.getDatabaseHelper(this).getDictItemStringDao().queryBuilder();
            // A null sex shows empty text. A non-null key with no matching dictionary row would
            // make queryForFirst return null.
            if (AppConfigUtil.getUSERPROFILE().getSex() != null)
                mGenderView.setText(builder.where().eq("type", "sex").and().eq("key", AppConfigUtil.getUSERPROFILE().getSex()).queryForFirst().getValue());
            else
                mGenderView.setText("");

            if (AppConfigUtil.getUSERPROFILE().getDiabetesType() != null) {
                // Clears the earlier sex condition before filtering on diabetes_type.
                builder.reset();
                DictItem dictItem = builder.where().eq("type", "diabetes_type").and().eq("key", AppConfigUtil.getUSERPROFILE().getDiabetesType()).queryForFirst();
                // Dictionary key "1" marks the non-diabetic group, which has no diagnosis date, so
                // that row and its divider are hidden. Any other key shows them again, which
                // matters when this method redraws after the type changed.
                if (dictItem.getKey().equalsIgnoreCase("1")) { //非糖尿病人群
                    mDiabeteStartTimeAreaView.setVisibility(View.GONE);
                    mDiabeteStartTimeDividerView.setVisibility(View.GONE);
                } else {
                    mDiabeteStartTimeAreaView.setVisibility(View.VISIBLE);
                    mDiabeteStartTimeDividerView.setVisibility(View.VISIBLE);
                }
                mDiabeteTypeView.setText(builder.where().eq("type", "diabetes_type").and().eq("key", AppConfigUtil.getUSERPROFILE().getDiabetesType()).queryForFirst().getValue());
            } else
                mDiabeteTypeView.setText("");

            // Same lookup for sport level, with its own reset for the same reason.
            if (AppConfigUtil.getUSERPROFILE().getSport_level() != null) {
                builder.reset();
                log_d("_wy", "设置运动强度: " + AppConfigUtil.getUSERPROFILE().getSport_level());
                mSportLevelView.setText(builder.where().eq("type", "sport_level").and().eq("key", AppConfigUtil.getUSERPROFILE().getSport_level()).queryForFirst().getValue());
            } else
                mSportLevelView.setText("");

        } catch (SQLException e) {
            // A database error leaves any label not yet set unchanged. The lines after the catch
            // still set BMR, HbA1c and complications, since they do not need the dictionary.
            e.printStackTrace();
        }
        mBMRView.setText(AppConfigUtil.getUSERPROFILE().getBMRDisplay());
        mHab1cin3monthView.setText(AppConfigUtil.getUSERPROFILE().getHbA1cDisplay());
        mComplicationView.setText(AppConfigUtil.getUSERPROFILE().getComplicationsDisplay());
        // Only a bound profile changes this label. It shows the WeChat nickname, or the fixed
        // bound text when no nickname is stored.
        if (AppConfigUtil.getUSERPROFILE().isWXBinded())
            mBindingWXView.setText(AppConfigUtil.getUSERPROFILE().getNickname() == null ? "已绑定" : AppConfigUtil.getUSERPROFILE().getNickname());
    }

    /**
     * Sends each row click to its editor. Every editor then runs on its own dialog or activity
     * callback, so the upload and its response handling happen later than this method returns.
     */
    public void onClick(final View view) {

        // Used only by the three dictionary-choice rows: list holds that row's options and
        // selectKey holds the user's current key, so the dialog can open on it.
        List<DictItem> list = new LinkedList<>();
        String selectKey = null;

        switch (view.getId()) {

            case R.id.birthday_area: {
                String birthday;
                // The picker starts on the stored birthday, else on the diagnosis date, else on
                // 1970-01-01. For example, with no birthday and a diagnosis date of 2010-05-20,
                // the dialog opens on 2010-05-20.
                if (AppConfigUtil.getUSERPROFILE().getBirthday() != null)
                    birthday = AppConfigUtil.getUSERPROFILE().getBirthday();
                else if (AppConfigUtil.getUSERPROFILE().getFirstDiagnosedDate() != null)
                    birthday = AppConfigUtil.getUSERPROFILE().getFirstDiagnosedDate();
                else
                    birthday = "1970-01-01";

                // Splits the yyyy-MM-dd string into parts. The month is taken as 1-based here,
                // which is why the dialog receives month - 1.
                int year = DateTimeUtil.getYearFromYYYYMMDD(birthday);
                int month = DateTimeUtil.getMonthFromYYYYMMDD(birthday);
                int day = DateTimeUtil.getDateFromYYYYMMDD(birthday);

                // DatePickerDialog uses zero-based months. From "1970-01-01" it gets month 0, and
                // picking that same day gives month 0 back, which onDateSet turns into
                // "1970-01-01" again with month + 1.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // Zero-padded yyyy-MM-dd, the same form the profile stores and the compare
                        // helper reads. Year 1985, month 2 and day 7 give "1985-03-07".
                        String yyyyMMdd = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                        // With a diagnosis date stored, the compare must come out negative for the
                        // birthday to be kept. Zero, meaning the same day, is refused as well, and
                        // the toast is shown with nothing sent.
                        if (AppConfigUtil.getUSERPROFILE().getFirstDiagnosedDate() != null) {
                            if (DateTimeUtil.comareYYYYMMDDs(yyyyMMdd, AppConfigUtil.getUSERPROFILE().getFirstDiagnosedDate()) >= 0) {
                                Toast.makeText(UserInfoActivity.this, "生日必须在确诊日期之前", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        }
                        ((TextView) view.getTag()).setText(yyyyMMdd);
                        // This profile carries only the user id and the new birthday, so the
                        // update touches just that field.
                        UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
                        up.setBirthday(yyyyMMdd);
                        // Each request gets a new random UUID with the update command, app version
                        // and session token. All upload paths in this class build the same
                        // envelope.
                        UpdateUserInfoHttpExchangeUpEntity upEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(),
                                ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);

                        log_d("_wy", "生日：" + AppConfigUtil.getGson().toJson(upEntity));
                        new ZionHttpClient().getLoginService().updateUserInfo(upEntity).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                            @Override
                            public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                                log_d("_wy", "生日 返回：" + AppConfigUtil.getGson().toJson(response.body()));
                                // isSuccessful is checked first, so getSuccess is only read when
                                // the HTTP call succeeded. A false server flag goes through the
                                // same failure path as a network error.
                                if (response.isSuccessful() && response.body().getSuccess()) {
                                    log_d("_wy", "确诊时间：");
                                    // The shared profile changes only after the server confirms
                                    // the update. On failure, a toast says so and the labels are
                                    // redrawn from the profile, which keeps the old value.
                                    AppConfigUtil.getUSERPROFILE().setBirthday(yyyyMMdd);
                                    AppConfigUtil.getUSERPROFILE().saveToDB();
                                    // After a successful birthday change the whole profile is
                                    // fetched again, and the labels are redrawn from the server
                                    // copy.
                                    pullUserInfo();
                                } else
                                    onFailure(call, null);
                            }

                            @Override
                            public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                                Toast.makeText(UserInfoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                setWidgetValues();
                            }
                        });
                    }
                }, year, month - 1, day).

                        show();

                break;
            }
            // Diagnosis date starts on the stored value, or on today's date when none is stored.
            case R.id.diabete_start_time_area: {
                String time;
                if (AppConfigUtil.getUSERPROFILE().getFirstDiagnosedDate() != null)
                    time = AppConfigUtil.getUSERPROFILE().getFirstDiagnosedDate();
                else
                    time = DateTimeUtil.getyyyyMMdd(System.currentTimeMillis());

                int year = DateTimeUtil.getYearFromYYYYMMDD(time);
                int month = DateTimeUtil.getMonthFromYYYYMMDD(time);
                int day = DateTimeUtil.getDateFromYYYYMMDD(time);
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        String yyyyMMdd = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                        Calendar c = Calendar.getInstance();
                        // Today's date is formatted exactly like the pick, so the two strings
                        // compare cleanly. A result above zero means the pick is after today and
                        // is refused; today itself is allowed.
                        if (DateTimeUtil.comareYYYYMMDDs(yyyyMMdd, String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))) > 0) {
                            Toast.makeText(UserInfoActivity.this, "确诊日期不能在未来的日子", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // A stored birthday must come strictly before the diagnosis date. Zero or
                        // above from the compare rejects the pick, matching the birthday editor's
                        // rule from the other side.
                        if (AppConfigUtil.getUSERPROFILE().getBirthday() != null) {
                            if (DateTimeUtil.comareYYYYMMDDs(AppConfigUtil.getUSERPROFILE().getBirthday(), yyyyMMdd) >= 0) {
                                Toast.makeText(UserInfoActivity.this, "确诊日期必须在生日之后", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        }
                        ((TextView) view.getTag()).setText(yyyyMMdd);
                        UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
                        up.setFirstDiagnosedDate(yyyyMMdd);
                        UpdateUserInfoHttpExchangeUpEntity upEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(),
                                ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
                        new ZionHttpClient().getLoginService().updateUserInfo(upEntity).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                            @Override
                            public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                                // Unlike the birthday editor, a successful diagnosis-date update
                                // only saves locally and does not call pullUserInfo.
                                if (response.isSuccessful() && response.body().getSuccess()) {
                                    log_d("_wy", "确诊时间：");
                                    AppConfigUtil.getUSERPROFILE().setFirstDiagnosedDate(yyyyMMdd);
                                    AppConfigUtil.getUSERPROFILE().saveToDB();
                                } else
                                    onFailure(call, null);
                            }

                            @Override
                            public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                                Toast.makeText(UserInfoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                setWidgetValues();
                            }
                        });
                    }
                }
                        , year, month - 1, day).

                        show();
                break;
            }
            // Gender, diabetes type and sport level share one flow: load the options for the row's
            // dictionary type, preselect the current key, show a list dialog, then upload the
            // chosen key.
            case R.id.gender_area:
            case R.id.diabete_type_area:
            case R.id.sport_level_area:

                try {
                    // Options are all dictionary rows of the mapped type, sorted by ascending
                    // rank, so the dialog order follows the table's rank column.
                    QueryBuilder<DictItem, String> builder = AppConfigUtil.getDatabaseHelper(this).getDictItemStringDao().queryBuilder();
                    builder.where().eq("type", mIdToKey.get(view.getId()));
                    builder.orderBy("rank", true);
                    list = builder.query();
                    switch (view.getId()) {
                        case R.id.gender_area:
                            // Filtering of gender options happens only when a sex is already
                            // stored, because the check is nested in that branch.
                            if (AppConfigUtil.getUSERPROFILE().getSex() != null) {
                                selectKey = AppConfigUtil.getUSERPROFILE().getSex();
                                // When the stored diabetes type key is "4", the option whose value
                                // is 男 is removed from the gender choices.
                                if (AppConfigUtil.getUSERPROFILE().getDiabetesType() != null && AppConfigUtil.getUSERPROFILE().getDiabetesType().trim().equalsIgnoreCase("4"))
                                    for (DictItem item : list) {
                                        if (item.getValue().equalsIgnoreCase("男")) {
                                            // Removing and then breaking at once stops the
                                            // for-each from calling its iterator again, which
                                            // would throw ConcurrentModificationException after a
                                            // change to the list.
                                            list.remove(item);
                                            break;
                                        }
                                    }
                            }
                            break;
                        case R.id.diabete_type_area:
                            if (AppConfigUtil.getUSERPROFILE().getDiabetesType() != null) {
                                selectKey = AppConfigUtil.getUSERPROFILE().getDiabetesType();
                                // With a stored sex key of "1", the 妊娠糖尿病 entry is dropped from
                                // the diabetes-type options. As with gender, this only runs when a
                                // type is already stored.
                                if (AppConfigUtil.getUSERPROFILE().getSex() != null && AppConfigUtil.getUSERPROFILE().getSex().trim().equalsIgnoreCase("1")
                                        )
                                    for (DictItem item : list) {
                                        if (item.getValue().equalsIgnoreCase("妊娠糖尿病")) {
                                            list.remove(item);
                                            break;
                                        }
                                    }
                            }
                            log_d("_wy", AppConfigUtil.getUSERPROFILE().getSex() + " 选项 ：" + AppConfigUtil.getGson().toJson(list));
                            break;
                        case R.id.sport_level_area:

                            if (AppConfigUtil.getUSERPROFILE().getSport_level() != null)
                                selectKey = AppConfigUtil.getUSERPROFILE().getSport_level();
                            break;
                    }
                    // The dialog opens on the first option unless the current key is found,
                    // matched without regard to case. A removed option or an unknown key also
                    // falls back to index 0.
                    int index = 0;
                    if (selectKey != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (selectKey.equalsIgnoreCase(list.get(i).getKey())) {
                                index = i;
                                break;
                            }
                        }
                    }

                    // The callback gets result[0] as the chosen dictionary key and result[1] as
                    // its display text. The text goes on the label at once; the key goes into the
                    // upload.
                    UiHelper.showSelectListDialog(this, mIdToTitle.get(view.getId()), list, index, new UiHelper.DialogCallback() {
                        public void onDialogDone(Object[] result) {
                            log_d("_wy",
                                    "点击 " + result[0] + " " + result[1]);
                            ((TextView) view.getTag()).setText((String) result[1]);
                            UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
                            up.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
                            // The labeled block lets each case leave with break key. This works
                            // like a plain switch break and sets exactly one field on the partial
                            // profile.
                            key:
                            {
                                switch (view.getId()) {
                                    case R.id.gender_area:
                                        up.setSex((String) result[0]);
                                        break key;
                                    case R.id.diabete_type_area:
                                        // Choosing key "1" hides the diagnosis-date row right
                                        // away, before the server answers. A failed upload calls
                                        // setWidgetValues, which restores the visibility from the
                                        // stored type.
                                        if (((String) result[0]).equalsIgnoreCase("1")) { //非糖尿病人群
                                            mDiabeteStartTimeAreaView.setVisibility(View.GONE);
                                            mDiabeteStartTimeDividerView.setVisibility(View.GONE);
                                        } else {
                                            mDiabeteStartTimeAreaView.setVisibility(View.VISIBLE);
                                            mDiabeteStartTimeDividerView.setVisibility(View.VISIBLE);
                                        }
                                        up.setDiabetesType((String) result[0]);
                                        break key;
                                    case R.id.sport_level_area:
                                        up.setSport_level((String) result[0]);
                                        break key;
                                }
                            }
                            UpdateUserInfoHttpExchangeUpEntity upEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
                            log_d("_wy", "修改个人信息: " + AppConfigUtil.getGson().toJson(upEntity));
                            new ZionHttpClient().getLoginService().updateUserInfo(upEntity).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                                @Override
                                public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                                    if (response.isSuccessful() && response.body().getSuccess()) {
                                        log_d("_wy", AppConfigUtil.getGson().toJson(response.body()));
                                        // Same three-way choice as before the upload, now writing
                                        // the confirmed key to the shared profile.
                                        key:
                                        {
                                            switch (view.getId()) {
                                                case R.id.gender_area:
                                                    AppConfigUtil.getUSERPROFILE().setSex((String) result[0]);
                                                    break key;
                                                case R.id.diabete_type_area:
                                                    AppConfigUtil.getUSERPROFILE().setDiabetesType((String) result[0]);
                                                    break key;
                                                case R.id.sport_level_area:
                                                    AppConfigUtil.getUSERPROFILE().setSport_level((String) result[0]);
                                                    break key;
                                            }
                                        }
                                        AppConfigUtil.getUSERPROFILE().saveToDB();
                                        // A successful choice is saved and then the full profile
                                        // is fetched again.
                                        pullUserInfo();
                                    } else {
                                        log_d("_wy", "response.isSuccessful() == false ");
                                        onFailure(call, null);
                                    }
                                }

                                @Override
                                public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                                    log_d("_wy", " onFailure ");
                                    Toast.makeText(UserInfoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                    setWidgetValues();
                                }
                            });
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.name_area:
                // Name input is capped at 28 by this dialog call. The name edit does not reload the
                // profile afterward.
                UiHelper.showInputDialog(this, "请输入姓名", UiHelper.DEFAULT, AppConfigUtil.getUSERPROFILE().getMembername(), new UiHelper.DialogCallback() {
                    // Whatever the input dialog returns is taken as the name, with no emptiness or
                    // range check here.
                    public void onDialogDone(Object[] values) {
                        String name = values[0].toString();
                        ((TextView) view.getTag()).setText(name);
                        UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
                        up.setMembername(name);
                        UpdateUserInfoHttpExchangeUpEntity upEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
                        log_d("_wy", "qingqiu xiugai姓名：" + AppConfigUtil.getGson().toJson(upEntity));
                        new ZionHttpClient().getLoginService().updateUserInfo(upEntity).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                            @Override
                            public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                                if (response.isSuccessful() && response.body().getSuccess()) {
                                    log_d("_wy", "返回姓名：");
                                    // Written to the shared profile only after the server
                                    // confirms, then saved to the local database.
                                    AppConfigUtil.getUSERPROFILE().setMembername(name);
                                    AppConfigUtil.getUSERPROFILE().saveToDB();
                                } else
                                    onFailure(call, null);
                            }

                            @Override
                            public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                                Toast.makeText(UserInfoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                setWidgetValues();
                            }
                        });
                    }
                }, 28, null, null);
                break;
            case R.id.height_area:
                // Height is entered as a decimal in centimetres. The bounds passed to the dialog
                // are the same ones the callback checks again before anything is sent.
                UiHelper.showInputDialog(this, "请输入身高(厘米)", UiHelper.INTYPE_DECIMAL, AppConfigUtil.getUSERPROFILE().getHeight(), new UiHelper.DialogCallback() {
                    public void onDialogDone(Object[] values) {
                        final String height = values[0].toString();
                        // isEmpty is tested first, so parseDouble never sees an empty string. A
                        // value outside HEIGHT_MIN..HEIGHT_MAX (bounds included) shows a toast,
                        // and the label and server stay unchanged.
                        if (TextUtils.isEmpty(height) || Double.parseDouble(height) > UserProfile.HEIGHT_MAX || Double.parseDouble(height) < UserProfile.HEIGHT_MIN) {
                            Toast.makeText(UserInfoActivity.this, "超出身高范围", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ((TextView) view.getTag()).setText(height);
                        UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
                        up.setHeight(height);
                        UpdateUserInfoHttpExchangeUpEntity upEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
                        new ZionHttpClient().getLoginService().updateUserInfo(upEntity).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                            @Override
                            public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                                if (response.isSuccessful() && response.body().getSuccess()) {
                                    log_d("_wy", "返回身高：");
                                    AppConfigUtil.getUSERPROFILE().setHeight(height);
                                    AppConfigUtil.getUSERPROFILE().saveToDB();
                                    // A successful height change is followed by a profile refetch,
                                    // so values the server derives from it, such as the BMR
                                    // display, can come back.
                                    pullUserInfo();
                                } else
                                    onFailure(call, null);
                            }

                            @Override
                            public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                                Toast.makeText(UserInfoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                setWidgetValues();
                            }
                        });
                    }
                }, 1, UserProfile.HEIGHT_MIN, UserProfile.HEIGHT_MAX);
                break;
            case R.id.weight_area:
                // Weight works like height: decimal input in kilograms, checked against WEIGHT_MIN
                // and WEIGHT_MAX in both the dialog arguments and the callback.
                UiHelper.showInputDialog(this, "请输入体重(公斤)", UiHelper.INTYPE_DECIMAL, AppConfigUtil.getUSERPROFILE().getWeight(), new UiHelper.DialogCallback() {
                    public void onDialogDone(Object[] values) {
                        final String weight = values[0].toString();
                        // Same order as height: the empty check guards the parse, and out-of-range
                        // values are refused before the label or the server is touched.
                        if (TextUtils.isEmpty(weight) || Double.parseDouble(weight) > UserProfile.WEIGHT_MAX || Double.parseDouble(weight) < UserProfile.WEIGHT_MIN) {
                            Toast.makeText(UserInfoActivity.this, "超出体重范围", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ((TextView) view.getTag()).setText(weight);
                        UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
                        up.setWeight(weight);
                        UpdateUserInfoHttpExchangeUpEntity upEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
                        new ZionHttpClient().getLoginService().updateUserInfo(upEntity).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                            @Override
                            public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                                if (response.isSuccessful() && response.body().getSuccess()) {
                                    log_d("_wy", "返回体重：");
                                    AppConfigUtil.getUSERPROFILE().setWeight(weight);
                                    AppConfigUtil.getUSERPROFILE().saveToDB();
                                    pullUserInfo();
                                } else
                                    onFailure(call, null);
                            }

                            @Override
                            public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                                Toast.makeText(UserInfoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                setWidgetValues();
                            }
                        });
                    }
                }, 1, UserProfile.WEIGHT_MIN, UserProfile.WEIGHT_MAX);
                break;
            case R.id.icon:
                // The avatar is not uploaded here. The new image reaches the profile only through
                // the camera and crop branches of onActivityResult.
                takePicture();
                break;
            case R.id.location_area:
                getLoction();
                break;
            case R.id.title_left:
                finish();
                break;
            case R.id.binding_weixin_area:
                // Reached only while the account is unbound, since init attaches this listener
                // only in that case.
                bindingWX();
                break;
            case R.id.complication_area:
                setComplications();
                break;
            case R.id.hab1cin3month_area:
                setHab1c();
                break;
        }
    }

    /**
     * Clearing mImageFile first means a cancelled camera or album step finds no file left over
     * from an earlier attempt and deletes nothing.
     */
    private void takePicture() {
        mImageFile = null;
        UiHelper.showPictureChooseDialog(this, null, "获得头像：", new String[]{
                "拍照", "从相册中选择"}
        );
    }

    private void bindingWX() {
        // Passes this activity as both context and result receiver. Binding continues in
        // onAccessTokenReceived, which is part of the onWXResultReceived interface this class
        // implements.
        presenter.weixinLogin(this, this);
    }


    /**
     * Builds the province, city and district picker from the city.json asset, preselects the
     * stored location, and uploads the picked one as a Location.
     */
    private void getLoction() {

        ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();

        String json = FileUtil.getJsonFileFromAsset(this, "city.json");
        List<AddressPicker.Province> list = AppConfigUtil.getGson().fromJson(json, new TypeToken<List<AddressPicker.Province>>() {
        }.getType());
        data.addAll(list);
        final AddressPicker picker = new AddressPicker(this, data);
        // Any missing part of the stored location becomes an empty string, so setSelectedItem
        // always gets three non-null names.
        if (AppConfigUtil.getUSERPROFILE().getLocation() != null) {
            String province, city, town;
            province = TextUtils.isEmpty(AppConfigUtil.getUSERPROFILE().getLocation().getProvince()) ? "" : AppConfigUtil.getUSERPROFILE().getLocation().getProvince();
            city = TextUtils.isEmpty(AppConfigUtil.getUSERPROFILE().getLocation().getCity()) ? "" : AppConfigUtil.getUSERPROFILE().getLocation().getCity();
            town = TextUtils.isEmpty(AppConfigUtil.getUSERPROFILE().getLocation().getDistrict()) ? "" : AppConfigUtil.getUSERPROFILE().getLocation().getDistrict();
            picker.setSelectedItem(province, city, town);
        }
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String district) {
                // One Location object is used for the label text, the upload and, after success,
                // the shared profile, so all three show the same value.
                final Location location = new Location(province, city, district);
                mLocationView.setText(location.toString());
                UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
                up.setLocation(location);
                UpdateUserInfoHttpExchangeUpEntity upEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
                new ZionHttpClient().getLoginService().updateUserInfo(upEntity).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                    @Override
                    public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            log_d("_wy", "返回地址：");
                            AppConfigUtil.getUSERPROFILE().setLocation(location);
                            AppConfigUtil.getUSERPROFILE().saveToDB();
                        } else
                            onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                        Toast.makeText(UserInfoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        setWidgetValues();
                    }
                });
            }
        });
        picker.show();
    }

    /**
     * Lets the user tick any number of complications. It shows their dictionary values and uploads
     * their dictionary keys as integers.
     */
    private void setComplications() {
        final List<DictItem> complications = DictItem.getItemsFromType("complications"); //所有的合并症列表
        // Sorting by ascending rank fixes the index order shared by the label list, the
        // checked-state array and the selected indices the dialog returns. The subtraction
        // comparator is fine for small rank values.
        Collections.sort(complications, new Comparator<DictItem>() {
            @Override
            public int compare(DictItem item1, DictItem item2) {
                return item1.getRank() - item2.getRank();
            }
        });
        // Maps each dictionary key to its index in the sorted list, so stored complication ids can
        // be turned into checked positions.
        HashMap<String, Integer> keyToIndexHashMap = new HashMap<String, Integer>();
        List<String> complicationStrings = new LinkedList<String>();
        boolean[] hasComplications = new boolean[complications.size()]; //该用户已拥有的合并症

        for (int i = 0; i < complications.size(); i++) {
            complicationStrings.add(complications.get(i).getValue());
            keyToIndexHashMap.put(complications.get(i).getKey(), i);
        }

        // Stored complications are integers and the dictionary keys are strings, so each id goes
        // through String.valueOf before lookup. For example, if id 3 sits at index 1 of the sorted
        // list, hasComplications[1] becomes true.
        for (int i = 0; i < AppConfigUtil.getUSERPROFILE().getComplication().size(); i++) {
            hasComplications[keyToIndexHashMap.get(String.valueOf(AppConfigUtil.getUSERPROFILE().getComplication().get(i)))] = true;
        }

        UiHelper.showMultipleCheckDialog(this, "请选择", complicationStrings, hasComplications, new UiHelper.DialogCallback() {
            @Override
            public void onDialogDone(Object[] result) {
                // result[0] holds indices into the sorted list and result[1] holds the matching
                // names in the same order, so both are read with the same i.
                final List<Integer> selected = (List<Integer>) result[0];
                final List<Integer> idSelected = new LinkedList<Integer>();
                List<String> names = (List<String>) result[1];
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < names.size(); i++) {
                    // Each chosen index is turned back into its integer key. Index 1 pointing to
                    // key "3" adds 3 to idSelected.
                    idSelected.add(Integer.parseInt(complications.get(selected.get(i)).getKey()));
                    builder.append(names.get(i));
                    builder.append(",");
                }
                String s = builder.toString();
                // Removes the trailing comma from the joined names. "A,B," becomes "A,B"; with
                // nothing selected the label is set to an empty string.
                if (s.length() > 0)
                    s = s.substring(0, s.length() - 1);
                mComplicationView.setText(s);
                UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
                up.setComplications(idSelected);
                UpdateUserInfoHttpExchangeUpEntity uiuhuEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO,
                        AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);

                new ZionHttpClient().getLoginService().updateUserInfo(uiuhuEntity).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                    @Override
                    public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            log_d("_wy", "返回合并症：");
                            // The complication list is replaced as a whole with the new id list,
                            // not merged. No profile refetch follows.
                            AppConfigUtil.getUSERPROFILE().setComplications(idSelected);
                            AppConfigUtil.getUSERPROFILE().saveToDB();
                        } else
                            onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                        Toast.makeText(UserInfoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        setWidgetValues();
                    }
                });
            }
        });
    }

    private void setHab1c() {
        // The dialog is prefilled with the stored HbA1c as text, or empty when none is stored.
        UiHelper.showInputDialog(this, "请输入三个月内糖化血红蛋白", UiHelper.INTYPE_DECIMAL,
                AppConfigUtil.getUSERPROFILE().getHbA1c() != null ? AppConfigUtil.getUSERPROFILE().getHbA1c().toString() : "",
                new UiHelper.DialogCallback() {
                    public void onDialogDone(Object[] values) {
                        final String value = values[0].toString();
                        // Accepts 0 through 100 inclusive. An empty entry is refused before
                        // parseFloat is reached, so it cannot throw on empty input.
                        if (TextUtils.isEmpty(value) || Float.parseFloat(value) > 100 || Float.parseFloat(value) < 0) {
                            Toast.makeText(UserInfoActivity.this, "超出范围", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mHab1cin3monthView.setText(value);
                        // The parsed Float is kept in a final field so the response callback
                        // stores exactly the number that was sent.
                        final Float hba1c = Float.parseFloat(value);
                        UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
                        up.setHbA1c(hba1c);
                        UpdateUserInfoHttpExchangeUpEntity uiuhuEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO,
                                AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);

                        new ZionHttpClient().getLoginService().updateUserInfo(uiuhuEntity).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                            @Override
                            public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                                if (response.isSuccessful() && response.body().getSuccess()) {
                                    log_d("_wy", "返回糖化血红蛋白：");
                                    AppConfigUtil.getUSERPROFILE().setHbA1c(hba1c);
                                    AppConfigUtil.getUSERPROFILE().saveToDB();
                                } else
                                    onFailure(call, null);
                            }

                            @Override
                            public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                                Toast.makeText(UserInfoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                setWidgetValues();
                            }
                        });
                    }
                }, 2, 0.0, 100.0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log_d("_wy", "userInfoActivity.onDestroy()");
    }

    @Override
    public RequireAccessTokenDown getWxAccount() {
        // Null until a token result has succeeded in this activity instance.
        return mUserWXAccount;
    }

    @Override
    public void onAccessTokenReceived(boolean success, final RequireAccessTokenDown message) {
        if (success) {
            log_d("_wy", "UserInfoActivity : ");
            mUserWXAccount = message;
            // Built with the no-argument constructor, so the user id is set explicitly before the
            // WeChat ids and tokens are added.
            UserProfile up = new UserProfile();
            up.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
            up.setOpenId(message.openid);
            up.setUnionId(message.unionid);
            up.setAccess_token(message.access_token);
            up.setRefresh_token(message.refresh_token);
            UserProfileContentHttpExchangeEntity u2HttpEntity = new UserProfileContentHttpExchangeEntity(UUID.randomUUID().toString(),
                    ZionHttpClient.WEIXIN_BIND, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
            log_d("_wy", "微信绑定：");
            new ZionHttpClient().getLoginService().bindWX(u2HttpEntity).enqueue(new Callback<UserProfileContentHttpExchangeEntity>() {
                @Override
                public void onResponse(Call<UserProfileContentHttpExchangeEntity> call, Response<UserProfileContentHttpExchangeEntity> response) {
                    // On server success the same four values sent in the request are copied to the
                    // shared profile and saved. The row is then disabled so binding cannot start
                    // again.
                    if (response.isSuccessful() && response.body().getSuccess()) {
                        log_d("_wy", "微信绑定返回 成功：" + AppConfigUtil.getGson().toJson(response.body()));
                        AppConfigUtil.getUSERPROFILE().setOpenId(message.openid);
                        AppConfigUtil.getUSERPROFILE().setUnionId(message.unionid);
                        AppConfigUtil.getUSERPROFILE().setAccess_token(message.access_token);
                        AppConfigUtil.getUSERPROFILE().setRefresh_token(message.refresh_token);
                        AppConfigUtil.getUSERPROFILE().saveToDB();
                        mBindingWXAreaView.setEnabled(false);
                        // Asks for the WeChat user info. The result arrives in onUserInfoReceived,
                        // which fills profile gaps from it.
                        presenter.getWXUserInfo(UserInfoActivity.this);
                    } else {
                        // A server-side refusal shows the server's error description. An HTTP
                        // failure shows a generic retry message instead.
                        if (response.isSuccessful() && !response.body().getSuccess())
                            Toast.makeText(UserInfoActivity.this, response.body().getError().getDescription(), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(UserInfoActivity.this, "绑定发生错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        log_d("_wy", "微信绑定返回 失败：" + AppConfigUtil.getGson().toJson(response.body()));
                    }
                }

                @Override
                public void onFailure(Call<UserProfileContentHttpExchangeEntity> call, Throwable t) {
                    log_d("_wy", "微信绑定返回 onFailure ：");
                }
            });
        }
        // Runs whether or not the token call succeeded, so this activity stops receiving WeChat
        // results once this callback has fired.
        ZionHttpClient.unregisterWXCallback();
    }

    @Override
    public void onUserInfoReceived(boolean success, RequireUserInfoDown message) {
        if (success) {
            UserProfile up = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
            boolean hasChanged = false;
            // Sex is taken from WeChat only when none is stored, using the value converted by
            // getZionSex.
            if (AppConfigUtil.getUSERPROFILE().getSex() == null && message.sex != null) {
                up.setSex(message.getZionSex());
                hasChanged = true;
            }
            // A missing member name is filled with the WeChat nickname, which is also stored as
            // the nickname.
            if (AppConfigUtil.getUSERPROFILE().getMembername() == null && message.nickname != null) {
                up.setNickname(message.nickname);
                up.setMembername(message.nickname);
                hasChanged = true;
            }
            // The four-argument Location gets country, province and city from WeChat plus null,
            // and is used only when the profile has no location and at least one of those three is
            // present.
            if (AppConfigUtil.getUSERPROFILE().getLocation() == null && (message.country != null || message.province != null || message.city != null)) {
                up.setLocation(new Location(message.country, message.province, message.city, null));
                hasChanged = true;
            }
            // The photo is set on the shared profile itself, not on the partial upload. It is
            // therefore saved by the saveToDB below, but the server update does not include it.
            if (AppConfigUtil.getUSERPROFILE().getPhoto() == null)
                AppConfigUtil.getUSERPROFILE().setPhotoUrl(this, message.headimgurl, true);

            // Nothing is uploaded when no text field changed. A failed upload is only logged, and
            // a network error is ignored.
            if (hasChanged) {
                UpdateUserInfoHttpExchangeUpEntity uiuhuEntity = new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO,
                        AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
                log_d("_wy", "上传信息到服务器upentity ：" + AppConfigUtil.getGson().toJson(uiuhuEntity));
                new ZionHttpClient().getLoginService().updateUserInfo(new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO,
                        AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up)).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                    @Override
                    public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            log_d("_wy", "userInfoActivity.onUserInfoReceived 从微信个人信息中上传到服务器成功！" + AppConfigUtil.getGson().toJson(response.body()));
                            pullUserInfo();
                        } else {
                            log_d("_wy", "userInfoActivity.onUserInfoReceived 从微信个人信息中上传到服务器失败！" + AppConfigUtil.getGson().toJson(response.body()));
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {

                    }
                });
            }
            // Saves whatever was set directly on the shared profile, such as the photo, whether or
            // not an upload was started.
            AppConfigUtil.getUSERPROFILE().saveToDB();
        }
        ZionHttpClient.unregisterWXCallback();
    }

    /**
     * Fetches the full profile for the current user and makes it the shared profile, then saves it
     * and redraws all labels. Failures are only logged, so the screen keeps showing its current
     * values.
     */
    private void pullUserInfo() {
        RequireUserInfoHttpExchangeUpEntity entity = new RequireUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.GET_USER_INFO,
                AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), AppConfigUtil.getUSERPROFILE().getUser_id());
        log_d("_wy", "请求个人信息 " + AppConfigUtil.getGson().toJson(entity));
        new ZionHttpClient().getLoginService().getUserInfo(entity).enqueue(new Callback<RequireUserInfoHttpExchangeDownEntity>() {
            @Override
            public void onResponse(Call<RequireUserInfoHttpExchangeDownEntity> call, Response<RequireUserInfoHttpExchangeDownEntity> response) {
                if (response.isSuccessful() && response.body().getSuccess()) {
                    log_d("_wy", "返回的个人信息：" + AppConfigUtil.getGson().toJson(response.body()));
                    try {
                        // The token, photo path and location are read before the profile object is
                        // replaced, so they can be restored or used as a fallback on the new one.
                        String token = AppConfigUtil.getUSERPROFILE().getToken();
                        String photo = AppConfigUtil.getUSERPROFILE().getPhoto();
                        Location location = AppConfigUtil.getUSERPROFILE().getLocation();
                        // The server copy replaces the shared profile. The token is copied back so
                        // later requests stay signed in, and the photo is copied back because it
                        // is a local file path that setWidgetValues loads as a File.
                        AppConfigUtil.setUSERPROFILE(response.body().getContent());
                        AppConfigUtil.getUSERPROFILE().setToken(token);
                        AppConfigUtil.getUSERPROFILE().setPhoto(photo);
                        // A location from the server is kept. Only when the server has none does
                        // the previously stored location carry over.
                        if (AppConfigUtil.getUSERPROFILE().getLocation() != null)
                            AppConfigUtil.getUSERPROFILE().setLocation(AppConfigUtil.getUSERPROFILE().getLocation());
                        else if (location != null)
                            AppConfigUtil.getUSERPROFILE().setLocation(location);

                        AppConfigUtil.getUSERPROFILE().saveToDB();

                        // Redrawing from the new profile also updates derived labels and the
                        // visibility of the diagnosis-date row.
                        setWidgetValues();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // For an HTTP failure the error body is read as text for the log, which
                        // can throw IOException.
                        log_d("_wy", "onResponse()：" + (response.isSuccessful() ? AppConfigUtil.getGson().toJson(response.body()) : response.errorBody().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<RequireUserInfoHttpExchangeDownEntity> call, Throwable t) {
                log_d("_wy", "onFailure：" + AppConfigUtil.getGson().toJson(t.toString()));
            }
        });
    }

    @Override
    public void onSendToWXResultReceived(boolean success) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 222: //相机拍照
                if (resultCode == RESULT_OK) {
                    // The camera result is read as a Bitmap under the "data" extra. It is shown at
                    // once, saved to a new file, and that file's path becomes the profile photo.
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    mIconView.setImageBitmap(bitmap);
                    mImageFile = FileUtil.saveFullQualtyImageFile(bitmap);
                    AppConfigUtil.getUSERPROFILE().setPhotoUri(this, mImageFile.getAbsolutePath(), false);
                } else if (resultCode == RESULT_CANCELED && mImageFile != null) {
                    log_d("_wy", "取消照相！" + mImageFile.getAbsolutePath());
                    FileUtil.deleteFile(mImageFile);
                }
                break;
            case 333:  //相册选择
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // mImageFile is created here as the crop destination. mUri points the crop
                    // output at it.
                    mImageFile = FileUtil.generatePicFile();
                    Uri mUri = Uri.fromFile(mImageFile);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            // Only document URIs are copied. The image is decoded through a
                            // read-only file descriptor and saved to the temporary file, and that
                            // file's URI becomes the crop source. Other URIs go to the crop as
                            // they are.
                            if (DocumentsContract.isDocumentUri(this, uri)) {
                                {
                                    ParcelFileDescriptor parcelFileDescriptor =
                                            getContentResolver().openFileDescriptor(uri, "r");
                                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                    Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                                    parcelFileDescriptor.close();
                                    file = FileUtil.saveFullQualtyImageFile(image);
                                    uri = FileUtil.fromFile(file);
                                    mUri = FileUtil.fromFile(mImageFile);
                                    // The decoded bitmap is freed once it has been written out,
                                    // since only the file is used from here on.
                                    image.recycle();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Starts a 200 by 200 crop from uri into mUri with request code 444, so its
                    // result comes back to the crop branch below.
                    CameraUtil.cropImageUri(this, uri, mUri, 200, 200, 444);
                } else if (resultCode == RESULT_CANCELED && mImageFile != null) {
                    log_d("_wy", "取消相册！" + mImageFile.getAbsolutePath());
                    FileUtil.deleteFile(mImageFile);
                }
                break;
            case 444:   //裁剪
                // On a confirmed crop the temporary copy is deleted, the cropped file is shown,
                // and its path becomes the profile photo.
                if (resultCode == RESULT_OK) {
                    log_d("_wy", "裁剪返回1：" + "file = " + mImageFile.getAbsolutePath());
                    if (file != null)
                        FileUtil.deleteFile(file);
                    Picasso.with(this).load(FileUtil.fromFile(mImageFile)).fit().into(mIconView);
                    AppConfigUtil.getUSERPROFILE().setPhotoUri(this, mImageFile.getAbsolutePath(), false);
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled crop deletes both the temporary copy and the crop destination,
                    // so no image from this attempt stays on disk.
                    if (file != null) {
                        log_d("_wy", "取消裁剪！！" + "1" + file.getAbsolutePath());
                        FileUtil.deleteFile(file);
                    }
                    if (mImageFile != null) {
                        log_d("_wy", "取消裁剪！！" + "2" + mImageFile.getAbsolutePath());
                        FileUtil.deleteFile(mImageFile);
                    }
                    log_d("_wy", "取消裁剪！" + mImageFile.getAbsolutePath());
                }
                break;
        }
    }
}
