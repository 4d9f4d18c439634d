/*
 * Syncs the app with the server after a login. It refreshes the cached user profile, then pulls
 * the user's health data into the local database one request at a time, and finally opens the next
 * screen. Almost every Retrofit callback, whether the call succeeded, failed or returned a
 * non-success flag, starts the next pull, so the order is fixed: profile, dictionary, goals, sport
 * types, binding record, then the Bluetooth service is started or restarted. The second half
 * resumes in onServiceCompleted and runs glucoses, OGM record, meals, sports, medical plans,
 * medicine records, blood pressure, lab check groups, examines and continuous glucose before
 * finalAction. The profile and token held in AppConfigUtil feed every request, and when the
 * is_from_wx extra is set, WX user info is merged into the profile before navigating.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.CameraUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.BloodPressure;
import elvarix.com.ysfcgms.entities.DataUpdateRecord;
import elvarix.com.ysfcgms.entities.DictItem;
import elvarix.com.ysfcgms.entities.DictItemGroup;
import elvarix.com.ysfcgms.entities.EBMessage;
import elvarix.com.ysfcgms.entities.Examine;
import elvarix.com.ysfcgms.entities.Glucose;
import elvarix.com.ysfcgms.entities.Goal;
import elvarix.com.ysfcgms.entities.LabCheckGroup;
import elvarix.com.ysfcgms.entities.Location;
import elvarix.com.ysfcgms.entities.Meal;
import elvarix.com.ysfcgms.entities.MediRecord;
import elvarix.com.ysfcgms.entities.MedicalPlan;
import elvarix.com.ysfcgms.entities.Sport;
import elvarix.com.ysfcgms.entities.SportType;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;
import elvarix.com.ysfcgms.entities.httpEntities.BloodPressureListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.CGlucoseExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.DictItemGruopListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.ExamineListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.FromTimeToTimeContent;
import elvarix.com.ysfcgms.entities.httpEntities.FromTimeToTimeExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.GlucoseListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.GoalListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.LabCheckGroupListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MealListDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicalPlanListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineRecordListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MonitoringRecordExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireDictHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireUserInfoHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireUserInfoHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.SportInfoDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.SportListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.StartTimeEndTimeContent;
import elvarix.com.ysfcgms.entities.httpEntities.StartTimeEndTimeExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateTimeContent;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateTimeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireUserInfoDown;
import elvarix.com.ysfcgms.entities.libre.LibreRecord;
import elvarix.com.ysfcgms.models.UserProfileModelImpl;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.service.callback.onWXResultReceived;

/**
 * Implements onWXResultReceived so the WX user-info lookup started in pullWxUserInfo can report
 * back through onUserInfoReceived.
 */
public class PostLoginActivity extends ZionActivity implements onWXResultReceived {
	/**
	 * Intent extra key for a boolean. When it is true, finalAction merges WX profile data before
	 * leaving instead of going straight to navigation.
	 */
	public static final String IS_FROM_WX = "is_from_wx";
	private boolean                 mIsFromWX = false;
	/**
	 * Intent extra key holding the WX account as a JSON string. onCreate parses it into
	 * mWxAccount, which is later passed to getWeixinUserInfo.
	 */
	public static final String WX_ACCOUNT = "wx_account";
	private RequireAccessTokenDown  mWxAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_login);
		mIsFromWX = getIntent().getBooleanExtra(IS_FROM_WX, false);
		// An absent or empty extra is replaced by "{}", so Gson yields an object with default
		// fields instead of null. This keeps mWxAccount non-null by the time pullWxUserInfo runs.
		mWxAccount = AppConfigUtil.getGson().fromJson(TextUtils.isEmpty(getIntent().getStringExtra(WX_ACCOUNT))?"{}":getIntent().getStringExtra(WX_ACCOUNT), RequireAccessTokenDown.class);
		
		// Registered here and unregistered in onDestroy, so the device-linked flag follows
		// Bluetooth events for the whole life of the activity, not only while it is visible.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		// These two calls run first. pullUserInfo then starts the ordered chain of requests that
		// ends in navigation.
		MoniteringRecord.uploadMonitorRecords();
		AverageGlucose.uploadAGFromAPI();
		pullUserInfo();

	}
	/**
	 * Keeps the device-linked flag in AppConfigUtil up to date from Bluetooth and GATT broadcasts.
	 * Adapter-off and a disconnect clear the flag; connect-completed sets it.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// -1 is the fallback when the extra is missing. It never matches STATE_OFF, so
				// such an intent leaves the flag unchanged.
				int blueToothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if(blueToothState ==BluetoothAdapter.STATE_OFF ){
					AppConfigUtil.setIsDeviceLinked(false);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				AppConfigUtil.setIsDeviceLinked(false);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

			}else if ("com.example.bluetooth.le.ACTION_CONNECT_COMPLETED".equals(action)) {
				AppConfigUtil.setIsDeviceLinked(true);
			}else if("com.example.bluetooth.le.ACTION_NEW_GLUCOSE".equals(action)){

			}
		}
	};
/**
 * Lists the actions the receiver above is registered for. An action added here without a branch in
 * onReceive is delivered but changes nothing, and an action handled there but absent here is never
 * delivered.
 */
