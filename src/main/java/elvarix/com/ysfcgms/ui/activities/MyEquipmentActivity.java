/*
 * Lists the user's wearable device types and their binding state. Each onStart fetches the type
 * list, drops type ids "1" and "4", shows the rest, then fetches the bound devices and copies
 * counter, status, device id and serial number onto the matching type objects before refreshing
 * again. The second request is sent only from the first one's success branch. It merges through a
 * map whose values are the same objects held in mEquipmentList, so the rows change without the
 * list being rebuilt. The adapter picks a row layout by status, and tapping a row opens
 * BindEquipmentActivity with a bound flag and the type as JSON.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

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
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.EquipmentType;
import elvarix.com.ysfcgms.entities.httpEntities.EquipmentTypeListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBaseEquipment;
import elvarix.com.ysfcgms.service.EquipmentService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

/**
 * 我的穿戴设备
 */
public class MyEquipmentActivity extends ZionActivity {
    @BindView(R.id.home_title)
    TextView mTitleView;

    @BindView(R.id.title_left)
    View mCancelView;

    @BindView(R.id.equipment_type_list)
    ListView mEquipmentTypeListView;

    /**
     * Shared by the adapter and the network callbacks; it is cleared and refilled whenever a type
     * list arrives, so entries always reflect the latest type list.
     */
    private List<EquipmentType> mEquipmentList = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_my_equipment );
        // Binding looks the ids up in the window's view tree, so it must follow setContentView;
        // initWidgets then relies on the three fields it filled.
        ButterKnife.bind( this );

        initWidgets();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refetches whenever the activity becomes visible
        // again, for example after returning from BindEquipmentActivity, so binding changes made
        // there show up.
        initData();
    }

    private void initData() {
        // The list keeps showing the previous state until the type list arrives.
        final EquipmentService service = new ZionHttpClient().getEquipmentService();

        // 1. 获取设备类型列表
        HttpExchangeEntityBase up = new HttpExchangeEntityBase(
                UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken() );
        AppConfigUtil.log_d( "wy", "拉取设备类型 up = " + AppConfigUtil.getGson().toJson( up ));
        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // change mEquipmentList and call notifyDataSetChanged directly.
        service.getDeviceManufactureInfo( up ).enqueue( new Callback<EquipmentTypeListEntity>() {
            @Override
            public void onResponse(Call<EquipmentTypeListEntity> call, Response<EquipmentTypeListEntity> response) {
                // Both the HTTP status and the body's own success flag must hold; because of the
                // short-circuit, the body is read only after an HTTP success.
                if ( response.isSuccessful() && response.body().getSuccess() ) {
                    AppConfigUtil.log_d( "wy", "拉取设备类型 成功 = " + AppConfigUtil.getGson().toJson( response.body() ));

                    // Clearing first means a repeated onStart replaces the rows instead of
                    // appending a second copy of every type.
                    mEquipmentList.clear();
                    for ( EquipmentType equipment : response.body().getContent() ) {
                        // Ids are compared as strings, ignoring case. A type with id "4" gets no
                        // row and, since the map is built from mEquipmentList, no map entry
                        // either, so a bound device of type "4" is also ignored in step 2.
                        if ( equipment.getDevice_type_id().equalsIgnoreCase( "1" ) ||
                                equipment.getDevice_type_id().equalsIgnoreCase("4")) {
                            // 不显示类型 1 和 4 的设备
                            continue;
                        }
                        mEquipmentList.add( equipment );
                    }
                    mEquipmentTypeAdapter.notifyDataSetChanged();
                    // 切换为map
                    final Map<String, EquipmentType> typeId2Type = new HashMap<>();
                    // Values are the same objects the adapter reads, so setting fields on them
                    // later updates the rows. If two types share an id, the later one wins and
                    // only it receives bound-device data.
                    for ( EquipmentType type : mEquipmentList ) {
                        typeId2Type.put( type.getDevice_type_id(), type );
                    }

                    // 2. 获取已绑定设备列表
                    HttpExchangeEntityBaseEquipment up2 = new HttpExchangeEntityBaseEquipment(
                            UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken() );
                    AppConfigUtil.log_d( "wy", "拉取我的设备 up = " + AppConfigUtil.getGson().toJson( up2 ));
                    // Because it is nested inside the first callback, this request runs only after
                    // the type list succeeded and typeId2Type exists; it is never sent when the
                    // first request fails.
                    service.getDeviceInfo( up2 ).enqueue( new Callback<EquipmentTypeListEntity>() {
                        @Override
                        public void onResponse(Call<EquipmentTypeListEntity> call, Response<EquipmentTypeListEntity> response) {
                            if ( response.isSuccessful() && response.body().getSuccess() ) {
                                AppConfigUtil.log_d( "wy", "拉取我的设备 成功 = " + AppConfigUtil.getGson().toJson( response.body() ));

                                for ( EquipmentType equipmentType : response.body().getContent() ) {
                                    String typeId = equipmentType.getDevice_type_id();
                                    // Example: a bound device with type id "2" updates the "2"
                                    // entry; one whose id is "1", "4" or unknown finds null and is
                                    // skipped. When several bound devices share a type id, the
                                    // last one's values overwrite the earlier ones.
                                    EquipmentType localType = typeId2Type.get( typeId );
                                    if ( localType == null ) {
                                        continue;
                                    }
                                    // Status selects the row layout in getView, counter and serial
                                    // number appear in the rows, and device id travels only inside
                                    // the JSON handed to BindEquipmentActivity.
                                    localType.setCounter( equipmentType.getCounter() );
                                    localType.setStatus( equipmentType.getStatus() );
                                    localType.setDevice_id( equipmentType.getDevice_id() );
                                    localType.setSerial_no( equipmentType.getSerial_no() );
                                }

                                // 刷新列表
                                mEquipmentTypeAdapter.notifyDataSetChanged();
                            } else {
                                // The server's error description is read only for an HTTP success
                                // with a failed body flag; an HTTP error logs an empty string.
                                AppConfigUtil.log_d( "wy", "拉取我的设备 失败 = " + ( response.isSuccessful() ? response.body().getError().getDescription() : "" ) );
                            }
                        }

                        @Override
                        public void onFailure(Call<EquipmentTypeListEntity> call, Throwable t) {
                            AppConfigUtil.log_d( "wy", "拉取我的设备 onFailure = " + t.getMessage() );
                        }
                    } );
                } else {
                    // Failing here keeps the rows shown before.
                    AppConfigUtil.log_d( "wy", "拉取设备类型 失败 = " + ( response.isSuccessful() ? response.body().getError().getDescription() : false + "" ) );
                }
            }

            @Override
            public void onFailure(Call<EquipmentTypeListEntity> call, Throwable t) {
                AppConfigUtil.log_d( "wy", "拉取设备类型 onFailure = " + t.getMessage() );
            }
        } );
    }

    private void initWidgets() {
        mTitleView.setText( getText( R.string.my_equipment ));
        // The adapter field is created by its initializer when the activity object is constructed,
        // so it is already non-null here even though it is declared further down.
        mEquipmentTypeListView.setAdapter( mEquipmentTypeAdapter );
        mCancelView.setOnClickListener( mClickListener );
    }

    /**
     * Reads mEquipmentList on every call, so the list should change only on the main thread and be
     * followed by notifyDataSetChanged; item ids are simply positions.
     */
    private BaseAdapter mEquipmentTypeAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mEquipmentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mEquipmentList.get( position );
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EquipmentType equipmentType = mEquipmentList.get( position );
            // A new row is inflated on every call and convertView is never reused, so each row
            // gets its own click listener capturing its own equipmentType.
            View rowView = null;
            // Status selects the layout: 0 gives a title-only row, 1 a row with serial number and
            // counter, and 2 or any other value falls through to default. Example: a status of 3
            // renders exactly like 2.
            switch ( equipmentType.getStatus() ) {
                case 0:
                    // 0：未绑定；
                    rowView = getLayoutInflater().inflate( R.layout.item_equipment_tobind, null );
                    TextView tobindTitleView = rowView.findViewById( R.id.tobind_title );
                    tobindTitleView.setText( equipmentType.getProduct_type() );
                    rowView.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 若设备未绑定，点击项目时跳至【绑定穿戴设备】页面【设备型号】。
                            Intent intent = new Intent( MyEquipmentActivity.this, BindEquipmentActivity.class );
                            // The bound flag is false here and in the default branch; only status
                            // 1 passes true. The type object itself goes across as a Gson JSON
                            // string.
                            intent.putExtra( BindEquipmentActivity.ISBINDED, false );
                            intent.putExtra(BindEquipmentActivity.EQUIPMENTTYPEPASSEDIN, new Gson().toJson( equipmentType) );
                            startActivity( intent );
                        }
                    });
                    break;
                case 1:
                    // 1：已绑定；
                    rowView = getLayoutInflater().inflate( R.layout.item_equipment_binded, null );
                    TextView bindedTitleView = rowView.findViewById( R.id.binded_title );
                    bindedTitleView.setText( equipmentType.getProduct_type() );

                    TextView bindedIdView = rowView.findViewById( R.id.binded_serial_no );
                    bindedIdView.setText( "设备编号: " + equipmentType.getSerial_no() );

                    TextView bindedResultNumView = rowView.findViewById( R.id.binded_result_num );
                    bindedResultNumView.setText( equipmentType.getCounter() + "" );

                    TextView bindedExpireAtView = rowView.findViewById( R.id.binded_expire_at );
                    bindedExpireAtView.setText( "有效期: -" );
                    // The expiry line gets a placeholder and is made INVISIBLE, which hides it but
                    // keeps its space in the row layout.
                    bindedExpireAtView.setVisibility( View.INVISIBLE );

                    rowView.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 若设备已绑定，点击项目时跳至【绑定穿戴设备】页面【我的设备】。
                            Intent intent = new Intent( MyEquipmentActivity.this, BindEquipmentActivity.class );
                            intent.putExtra( BindEquipmentActivity.ISBINDED, true );
                            intent.putExtra(BindEquipmentActivity.EQUIPMENTTYPEPASSEDIN, new Gson().toJson( equipmentType) );
                            startActivity( intent );
                        }
                    });
                    break;
                case 2:
                    // 2：待激活
                default:
                    rowView = getLayoutInflater().inflate( R.layout.item_equipment_unbinded, null );
                    TextView unbindedTitleView = rowView.findViewById( R.id.unbinded_title );
                    unbindedTitleView.setText( equipmentType.getProduct_type() );

                    TextView unbindedResultNumView = rowView.findViewById( R.id.unbinded_result_num );
                    unbindedResultNumView.setText( equipmentType.getCounter() + "" );

                    rowView.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 若设备待激活，点击项目时跳至【绑定穿戴设备】页面【设备型号】。
                            Intent intent = new Intent( MyEquipmentActivity.this, BindEquipmentActivity.class );
                            intent.putExtra( BindEquipmentActivity.ISBINDED, false );
                            intent.putExtra(BindEquipmentActivity.EQUIPMENTTYPEPASSEDIN, new Gson().toJson( equipmentType ));
                            startActivity( intent );
                        }
                    });
                    break;
            }

            return rowView;
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only title_left is handled, by closing the activity; a click from any other view id
            // does nothing.
            switch ( v.getId() ) {
                case R.id.title_left:
                    finish();
                    break;
            }
        }
    };

}
