/*
 * Hosts the home screen: a bottom bar of three tabs, a title bar whose buttons change with the
 * tab, and a bottom sheet for adding records. init binds the views, drops fragments restored from
 * an earlier instance, maps each tab id to its radio view and title, and selects the first tab.
 * setChecked switches tabs by hiding the old fragment and adding or showing the new one;
 * getFragment creates fragments lazily and caches them in mTabIdToFragment. On the plan tab the
 * title-bar buttons forward to the DefaultFragment, and the title shows the date stored through
 * AppConfigUtil.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.HashMap;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.ui.activities.frag.DefaultFragment;
import elvarix.com.ysfcgms.ui.activities.frag.MeFragment;
import elvarix.com.ysfcgms.ui.views.HomeView;
import elvarix.com.ysfcgms.ui.widgets.ZionRadioView;

public class HomeActivity extends ZionActivity implements View.OnClickListener, HomeView ,
        DefaultFragment.OnLinkedStationInteractionListener, MeFragment.OnFragmentInteractionListener {

    @BindView(R.id.home_title_area) View       mHomeTitleAreaView;
    @BindView(R.id.home_title) TextView mHomeTitleView;
    @BindView(R.id.home_title_right) ImageView mTitleRightView;
    @BindView(R.id.home_title_icon) ImageView mHomeTitleIconView;
    @BindView(R.id.title_left) ImageView mTitleLeftView;
    @BindView(R.id.title_left_1) ImageView mTitleLeft1View;
    /**
     * The three maps are keyed by the tab view ids in mHomeTabIds; the fragment map fills only as
     * tabs are first opened.
     */
    private HashMap<Integer, Fragment> mTabIdToFragment = new HashMap<>();
    private HashMap<Integer, ZionRadioView> mTabIdToRadio = new HashMap<>();
    private HashMap<Integer, String> mTabIdToTitle = new HashMap<>();
    /**
     * mTitles is matched to mHomeTabIds by index, so the two arrays must keep the same length and
     * order.
     */
    private int[] mHomeTabIds = new int[]{R.id.home_bottom_bar_plan, R.id.home_bottom_bar_add, R.id.home_bottom_bar_me};
    private String[] mTitles = new String[]{"主页", "添加", "我"};
    /**
     * -1 means no tab is selected yet; setChecked skips hiding a previous fragment in that case.
     */
    private int    mCurrentTabId = -1;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();

    }

    /**
     * The fragment reports the Bluetooth state here: true shows the "on" icon in the second left
     * title button, false the "off" icon.
     */
    @Override public void onFragmentInteraction(boolean isOn){
        AppConfigUtil.log_d("_wy","HomeActivity.onFragmentInteraction() = " + isOn);

        if(isOn){
            mTitleLeft1View.setImageResource(R.mipmap.bluetooth_on);
        }else{
            mTitleLeft1View.setImageResource(R.mipmap.bluetooth_off);
        }
    }

    @Override public void onFragmentInteraction( Uri uri ) {
    }

    private void init() {
        ButterKnife.bind(this);
        // Must run before the first setChecked: after the activity is recreated, the
        // FragmentManager restores the old fragments while the cache map starts empty, so without
        // this step a second copy would be added for the tab.
        cleanFrags();

        for ( int i = 0; i < mHomeTabIds.length; i++ ) {
            findViewById(mHomeTabIds[i]).setOnClickListener(this);
            // The cast assumes each tab view in the layout is a ZionRadioView.
            mTabIdToRadio.put(mHomeTabIds[i], (ZionRadioView) findViewById(mHomeTabIds[i]));
            mTabIdToTitle.put(mHomeTabIds[i], mTitles[i]);
        }

        setChecked(mHomeTabIds[0]);

    }

    private void cleanFrags() {
        FragmentManager        supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction           = supportFragmentManager.beginTransaction();

        for ( int fragTabId : mHomeTabIds ) {
            // Fragments are found by the tag setChecked gives them, which is the tab id written as
            // decimal text.
            Fragment fragment = supportFragmentManager.findFragmentByTag(String.valueOf(fragTabId));
            if ( fragment != null ) transaction.remove(fragment);
        }
        transaction.commit();
    }

    /**
     * Does the full switch only when the tab's radio is not yet checked; tapping the current tab
     * again just re-checks it. Example: on start, plan is selected with mCurrentTabId at -1, so
     * nothing is hidden; tapping me then unchecks the plan radio, hides its fragment, and creates
     * and adds a MeFragment under its tag.
     */
    private void setChecked( final int currentTabId ) {
        if ( !mTabIdToRadio.get(currentTabId).isChecked() ) {
            setTitle(mTabIdToTitle.get(currentTabId));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if ( mCurrentTabId != -1 ) {
                mTabIdToRadio.get(mCurrentTabId).setChecked(false);
                transaction.hide(getFragment(mCurrentTabId));
            }
            mCurrentTabId = currentTabId;
            // This check must come before getFragment, which inserts into the map. A tab not yet
            // in the map is added to the container; one already there is shown again.
            if ( !mTabIdToFragment.containsKey(currentTabId) )
                transaction.add(R.id.frag_container, getFragment(currentTabId), String.valueOf(currentTabId));
            else transaction.show(getFragment(mCurrentTabId));
            transaction.commit();
            // On the plan tab, the title text set above is then replaced by the chosen date, and
            // the title buttons get listeners bound to this tab's DefaultFragment.
            if ( currentTabId == R.id.home_bottom_bar_plan ) {
                mTitleLeftView.setVisibility(View.VISIBLE);
                mTitleLeft1View.setVisibility(View.VISIBLE);
                mTitleLeftView.setImageResource(R.mipmap.device_refresh);
                mTitleRightView.setVisibility(View.VISIBLE);
                mTitleRightView.setImageResource(R.mipmap.data_list);
                mHomeTitleIconView.setVisibility(View.VISIBLE);
                final DefaultFragment defaultFragment = (DefaultFragment) getFragment(currentTabId);
                // Each entry to the plan tab resets the Bluetooth icon to off until the fragment
                // reports its state through onFragmentInteraction.
                mTitleLeft1View.setImageResource(R.mipmap.bluetooth_off);
                mTitleRightView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick( View v ) {
                        defaultFragment.showGlucoseList();
                    }
                });
                mTitleLeftView.setVisibility(View.GONE);
                mTitleLeftView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick( View v ) {
                        defaultFragment.synWithServer();
                    }
                });
                mTitleLeft1View.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick( View v ) {
                        defaultFragment.synWithDevice();
                    }
                });

                setTimeForDefaultFragment(AppConfigUtil.getChosenDate().getTimeInMillis());
                // Tapping the date title opens a date picker preset to the stored chosen date.
                mHomeTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick( View v ) {
                        new DatePickerDialog(HomeActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
                                Calendar zoneTime = Calendar.getInstance();
                                // Calendar months are zero-based, as the picker passes them:
                                // choosing 5 March gives set(year, 2, 5, 0, 0, 0), midnight of
                                // that day, though milliseconds keep the value from getInstance.
                                // The date is then passed to the fragment, stored, and shown in
                                // the title.
                                zoneTime.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                defaultFragment.chooseDate(zoneTime);
                                AppConfigUtil.setChosenDate(zoneTime);
                                setTimeForDefaultFragment(AppConfigUtil.getChosenDate().getTimeInMillis());
                            }
                        }, AppConfigUtil.getChosenDate().get(Calendar.YEAR),AppConfigUtil.getChosenDate().get(Calendar.MONTH),AppConfigUtil.getChosenDate().get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

            } else {
                // Other tabs hide all title buttons and remove the title's click handler.
                mTitleLeftView.setVisibility(View.GONE);
                mTitleLeft1View.setVisibility(View.GONE);
                mTitleRightView.setVisibility(View.GONE);
                mHomeTitleIconView.setVisibility(View.GONE);
                mHomeTitleView.setOnClickListener(null);
            }
        }
        // Runs in both branches, so the tapped radio always ends up checked.
        mTabIdToRadio.get(currentTabId).setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Logs, as JSON, the value a child screen returned under InputActivity's value key.
        AppConfigUtil.log_d("_wy","HomeActivity.onActivityResult()" +  AppConfigUtil.getGson().toJson(data.getExtras().get(InputActivity.VALUE_TAG)));
    }

    public void setTimeForDefaultFragment( long time ) {
        // Only writes the title text; the fragment itself is updated separately through
        // chooseDate.
        mHomeTitleView.setText(DateTimeUtil.getyyyyMMdd(time));
    }

    /**
     * Creates and caches the fragment for a tab, so later calls return the same instance: the plan
     * tab gets a DefaultFragment and the me tab a MeFragment.
     */
    @Override public Fragment getFragment( int tabId ) {
        if ( !mTabIdToFragment.containsKey(tabId) ) {
            Fragment fragment=null;
            switch ( tabId ) {
                case R.id.home_bottom_bar_plan:
                    fragment = new DefaultFragment();
                    break;
                case R.id.home_bottom_bar_me:
                    fragment = new MeFragment();
                    break;
            }
            mTabIdToFragment.put(tabId, fragment);
        }
        return mTabIdToFragment.get(tabId);
    }

    @Override public void setTitle( String title ) {
        AppConfigUtil.log_d("wy", mHomeTitleView + " " + title);
        mHomeTitleView.setText(title);
    }

    /**
     * Plan and me switch tabs; the add tab is never selected and only opens the add sheet.
     */
    @Override public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.home_bottom_bar_me:
            case R.id.home_bottom_bar_plan:
                setChecked(view.getId());
                break;
            case R.id.home_bottom_bar_add:
                showAdd();
                break;

        }
    }

    /**
     * Builds a bottom-sheet dialog listing record types; each choice opens its screen and then
     * closes the sheet.
     */
    private void showAdd() {
        final HomeActivity activity = this;
        final Dialog dialog = new AlertDialog.Builder(this)
                .setView(View.inflate(this, R.layout.dialog_add, null))
                .setCancelable(true).create();
        // Window features must be requested before the dialog's content is installed, which
        // happens when it is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.background_white)));
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.PopupAnimation);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // A full width, together with bottom gravity and zero decor padding, turns the dialog into
        // a sheet spanning the bottom of the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        // The lookups follow show() because the dialog builds its content view then; before that
        // they would return null.
        View            cancel             = dialog.findViewById(R.id.cancel);
        View            addGlucose         = dialog.findViewById(R.id.add_glucose);
        View            addMeal            = dialog.findViewById(R.id.add_meal);
        View            addSport           = dialog.findViewById(R.id.add_sport);
        View            addMedicine        = dialog.findViewById(R.id.add_medicine);
        View            addInsulin         = dialog.findViewById(R.id.add_insulin);
        View            voiceInput         = dialog.findViewById(R.id.voice_input);
        View            addBloodPressure   = dialog.findViewById(R.id.add_blood_pressure);
        View            addExamine         = dialog.findViewById(R.id.add_examine);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override public void onClick( View v ) {
                switch ( v.getId() ) {
                    case R.id.cancel:
                        dialog.dismiss();
                        break;
                    case R.id.add_glucose:
                        startActivity(new Intent(activity, GlucoseActivity.class));
                        dialog.dismiss();
                        break;
                    case R.id.add_meal:
                        startActivity(new Intent(activity, MealActivity.class));
                        dialog.dismiss();
                        break;
                    case R.id.add_sport:
                        startActivity(new Intent(activity, SportActivity.class));
                        dialog.dismiss();
                        break;
                    case R.id.add_medicine:
                        // Medicine and insulin share MedicineActivity; the TYPE extra chooses
                        // which kind of record it records.
                        startActivity(new Intent(activity, MedicineActivity.class).putExtra("TYPE", MedicineActivity.TYPE_RECORD_MEDICINE));
                        dialog.dismiss();
                        break;
                    case R.id.add_blood_pressure:
                        startActivity(new Intent(activity, BloodPressureActivity.class));
                        dialog.dismiss();
                        break;
                    case R.id.add_insulin:
                        startActivity(new Intent(activity, MedicineActivity.class).putExtra("TYPE", MedicineActivity.TYPE_RECORD_INSULIN));
                        dialog.dismiss();
                        break;
                    case R.id.add_examine:
                        startActivity(new Intent(activity, ExamineActivity.class));
                        dialog.dismiss();
                        break;
                    case R.id.voice_input:
                        Toast.makeText(activity, "进入语音输入", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        break;
                }
            }
        };
        cancel.setOnClickListener(onClickListener);
        addGlucose.setOnClickListener(onClickListener);
        addMeal.setOnClickListener(onClickListener);
        addSport.setOnClickListener(onClickListener);
        addMedicine.setOnClickListener(onClickListener);
        addInsulin.setOnClickListener(onClickListener);
        voiceInput.setOnClickListener(onClickListener);
        addBloodPressure.setOnClickListener(onClickListener);
        addExamine.setOnClickListener(onClickListener);
    }
}