private static IntentFilter makeGattUpdateIntentFilter() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_NEW_GLUCOSE");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_CONNECT_COMPLETED");
    return intentFilter;
	}
	@Override
	public void onSendToWXResultReceived(boolean isSuccess) {

	}

	@Override
	public void onAccessTokenReceived(boolean isSuccess, RequireAccessTokenDown accessToken) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration is tied to the started state. The SERVICE_COMPLETED or SERVICE_DESTROYED
		// message that resumes the chain is therefore delivered only between onStart and onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The second half of the sync starts here, on the main thread because of ThreadMode.MAIN. Both
	 * keys lead to pullGlucoses, so a Bluetooth service that failed to come up still lets the data
	 * pulls and navigation proceed. Any other key is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onServiceCompleted(EBMessage eb){
		if(eb.getKey().equalsIgnoreCase("SERVICE_COMPLETED")) {
			AppConfigUtil.log_d("_wy", "服务建立完毕，开始");
			pullGlucoses();
		} else if(eb.getKey().equalsIgnoreCase("SERVICE_DESTROYED")){
			AppConfigUtil.log_d("_wy", "服务建立失败");
			pullGlucoses();
		}
	}

	public void onEventMainThread() {

	}

	/**
	 * Fetches the server copy of the profile and replaces the cached one while keeping the
	 * credentials only the client holds. Every outcome except a token error moves on to
	 * pullDictNew, so a failed profile fetch does not block the rest of the sync.
	 */
	private void pullUserInfo() {
		RequireUserInfoHttpExchangeUpEntity entity = new RequireUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.GET_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), AppConfigUtil.getUSERPROFILE().getUser_id());
		AppConfigUtil.log_d("_wy", "请求个人信息");
		new ZionHttpClient().getLoginService().getUserInfo(entity).enqueue(new Callback<RequireUserInfoHttpExchangeDownEntity>() {
			@Override
			public void onResponse(Call<RequireUserInfoHttpExchangeDownEntity> call, Response<RequireUserInfoHttpExchangeDownEntity> response) {
				// getSuccess is the server's own flag. An HTTP success carrying success false
				// falls through to the else branch below.
				if (response.isSuccessful() && response.body().getSuccess()) {
					AppConfigUtil.log_d("_wy", "请求个人信息返回 "+AppConfigUtil.getGson().toJson(response.body().getContent()));
					// Credentials and local-only fields are read before setUSERPROFILE installs
					// the server object. After that, the getters below act on the new instance, so
					// the old values would no longer be reachable.
					try {
						String token = AppConfigUtil.getUSERPROFILE().getToken();
						String user_id = AppConfigUtil.getUSERPROFILE().getUser_id();
						String photo = AppConfigUtil.getUSERPROFILE().getPhoto();
						Location originallocation = AppConfigUtil.getUSERPROFILE().getLocation();
						String accessToken = AppConfigUtil.getUSERPROFILE().getAccess_token();
						String refreshToken = AppConfigUtil.getUSERPROFILE().getRefresh_token();
						String openId = AppConfigUtil.getUSERPROFILE().getOpenId();
						String unionId = AppConfigUtil.getUSERPROFILE().getUnionId();
						AppConfigUtil.setUSERPROFILE(response.body().getContent());
						AppConfigUtil.getUSERPROFILE().setToken(token);
						AppConfigUtil.getUSERPROFILE().setUser_id(user_id);
						AppConfigUtil.getUSERPROFILE().setAccess_token(accessToken);
						AppConfigUtil.getUSERPROFILE().setRefresh_token(refreshToken);
						AppConfigUtil.getUSERPROFILE().setOpenId(openId);
						AppConfigUtil.getUSERPROFILE().setUnionId(unionId);
						// The server's location wins when present. The saved one only fills a
						// null, so a location the server omits is kept from before.
						if (AppConfigUtil.getUSERPROFILE().getLocation() != null) {
							AppConfigUtil.getUSERPROFILE().setLocation(AppConfigUtil.getUSERPROFILE().getLocation());
						} else if (originallocation != null) {
							AppConfigUtil.getUSERPROFILE().setLocation(originallocation);
						}
						// An empty photo string keeps the previous local photo. Otherwise the
						// string is decoded to a bitmap, written to a file, and that file's path
						// becomes the photo URI.
						if(TextUtils.isEmpty(response.body().getContent().getPhoto())) {
							AppConfigUtil.getUSERPROFILE().setPhoto(photo);
						}else {
							File file = FileUtil.saveFullQualtyImageFile(CameraUtil.stringToBitmap(response.body().getContent().getPhoto()));
							AppConfigUtil.getUSERPROFILE().setPhotoUri(PostLoginActivity.this, file.getPath(), true);
						}
						AppConfigUtil.getUSERPROFILE().saveToDB();
					} catch (Exception e) {
						e.printStackTrace();
					}
					pullDictNew();
				} else {
					// A token error is the only failure that closes this activity. The chain
					// stops there and no next screen is opened.
					if(response.isSuccessful() && response.body().getError().getCode()==HttpExchangeEntityBase.ERROR_TOKEN_ERROR){
						finish();
					}else {
						pullDictNew();
					}
				}
			}
			
			@Override
			public void onFailure(Call<RequireUserInfoHttpExchangeDownEntity> call, Throwable t) {
				// A network failure also continues the chain, with the cached profile left as it
				// was.
				AppConfigUtil.log_d("_wy", "onFailure："+AppConfigUtil.getGson().toJson(t.toString()));
				pullDictNew();
			}
		});
		
	}

	/**
	 * Pulls the device binding record and reconciles it with the local MoniteringRecord table,
	 * then starts the Bluetooth service or restarts a running one. No next pull is called from
	 * here; the chain resumes in onServiceCompleted.
	 */
	private void pullMornitoringRecord() {
		HttpExchangeEntityBase entity = new HttpExchangeEntityBase(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken());
		new ZionHttpClient().getCGMService().pullBindingRecord(entity).enqueue(new Callback<MonitoringRecordExchangeEntity>() {
			@Override
			public void onResponse(Call<MonitoringRecordExchangeEntity> call, Response<MonitoringRecordExchangeEntity> response) {
				if (response.isSuccessful()) {
					MonitoringRecordExchangeEntity downEntity = response.body();
					AppConfigUtil.log_d("_wy", "postLoginActivity.pullMornitoringRecord() response.isSuccessful() = "+ AppConfigUtil.getGson().toJson(downEntity));
					// Null content means the server has no binding record, and nothing is stored.
					if (downEntity.getSuccess() && downEntity.getContent()!=null) {
						try {
							// A record with a null duid cannot be looked up by id, so it is
							// skipped.
							if (downEntity.getContent().getDuid() != null) {
								MoniteringRecord moniteringRecord = AppConfigUtil.getDatabaseHelper(PostLoginActivity.this).getMoniteringRecordStringDao().queryForId(downEntity.getContent().getDuid());
								// For an unknown record, it is stored as currently monitoring for
								// this user. Its binding time is set to its start time and isSend
								// to true because it came from the server, and topIndex starts at
								// 0.
								if(moniteringRecord == null) {
									downEntity.getContent().setStatus(MoniteringRecord.STATUS_MONITERING);
									downEntity.getContent().setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
									downEntity.getContent().setBindingTime(downEntity.getContent().getMorniterStartTime());
									downEntity.getContent().setMorniterStartTime(downEntity.getContent().getMorniterStartTime());
									downEntity.getContent().setIsSend(true);
									downEntity.getContent().setTopIndex(0);
									downEntity.getContent().saveToDb();
								} else {
									// For a known record, only the sent flag is raised. The other
									// local fields are left as they are.
									if (!moniteringRecord.getIsSend()) {
										moniteringRecord.setIsSend(true);
										moniteringRecord.saveToDb();
									}
								}
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				} else {
					AppConfigUtil.log_d("_wy", "postLoginActivity.pullMornitoringRecord() response.isSuccessful() = "+ response.isSuccessful());
				}
				// Reached on success and on non-success alike, so the service step runs once the
				// binding record step ends. A missing service is started, and an existing one goes
				// through restartService.
				if (null == AppConfigUtil.getBlueToothService()) {
					AppConfigUtil.startBlueToothService(PostLoginActivity.this);
				}else
				{
					restartService();
				}
			}

			@Override
			public void onFailure(Call<MonitoringRecordExchangeEntity> call, Throwable t) {
				AppConfigUtil.log_d("_wy", "postLoginActivity.pullMornitoringRecord()   onFailure()");
				if (null == AppConfigUtil.getBlueToothService()) {
					AppConfigUtil.startBlueToothService(PostLoginActivity.this);
				}else
				{
					restartService();
				}
			}
		});
	}

	/**
	 * Disconnects at once, stops the service 200 ms later and starts a new one at 400 ms. Both
	 * runnables are posted at the same moment on a Handler bound to the calling thread's looper,
	 * so the stop precedes the start by about 200 ms. Each runnable reads getBlueToothService
	 * again when it fires.
	 */
	private void restartService() {
		AppConfigUtil.log_d("_wy", "AppConfigUtil.getBlueToothService().disconnect() "+System.currentTimeMillis());
		AppConfigUtil.getBlueToothService().disconnect();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppConfigUtil.getBlueToothService().stopSelf();
			}
		},200);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppConfigUtil.startBlueToothService(PostLoginActivity.this);
			}
		},400);
	}

	/**
	 * Downloads glucose readings and applies them one by one. Entries with status true are saved
	 * for this user and marked uploaded, and entries with status false are deleted locally by
	 * duid. Every outcome goes on to pullOgmRecord.
	 */
	private void pullGlucoses() {
		StartTimeEndTimeExchangeEntity entity = new StartTimeEndTimeExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), new StartTimeEndTimeContent("", ""));

		new ZionHttpClient().getCGMService().downloadGlucose(entity).enqueue(new Callback<GlucoseListExchangeEntity>() {
			@Override
			public void onResponse(Call<GlucoseListExchangeEntity> call, Response<GlucoseListExchangeEntity> response) {
				if (response.isSuccessful()) {
					if (response.body().getSuccess()) {
						List<Glucose> glucoses = response.body().getContent();
						for (Glucose glucose : glucoses) {
							if(glucose.getStatus()){
								glucose.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
								glucose.setIsUploaded(true);
								glucose.setTimePointDisplay(Glucose.getTimePointDisplayFromTimepoint(glucose.getTimePoint()));
								try {
									Glucose stored = AppConfigUtil.getDatabaseHelper(PostLoginActivity.this).getGlucoseStringDao().queryForId(glucose.getDuid());
									// A stored row is replaced only when check times differ by
									// more than 1000 ms or values by more than 0.01. For example,
									// stored 5.60 at 08:00:00.000 against incoming 5.60 at
									// 08:00:00.800 differs by 800 ms and 0, so nothing is saved.
									// Incoming 5.62 differs by 0.02 and is saved.
									if (stored == null || Math.abs(stored.getCheckTime().getTime() - glucose.getCheckTime().getTime()) > 1000 || Math.abs(stored.getGlucoseValue() - glucose.getGlucoseValue()) > 0.01) {
										glucose.saveToDb();
										// A saved reference reading is also handed to the running
										// service. This happens only when its bindDuid matches the
										// duid of the service's current monitoring record,
										// ignoring case; other reference readings are only stored.
										if (glucose.getIsRef() && AppConfigUtil.getBlueToothService()!=null && AppConfigUtil.getBlueToothService().getmMoniteringRecord()!=null && AppConfigUtil.getBlueToothService().getmMoniteringRecord().getDuid().equalsIgnoreCase(glucose.getBindDuid())) {
											AppConfigUtil.log_d("_wy", "postLoginActivity.pullGlucoses()   添加参比");
											AppConfigUtil.getBlueToothService().addRef(glucose.getBindDuid(), glucose.getGlucoseValue(), glucose.getCheckTime());
										}
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							} else {
								try {
									AppConfigUtil.getDatabaseHelper(PostLoginActivity.this).getGlucoseStringDao().deleteById(glucose.getDuid());
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
					pullOgmRecord();
				} else {
					pullOgmRecord();
				}
			}

			@Override
			public void onFailure(Call<GlucoseListExchangeEntity> call, Throwable t) {
				pullOgmRecord();
			}
		});
	}

	/**
	 * Requests the ongoing OGM record with token and userId as parameters. Only the first element
	 * of a non-empty list is kept through setOGMRecord, and an empty list leaves the previous
	 * value untouched. Every outcome continues with pullMeals.
	 */
	private void pullOgmRecord() {
		Map<String, String> paras = new HashMap<>();
		paras.put("token", AppConfigUtil.getUSERPROFILE().getToken());
		paras.put("userId", AppConfigUtil.getUSERPROFILE().getUser_id());
		new ZionHttpClient().uploadLibre().queryOngoingOgm(paras).enqueue(new Callback<List<LibreRecord>>() {
			@Override
			public void onResponse(Call<List<LibreRecord>> call, Response<List<LibreRecord>> response) {
				if (response.isSuccessful()) {
					if (response.body().size() > 0) {
						AppConfigUtil.setOGMRecord(response.body().get(0));
					}
				}
				pullMeals();
			}

			@Override
			public void onFailure(Call<List<LibreRecord>> call, Throwable t) {
				pullMeals();
			}
		});
	}

	/**
	 * Downloads continuous glucose for the gap between the newest stored AverageGlucose and the
	 * active monitoring record, then calls finalAction. The window starts one minute after the
	 * newest collectTime, or at 100 when nothing is stored. It ends at the active record's start,
	 * or now when none is monitoring. For example, newest 10:00 and monitoring started 10:30 give
	 * 10:01 to 10:30. If monitoring started at 10:00:30, timeFrom 10:01 is not below timeTo and no
	 * request is sent.
	 */
	private void pullCGs() {
		// These are the starting values. If a query throws, any assignment made before it stays.
		long timeFrom = 1;
		long timeTo = System.currentTimeMillis();
		try {
			QueryBuilder<AverageGlucose, String> qb1 = AppConfigUtil.getDatabaseHelper(PostLoginActivity.this).getAverageGlucoseStringDao().queryBuilder();
			qb1.where().eq("user_id",AppConfigUtil.getUSERPROFILE().getUser_id());
			qb1.orderBy("collectTime", false);
			AverageGlucose averageGlucose = qb1.queryForFirst();
			if (averageGlucose == null) {
				timeFrom = 100;
			} else {
				timeFrom = averageGlucose.getCollectTime().getTime() + 1000 * 60;
			}
			QueryBuilder<MoniteringRecord, String> qb = AppConfigUtil.getDatabaseHelper(PostLoginActivity.this).getMoniteringRecordStringDao().queryBuilder();
			qb.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq("status", MoniteringRecord.STATUS_MONITERING);
			qb.orderBy("bindingTime", false);
			MoniteringRecord moniteringRecord = qb.queryForFirst();
			if (moniteringRecord == null) {
				timeTo = System.currentTimeMillis();
			}else
			{

				// The window stops at the active record's start time.
				timeTo = moniteringRecord.getMorniterStartTime().getTime();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		AppConfigUtil.log_d("_wy", "下拉动态血糖！"+new Date(timeFrom)+" - "+new Date(timeTo));
		if(timeFrom<timeTo) {
			StartTimeEndTimeExchangeEntity entity = new StartTimeEndTimeExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), new StartTimeEndTimeContent(DateTimeUtil.getyyyyMMddHHmm(timeFrom), DateTimeUtil.getyyyyMMddHHmm(timeTo)));

			new ZionHttpClient().getCGMService().downloadCG(entity).enqueue(new Callback<CGlucoseExchangeEntity>() {
				@Override
				public void onResponse(Call<CGlucoseExchangeEntity> call, final Response<CGlucoseExchangeEntity> response) {
					// Saving is moved off the callback thread, and finalAction runs right after
					// the thread starts. Navigation therefore does not wait for the records to be
					// written.
					new Thread(new Runnable() {
						@Override
						public void run() {
							handleResult(response);
						}
					}).start();
					finalAction();
				}

				@Override
				public void onFailure(Call<CGlucoseExchangeEntity> call, Throwable t) {
					finalAction();
				}
			});
		} else
		{
			finalAction();
		}
	}

	/**
	 * Runs on the worker thread started in pullCGs. Each downloaded entry gets the current user id
	 * and isSend true before saving, and a null or empty list saves nothing.
	 */
	private void handleResult(Response<CGlucoseExchangeEntity> response) {
		if(response.isSuccessful() && response.body().getSuccess()){
			AppConfigUtil.log_d("_wy", "下拉动态血糖个数！"+AppConfigUtil.getGson().toJson(response.body().getContent() == null ? 0 : response.body().getContent().size()));

			List<AverageGlucose> cGlucoses = response.body().getContent();
			if (cGlucoses != null && cGlucoses.size()>0) {
				for (AverageGlucose cGlucose : cGlucoses) {
					cGlucose.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
					cGlucose.setIsSend(true);
					cGlucose.saveToDb();
				}
			}
		}
	}

	/**
	 * Incremental pull from the latest stored meal time up to now. When that time is not before
	 * now, no request is made. Meals whose meal_duid already exists locally are skipped rather
	 * than overwritten. Every outcome continues with pullSport.
	 */
	private void pullMeals() {
		final long timeFrom = Meal.getLatestRecordTime();
		final long timeTo = System.currentTimeMillis();
		AppConfigUtil.log_d("_wy", "下拉饮食！" + new Date(timeFrom) + " - " + new Date(timeTo));
		if (timeFrom < timeTo) {
			FromTimeToTimeExchangeEntity entity = new FromTimeToTimeExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), new FromTimeToTimeContent(DateTimeUtil.getyyyyMMddHHmm(timeFrom), DateTimeUtil.getyyyyMMddHHmm(timeTo)));
			new ZionHttpClient().getMealService().getMealFromTo(entity).enqueue(new Callback<MealListDownEntity>() {
				@Override
				public void onResponse(Call<MealListDownEntity> call, Response<MealListDownEntity> response) {
					if (response.isSuccessful() && response.body().getSuccess()) {
						List<Meal> meals = response.body().getContent();
						for (Meal meal : meals) {
							if(!Meal.isIdExist(meal.getMeal_duid())) {
								meal.saveToDb();
							}
						}
					}
					pullSport();
				}

				@Override
				public void onFailure(Call<MealListDownEntity> call, Throwable t) {
					pullSport();
				}
			});
		} else {
			pullSport();
		}
	}

	/**
	 * Uses the same incremental scheme as pullMeals, keyed by duid instead of meal_duid. Every
	 * outcome leads to pullMedicalPlans.
	 */
	private void pullSport() {
		final long timeFrom = Sport.getLatestRecordTime();
		final long timeTo = System.currentTimeMillis();
		AppConfigUtil.log_d("_wy", "下拉运动！" + new Date(timeFrom) + " - " + new Date(timeTo));
		if (timeFrom < timeTo) {
			FromTimeToTimeExchangeEntity entity = new FromTimeToTimeExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), new FromTimeToTimeContent(DateTimeUtil.getyyyyMMddHHmm(timeFrom), DateTimeUtil.getyyyyMMddHHmm(timeTo)));
			new ZionHttpClient().getSportService().getSportFromTo(entity).enqueue(new Callback<SportListEntity>() {
				@Override
				public void onResponse(Call<SportListEntity> call, Response<SportListEntity> response) {
					if (response.isSuccessful() && response.body().getSuccess()) {
						List<Sport> sports = response.body().getContent();
						for (Sport sport : sports) {
							if(!Sport.isIdExist(sport.getDuid())) {
								sport.saveToDb();
							}
						}
					}
					pullMedicalPlans();
				}

				@Override
				public void onFailure(Call<SportListEntity> call, Throwable t) {
					pullMedicalPlans();
				}
			});
		} else {
			pullMedicalPlans();
		}
	}

	/**
	 * Saves every sport type the server returns, with no existence check. It then moves to
	 * pullMornitoringRecord on every outcome, making this the last pull before the Bluetooth
	 * service step.
	 */
	private void pullSportType() {
		HttpExchangeEntityBase entity = new HttpExchangeEntityBase(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken());
		new ZionHttpClient().getSportService().getSportInfo(entity).enqueue(new Callback<SportInfoDownEntity>() {
			@Override
			public void onResponse(Call<SportInfoDownEntity> call, Response<SportInfoDownEntity> response) {
				if (response.isSuccessful() && response.body().getSuccess()) {
					List<SportType> sportTypes = response.body().getContent();
					for (SportType sportType : sportTypes) {
						sportType.saveToDb();
					}
					pullMornitoringRecord();
				} else {
					AppConfigUtil.log_d("wy", "postloginActivity 获取运动type" + (response.isSuccessful() ? response.body().getError().getDescription() : "response.isSuccessful() == false"));
					pullMornitoringRecord();
				}
			}

			@Override
			public void onFailure(Call<SportInfoDownEntity> call, Throwable t) {
				AppConfigUtil.log_d("wy", "获取运动type onFailure()：" + t.getMessage());
				pullMornitoringRecord();
			}
		});
	}

	/**
	 * Stores dictionary items group by group. Each item's rank is its position in the group's
	 * list, its type is the group name, and its duid is formed from type and key. For example, a
	 * group g with items [a, b] saves a at rank 0 and b at rank 1. Every outcome continues with
	 * pullGoal.
	 */
	private void pullDictNew() {
		HttpExchangeEntityBase entity = new HttpExchangeEntityBase(UUID.randomUUID().toString(), ZionHttpClient.GET_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken());
		new ZionHttpClient().getLoginService().getDictNew(entity).enqueue(new Callback<DictItemGruopListEntity>() {
			@Override
			public void onResponse(Call<DictItemGruopListEntity> call, Response<DictItemGruopListEntity> response) {
				if (response.isSuccessful() && response.body().getSuccess()) {
					for(DictItemGroup dictItemGroup : response.body().getContent()) {
						for(int j=0; j<dictItemGroup.getItems().size(); j++){
							DictItem dictItem = dictItemGroup.getItems().get(j);
							dictItem.setRank(j);
							dictItem.setType(dictItemGroup.getGroup_name());
							dictItem.setDuid(DictItem.formDuid(dictItem.getType(), dictItem.getKey()));
							dictItem.saveToDb();
						}
					}
					pullGoal();
				} else {
					AppConfigUtil.log_d("wy", "新的字典：" + (response.isSuccessful() ? response.body().getError().getDescription() : "response.isSuccessful() == false"));
					pullGoal();
				}
			}

			@Override
			public void onFailure(Call<DictItemGruopListEntity> call, Throwable t) {
				AppConfigUtil.log_d("wy", "新的字典onFailure()：" + t.getMessage());
				pullGoal();
			}
		});
	}

	/**
	 * Like pullOgmRecord, sends a plain string map: userId, token, a fresh random pid, device set
	 * to android, and version. Each returned goal is saved, and every outcome continues with
	 * pullSportType.
	 */
	private void pullGoal() {
		Map<String, String> stringMap = new HashMap<>();
		stringMap.put("userId", AppConfigUtil.getUSERPROFILE().getUser_id());
		stringMap.put("token", AppConfigUtil.getUSERPROFILE().getToken());
		stringMap.put("pid", UUID.randomUUID().toString());
		stringMap.put("device", "android");
		stringMap.put("version", AppConfigUtil.getVersion());
		AppConfigUtil.log_d("wy", "上传goal request");
		new ZionHttpClient().getGoalService().queryGoal(stringMap).enqueue(new Callback<GoalListEntity>() {
			@Override
			public void onResponse(Call<GoalListEntity> call, Response<GoalListEntity> response) {
				if (response.isSuccessful() && response.body().getSuccess()) {
					AppConfigUtil.log_d("wy", AppConfigUtil.getGson().toJson(response.body()));
					for (Goal goal : response.body().getContent()) {
						goal.setTduid(goal.getTduid());
						goal.saveToDb();
					}
				}
				pullSportType();
			}

			@Override
			public void onFailure(Call<GoalListEntity> call, Throwable t) {
				pullSportType();
			}
		});
	}

	/**
	 * A full replace rather than an incremental pull. On success, deleteAllMp removes every local
	 * plan before the server list is saved, each marked as this user's, not deleted and uploaded.
	 * On failure or non-success the local plans are kept. Every outcome continues with
	 * pullMediRecords.
	 */
	private void pullMedicalPlans() {
		HttpExchangeEntityBase entity = new HttpExchangeEntityBase(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken());
		new ZionHttpClient().getMedicineService().getMedicalPlan(entity).enqueue(new Callback<MedicalPlanListExchangeEntity>() {
			@Override
			public void onResponse(Call<MedicalPlanListExchangeEntity> call, Response<MedicalPlanListExchangeEntity> response) {
				if (response.isSuccessful() && response.body().getSuccess()) {
					MedicalPlan.deleteAllMp();
					List<MedicalPlan> plans = response.body().getContent();
					for (MedicalPlan mp : plans) {
						mp.setUid(AppConfigUtil.getUSERPROFILE().getUser_id());
						mp.setIsDeleted(false);
						mp.setIsUploaded(true);
						mp.saveToDb();
					}
					pullMediRecords();
				} else {
					pullMediRecords();
				}
			}

			@Override
			public void onFailure(Call<MedicalPlanListExchangeEntity> call, Throwable t) {
				pullMediRecords();
			}
		});
	}

	/**
	 * Incremental pull from the latest stored medicine record time to now, skipped when that time
	 * is not before now. Every returned record is saved as this user's, not deleted and uploaded,
	 * with no existence check. Every outcome continues with pullBloodPressure.
	 */
	private void pullMediRecords() {
		final long timeFrom = MediRecord.getLatestRecordTime();
		final long timeTo = System.currentTimeMillis();
		AppConfigUtil.log_d("_wy", "下拉服药记录！" + new Date(timeFrom) + " - " + new Date(timeTo));
		if (timeFrom < timeTo) {
			StartTimeEndTimeExchangeEntity entity = new StartTimeEndTimeExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), new StartTimeEndTimeContent(DateTimeUtil.getyyyyMMddHHmm(timeFrom), DateTimeUtil.getyyyyMMddHHmm(timeTo)));

			new ZionHttpClient().getMedicineService().getMedicineRecord(entity).enqueue(new Callback<MedicineRecordListEntity>() {
				@Override
				public void onResponse(Call<MedicineRecordListEntity> call, Response<MedicineRecordListEntity> response) {
					if (response.isSuccessful() && response.body().getSuccess()) {
						List<MediRecord> mediRecords = response.body().getContent();
						for (MediRecord mediRecord : mediRecords) {
							mediRecord.setUid(AppConfigUtil.getUSERPROFILE().getUser_id());
							mediRecord.setIsDeleted(false);
							mediRecord.setIsUpload(true);
							mediRecord.saveToDb();
						}
					}
					pullBloodPressure();
				}

				@Override
				public void onFailure(Call<MedicineRecordListEntity> call, Throwable t) {
					pullBloodPressure();
				}
			});
		} else {
			pullBloodPressure();
		}
	}

	/**
	 * Uses the same incremental scheme as pullMediRecords for blood pressure records, saving each
	 * as this user's, not deleted and uploaded. Every outcome, including a skipped request,
	 * continues with pullLabCheckGroupInfo.
	 */
	private void pullBloodPressure() {
		final long timeFrom = BloodPressure.getLatestRecordTime();
		final long timeTo = System.currentTimeMillis();
		if (timeFrom < timeTo) {
			FromTimeToTimeExchangeEntity entity = new FromTimeToTimeExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), new FromTimeToTimeContent(DateTimeUtil.getyyyyMMddHHmm(timeFrom), DateTimeUtil.getyyyyMMddHHmm(timeTo)));
			AppConfigUtil.log_d("_wy", "下拉血压记录！up");
			new ZionHttpClient().getBloodPressureService().getBloodPressureFromTo(entity).enqueue(new Callback<BloodPressureListEntity>() {
				@Override
				public void onResponse(Call<BloodPressureListEntity> call, Response<BloodPressureListEntity> response) {
					if (response.isSuccessful() && response.body().getSuccess()) {
						List<BloodPressure> bloodPressures = response.body().getContent();
						for (BloodPressure bloodPressure : bloodPressures) {
							bloodPressure.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
							bloodPressure.setIsDeleted(false);
							bloodPressure.setIsUploaded(true);
							bloodPressure.saveToDb();
						}
					} else {
						AppConfigUtil.log_d("_wy", "下拉血压记录！失败 "+ (response.isSuccessful() ? response.body().getError().getDescription() : false));
					}
					pullLabCheckGroupInfo();
				}

				@Override
				public void onFailure(Call<BloodPressureListEntity> call, Throwable t) {
					pullLabCheckGroupInfo();
				}
			});
		} else {
			pullLabCheckGroupInfo();
		}
	}
	
	/**
	 * Each returned group is saved to the database and also put in the LabCheckGroup cache, so
	 * both hold the server's groups after a successful pull. Every outcome continues with
	 * pullExamines.
	 */
	private void pullLabCheckGroupInfo() {
		HttpExchangeEntityBase entity = new HttpExchangeEntityBase(UUID.randomUUID().toString(), ZionHttpClient.GET_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken());
		AppConfigUtil.log_d("wy", "下拉检查项目信息 up = "+entity);
		new ZionHttpClient().getExamineService().getLabCheckInfo(entity).enqueue(new Callback<LabCheckGroupListEntity>() {
			@Override
			public void onResponse(Call<LabCheckGroupListEntity> call, Response<LabCheckGroupListEntity> response) {
				if (response.isSuccessful() && response.body().getSuccess()) {
					AppConfigUtil.log_d("wy", "下拉检查项目信息 成功 ");

					for (LabCheckGroup labCheckGroup : response.body().getContent()
					     ) {
						labCheckGroup.saveToDb();
						LabCheckGroup.putToCache(labCheckGroup);
					}
				} else {
					AppConfigUtil.log_d("wy", "下拉检查项目信息 失败 "+ (response.isSuccessful() ? response.body().getError().getDescription() : false));
				}
				pullExamines();
			}
			
			@Override
			public void onFailure(Call<LabCheckGroupListEntity> call, Throwable t) {
				AppConfigUtil.log_d("wy", "下拉检查项目信息 onFailure "+ t.getMessage());
				pullExamines();
			}
		});
	}
	
	/**
	 * Tracks progress with a stored update stamp for the Examine type rather than a record time.
	 * Only after a successful pull is the stamp moved to the current time. A failed pull leaves it
	 * unchanged, so the next run asks from the same point again. Every outcome continues with
	 * pullCGs.
	 */
	private void pullExamines() {
		String lastUpdate = DataUpdateRecord.getDataTypeUpdateTime(Examine.class);
		AppConfigUtil.log_d("_wy", "下拉检查报告！"+ lastUpdate);
		UpdateTimeEntity entity = new UpdateTimeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), new UpdateTimeContent(lastUpdate));
		new ZionHttpClient().getExamineService().getExamine(entity).enqueue(new Callback<ExamineListEntity>() {
			@Override
			public void onResponse(Call<ExamineListEntity> call, Response<ExamineListEntity> response) {
				if (response.isSuccessful() && response.body().getSuccess()) {
					AppConfigUtil.log_d("_wy", "下拉检查报告！成功");

					for (Examine examine : response.body().getContent()
					     ) {
						examine.setIsDeleted(false);
						examine.setIsSend(true);
						examine.saveToDb();
					}
					// The stamp is written after all returned examines are saved.
					DataUpdateRecord.setDataTypeUpdateTime(Examine.class, DateTimeUtil.getyyyyMMddHHmmss(System.currentTimeMillis()));
				} else {
					AppConfigUtil.log_d("_wy", "下拉检查报告！失败 "+ (response.isSuccessful() ? response.body().getError().getDescription() : false));
				}
				pullCGs();
			}
			
			@Override
			public void onFailure(Call<ExamineListEntity> call, Throwable t) {
				AppConfigUtil.log_d("_wy", "下拉检查报告！onFailure "+ t.getMessage());
				pullCGs();
			}
		});
		
	}

	private void pullDict() {
		RequireDictHttpExchangeUpEntity entity = new RequireDictHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.GET_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), AppConfigUtil.getUSERPROFILE().getUser_id());
		new ZionHttpClient().getLoginService().getDict(entity).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					try {
						String responseString = new String(response.body().bytes());
						JSONObject responseObj = new JSONObject(responseString);
						JSONObject content = responseObj.getJSONObject("content");
						Iterator iterator = content.keys();
						String key = null;

						while (iterator.hasNext()) {
							key = (String) iterator.next();
							if (key.equalsIgnoreCase("user_id")) {
								continue;
							}
							JSONArray array = content.getJSONArray(key);
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								String itemKey = item.getString("key");
								String itemValue = item.getString("value");
								AppConfigUtil.getDatabaseHelper(PostLoginActivity.this).getDictItemStringDao().createOrUpdate(new DictItem(key, itemKey, itemValue, i));
							}
						}
						AppConfigUtil.log_d("_wy", AppConfigUtil.getGson().toJson(AppConfigUtil.getDatabaseHelper(PostLoginActivity.this).getDictItemStringDao().queryForAll().size()));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					pullMornitoringRecord();
				} else {
					pullMornitoringRecord();
				}
			}
			
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				AppConfigUtil.log_d("_wy", "返回字典 + " + t.toString());
				pullMornitoringRecord();
			}
		});
	}

	/**
	 * Single exit of the pull chain, reached from pullCGs. Without the WX flag it navigates at
	 * once; with it, navigation waits for onUserInfoReceived.
	 */
	private void finalAction() {
		if (!mIsFromWX){
			gotoHome();
		} else
		{
			pullWxUserInfo();
		}
	}

	/**
	 * An overdue current monitoring record sends the user to SynWithDeviceActivity with
	 * ISDEALINGWITHTURNOFF set; otherwise HomeActivity opens. FLAG_ACTIVITY_CLEAR_TASK takes
	 * effect only together with FLAG_ACTIVITY_NEW_TASK. The pair clears the existing task, this
	 * activity included, so back does not return here.
	 */
	private void gotoHome(){
		MoniteringRecord moniteringRecord = AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord();
		AppConfigUtil.log_d("wy", "当前监测记录 moniteringRecord != null && moniteringRecord.isOverDue() = "+(moniteringRecord != null && moniteringRecord.isOverDue()));
		if (moniteringRecord != null && moniteringRecord.isOverDue()) {
			Intent intent = new Intent(PostLoginActivity.this, SynWithDeviceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ISDEALINGWITHTURNOFF", true);
			startActivity(intent);
		} else {
			Intent intent = new Intent(PostLoginActivity.this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Registers this activity as the WX callback before the request starts, so the result can
	 * reach onUserInfoReceived, which unregisters it again.
	 */
	private void pullWxUserInfo() {
		ZionHttpClient.registerWXCallback(this);
		new UserProfileModelImpl().getWeixinUserInfo(mWxAccount);
	}

	@Override
	public void onUserInfoReceived(boolean isSuccess, final RequireUserInfoDown requireUserInfoDown) {
		if(isSuccess) {
			AppConfigUtil.log_d("_wy", "postloginactivity userinfo = "+ AppConfigUtil.getGson().toJson(requireUserInfoDown));
			UserProfile upProfile = new UserProfile(AppConfigUtil.getUSERPROFILE().getUser_id());
			boolean isNeedUpToServer = false;
			// Presence is tested on the raw sex field, but the value stored is the one converted
			// by getZionSex.
			if(AppConfigUtil.getUSERPROFILE().getSex() == null && requireUserInfoDown.sex!=null){
				upProfile.setSex(requireUserInfoDown.getZionSex());
				AppConfigUtil.getUSERPROFILE().setSex(requireUserInfoDown.getZionSex());
				isNeedUpToServer = true;
			}
			if(AppConfigUtil.getUSERPROFILE().getMembername()==null && requireUserInfoDown.nickname!=null){
				upProfile.setNickname(requireUserInfoDown.nickname);
				upProfile.setMembername(requireUserInfoDown.nickname);
				AppConfigUtil.getUSERPROFILE().setNickname(requireUserInfoDown.nickname);
				AppConfigUtil.getUSERPROFILE().setMembername(requireUserInfoDown.nickname);
				isNeedUpToServer = true;
			}
			// Location is filled when any of country, province or city is present. Missing parts
			// stay null in the new Location, and the fourth argument is null here.
			if(AppConfigUtil.getUSERPROFILE().getLocation()==null && (requireUserInfoDown.country!=null || requireUserInfoDown.province!=null || requireUserInfoDown.city!=null)){
				upProfile.setLocation(new Location(requireUserInfoDown.country, requireUserInfoDown.province, requireUserInfoDown.city, null));
				AppConfigUtil.getUSERPROFILE().setLocation(new Location(requireUserInfoDown.country, requireUserInfoDown.province, requireUserInfoDown.city, null));
				isNeedUpToServer = true;
			}
			// The photo is taken from headimgurl only when no local photo exists.
			if(AppConfigUtil.getUSERPROFILE().getPhoto()==null) {
				AppConfigUtil.getUSERPROFILE().setPhotoUrl(AppConfigUtil.getApplicationContext(), requireUserInfoDown.headimgurl, true);
			}
			if(isNeedUpToServer) {
				AppConfigUtil.log_d("_wy", "上传信息到服务器upentity ："+ AppConfigUtil.getGson().toJson(upProfile));
				new ZionHttpClient().getLoginService().updateUserInfo(new UpdateUserInfoHttpExchangeUpEntity( UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), upProfile)).enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
					@Override
					public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
						if (response.isSuccessful() && response.body().getSuccess()) {
							AppConfigUtil.log_d("_wy", "userInfoActivity.onUserInfoReceived 从微信个人信息中上传到服务器成功！"+ AppConfigUtil.getGson().toJson(response.body()));
						} else {
							AppConfigUtil.log_d("_wy", "userInfoActivity.onUserInfoReceived 从微信个人信息中上传到服务器失败！"+ AppConfigUtil.getGson().toJson(response.body()));
						}
					}

					@Override
					public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
						AppConfigUtil.log_d("_wy", "userInfoActivity.onUserInfoReceived 从微信个人信息中上传到服务！onFailure");
					}
				});
			}
			// Saved locally right after the upload is queued, without waiting for its result, so a
			// failed upload still leaves the merged values on the device.
			AppConfigUtil.getUSERPROFILE().saveToDB();
		}
		// Runs whether or not the lookup succeeded, so a failed WX lookup still ends in gotoHome.
		ZionHttpClient.unregisterWXCallback();
		gotoHome();
	}

}
