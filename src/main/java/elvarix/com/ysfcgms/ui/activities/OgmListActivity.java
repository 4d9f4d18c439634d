/*
 * Shows the user's purchased service records in a RecyclerView, with title-bar buttons to close
 * the screen and to open BookOgmActivity. Each onStart registers with EventBus and queries the
 * records. On an HTTP success the records are stored, an adapter is set, and a "GET_OGM_RECORDS"
 * event is posted. This same activity handles that event by setting an adapter together with a
 * layout manager, divider and animator. Registration lasts from onStart to onStop, so the event is
 * handled only while the activity is started.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.EBMessage;
import elvarix.com.ysfcgms.entities.libre.LibreRecord;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.activities.adapter.OgmListAdapter;

public class OgmListActivity extends ZionActivity {

    @BindView(R.id.title_left)
    View mTitleLeftView;

    @BindView(R.id.home_title_right_text)
    TextView mTitleRightView;

    @BindView(R.id.home_title)
    TextView mTitleContentView;

    @BindView(R.id.ogm_list)
    RecyclerView mOgmListView;

    /**
     * Replaced wholesale by the response body rather than filled; the event handler builds its
     * adapter from whatever this holds.
     */
    private List<LibreRecord> mRecords = new LinkedList<>();

    private DividerItemDecoration mDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_ogm_list );
        ButterKnife.bind( this );

        initView();
    }

    private void initView() {
        mTitleLeftView.setVisibility( View.VISIBLE );
        mTitleRightView.setVisibility( View.VISIBLE );

        mTitleContentView.setText( "已购买服务列表" );
        mTitleRightView.setText( "购买服务" );
        mTitleRightView.setTextColor( ContextCompat.getColor( this, R.color.btn_blue ) );

        mTitleLeftView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleRightView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity( new Intent( OgmListActivity.this, BookOgmActivity.class ));
            }
        });
    }

    private void getList() {
        Map<String, String> map = new HashMap<>();
        map.put( "userId", AppConfigUtil.getUSERPROFILE().getUser_id() );
        map.put( "token", AppConfigUtil.getUSERPROFILE().getToken() );
        // A fresh random pid is sent with every request; all values go as plain strings in one
        // map.
        map.put( "pid", UUID.randomUUID().toString() );
        map.put( "device", "android" );
        map.put( "version", AppConfigUtil.getVersion() );

        new ZionHttpClient().uploadLibre().queryAllOgm( map ).enqueue( new Callback<List<LibreRecord>>() {
            @Override
            public void onResponse(Call<List<LibreRecord>> call, Response<List<LibreRecord>> response) {
                // Only the HTTP status is checked; the body is taken as the complete record list.
                if ( response.isSuccessful() ) {
                    mRecords = response.body();
                    AppConfigUtil.log_d( "wangyue", AppConfigUtil.getGson().toJson(response.body()) );
                    // With a MAIN-mode subscriber and a main-thread Retrofit callback, EventBus
                    // calls the handler directly inside post, so the handler finishes before the
                    // next line replaces its adapter with another one over the same list.
                    EventBus.getDefault().post( new EBMessage( "GET_OGM_RECORDS" ) );

                    mOgmListView.setAdapter( new OgmListAdapter( OgmListActivity.this, response.body() ) );
                }
            }

            // On a network failure the list stays as it was, and a toast says so.
            @Override
            public void onFailure(Call<List<LibreRecord>> call, Throwable t) {
                Toast.makeText(OgmListActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before getList means the subscriber exists when the response posts its
        // event; a response arriving after onStop posts to no subscriber here, though it still
        // sets the adapter.
        EventBus.getDefault().register( this );
        getList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so each start registers once; EventBus rejects a
        // second register of a subscriber that is still registered.
        EventBus.getDefault().unregister( this );
    }

    /**
     * The DividerItemDecoration is added on the first event only, so repeated onStart loads do not
     * stack dividers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEBMessage( EBMessage message ) {
        if ( message.getKey().equalsIgnoreCase( "GET_OGM_RECORDS" ) ) {
            // A fresh vertical LinearLayoutManager is attached on each event, replacing the
            // previous one.
            LinearLayoutManager manager = new LinearLayoutManager( this );
            mOgmListView.setAdapter( new OgmListAdapter( OgmListActivity.this, mRecords ) );
            manager.setOrientation( LinearLayoutManager.VERTICAL );
            mOgmListView.setLayoutManager( manager );
            if ( mDivider == null )
                mOgmListView.addItemDecoration( mDivider = new DividerItemDecoration( this, DividerItemDecoration.VERTICAL ));
            mOgmListView.setItemAnimator( new DefaultItemAnimator() );
        }
    }
}
