/*
 * Shows and edits four glucose goal thresholds for the current user, each a Goal kept in mGoals
 * under its item id. When the view is created, the fragment asks the server for the user's goals
 * and saves any returned ones to the local database. Whether or not that request succeeds, it then
 * reloads the user's goals from the database into mGoals and calls the presenter's start. Tapping
 * one of the four areas opens a one-decimal input dialog whose minimum and maximum come from the
 * neighbouring goals, so the bounds keep the order hypoglycemia, fasting, GLU2, GLU1 from lowest
 * to highest. A confirmed value is shown, flagged as not uploaded and saved locally, and then
 * Goal.upload is called.
 */
package elvarix.com.ysfcgms.ui.activities.glucoseCriteria;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.Goal;
import elvarix.com.ysfcgms.entities.httpEntities.GoalListEntity;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

/**
 * 血糖达标设置
 */
public class GlucoseCriteriaFragment extends Fragment implements GlucoseCriteriaContract.view
{

    public GlucoseCriteriaFragment()
    {
    }

    /**
     * The presenter is not set here; it must arrive through setPresenter before onResume or
     * prepareData calls mPresenter.start.
     */
    public static GlucoseCriteriaFragment newInstance()
    {
        return new GlucoseCriteriaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    /**
     * ButterKnife.bind in onCreateView injects these views, so they are null until then; each
     * shows one goal's top value.
     */
    @BindView(R.id.hypoglycemia)
    TextView mHypoglycemiaView;
    @BindView(R.id.fasting)
    TextView mFastingView;
    @BindView(R.id.glu1)
    TextView mGlu1View;
    @BindView(R.id.glu2)
    TextView mGlu2View;

    /**
     * Set only through setPresenter; prepareData and onResume both call start on it.
     */
    GlucoseCriteriaContract.presenter mPresenter;
    /**
     * The current user's goals, keyed by item id. prepareData fills it from the database and
     * goalOf adds to it, and every show and set method below reads it.
     */
    private Map<String, Goal> mGoals = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_glucose_criteria, container, false);
        // Binding must come before the listeners are attached, because the four area fields are
        // injected here.
        ButterKnife.bind(this, view);


        mHypoglycemiaArea.setOnClickListener(mOnClickListener);
        mFastingArea.setOnClickListener(mOnClickListener);
        mGlu1Area.setOnClickListener(mOnClickListener);
        mGlu2Area.setOnClickListener(mOnClickListener);

        // The request runs asynchronously, so onCreateView returns before any goal is loaded, and
        // the views are filled only once prepareData has run.
        pullGoal();


        return view;
    }

    private void pullGoal()
    {
        // Request parameters are the user id and token from the stored profile, a fresh random
        // UUID as pid for each call, a fixed device name and the app version.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AppConfigUtil.getUSERPROFILE().getUser_id());
        map.put("token", AppConfigUtil.getUSERPROFILE().getToken());
        map.put("pid", UUID.randomUUID().toString());
        map.put("device", "android");
        map.put("version", AppConfigUtil.getVersion());

        AppConfigUtil.log_d("wy", "上传 fragment goal request：" + AppConfigUtil.getGson().toJson(map));


        Call<GoalListEntity> call = new ZionHttpClient().getGoalService().queryGoal(map);

        // Retrofit on Android delivers these callbacks on the main thread, so prepareData and the
        // view updates it triggers run on the UI thread.
        call.enqueue(new Callback<GoalListEntity>()
        {
            @Override
            public void onResponse(Call<GoalListEntity> call, Response<GoalListEntity> response)
            {
                // Goals are stored only when the HTTP status is successful and the body also
                // reports success; any other reply saves nothing.
                if (response.isSuccessful() && response.body().getSuccess())
                {
                    AppConfigUtil.log_d("wy", "fragment return: " + AppConfigUtil.getGson().toJson(response.body()));

                    for (Goal g : response.body().getContent())
                    {
                        g.setTduid(g.getTduid());
                        // Each returned goal is written to the local database, which prepareData
                        // reads next.
                        g.saveToDb();
                    }

                }

                // This runs on both the success and failure paths, so without a server reply the
                // screen falls back to the goals already stored locally.
                prepareData();
            }

            @Override
            public void onFailure(Call<GoalListEntity> call, Throwable t)
            {
                prepareData();
            }
        });
    }

    /**
     * Loads every stored goal whose userId column equals the current user id and puts it in mGoals
     * by item id. An entry with the same id is replaced, while other entries are kept. If two rows
     * share an item id, the later one in the result list wins.
     */
    private void prepareData()
    {

        try
        {
            List<Goal> results = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getGoalStringDao()
                    .queryForEq("userId", AppConfigUtil.getUSERPROFILE().getUser_id());


            for (Goal goal : results)
            {
                mGoals.put(goal.getItemId(), goal);
            }


            // Start is called only after mGoals is filled, so anything it reads from this view
            // sees the loaded goals.
            mPresenter.start();
        } catch (SQLException e)
        {
            // A database error is only printed, start is skipped, and mGoals keeps its earlier
            // contents.
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Start also runs on every resume, possibly before the server reply arrives; the show
        // methods skip any item not yet in mGoals.
        mPresenter.start();

    }

    /**
     * The loaded goal of the item, or a new goal of the current user for it when none was loaded.
     */
    private Goal goalOf(String itemId)
    {
        if (mGoals.get(itemId) == null)
        {
            Goal goal = new Goal();
            goal.setUserId(AppConfigUtil.getUSERPROFILE().getUser_id());
            goal.setItemId(itemId);
            // The new goal goes into mGoals at once, so later reads see it, but it reaches the
            // database only when the caller calls saveToDb.
            mGoals.put(itemId, goal);
        }
        return mGoals.get(itemId);
    }

    @Override
    public void setPresenter(GlucoseCriteriaContract.presenter presenter)
    {
        mPresenter = presenter;
    }


    @Override
    public void showHypoglycemiaCriteria()
    {
        // An item shows only if it has a goal; a top value such as 5.56 appears as 5.6 because of
        // the %.1f format.
        if (mGoals.containsKey("e9a6f20a-f533-336a-ac52-94747b7d21e5"))
            mHypoglycemiaView.setText(String.format("%.1f", mGoals.get("e9a6f20a-f533-336a-ac52-94747b7d21e5").getTopValue()));
    }

    @Override
    public void showFastingCriteria()
    {
        if (mGoals.containsKey("120b6245-f9db-46c5-bc11-976f8aaa9628"))
            mFastingView.setText(String.format("%.1f", mGoals.get("120b6245-f9db-46c5-bc11-976f8aaa9628").getTopValue()));
    }

    @Override
    public void showGLU1Criteria()
    {
        if (mGoals.containsKey("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc"))
            mGlu1View.setText(String.format("%.1f", mGoals.get("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc").getTopValue()));
    }

    @Override
    public void showGLU2Criteria()
    {
        if (mGoals.containsKey("59afa7ef-7dbb-412a-8f20-122c2b50746c"))
            mGlu2View.setText(String.format("%.1f", mGoals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c").getTopValue()));
    }


    @Override
    public void setHypoglycemiaCriteria()
    {
        // The dialog is prefilled with the current value at one decimal, or with empty text when
        // the item has no goal.
        String top = "";
        if (mGoals.get("e9a6f20a-f533-336a-ac52-94747b7d21e5") != null)
            top = String.format("%.1f", mGoals.get("e9a6f20a-f533-336a-ac52-94747b7d21e5").getTopValue());

        // The maximum is the fasting goal's value, and the minimum is fixed at 0.0. For example, a
        // fasting goal of 6.1 allows 0.0 to 6.1, and with no fasting goal the top side is
        // unbounded.
        Double ceiling = null;
        if (mGoals.get("120b6245-f9db-46c5-bc11-976f8aaa9628") != null)
            ceiling = mGoals.get("120b6245-f9db-46c5-bc11-976f8aaa9628").getTopValue().doubleValue();

        // The decimal input type, one decimal place and the prefilled text go to the dialog helper.
        // The last two arguments are the allowed minimum and maximum, and a null means that side
        // is unbounded.
        UiHelper.showInputDialog(
                getContext()
                , "请输入低血糖阈值"
                , UiHelper.INTYPE_DECIMAL
                , top
                , new UiHelper.DialogCallback()
                {
                    @Override
                    public void onDialogDone(Object[] objs)
                    {

                        // The first callback element holds the entered text.
                        String value = objs[0].toString();
                        // Empty text is no value, and the goal stays as it was.
                        if (TextUtils.isEmpty(value)) return;

                        // The view shows the text exactly as entered, so an entry of 4 displays as
                        // 4 until the next show call formats it as 4.0.
                        mHypoglycemiaView.setText(value);

                        // When no goal for this key was loaded into mGoals, goalOf adds a new one
                        // for the current user.
                        goalOf("e9a6f20a-f533-336a-ac52-94747b7d21e5").setTopValue(Float.parseFloat(value));
                        // The goal is saved with its uploaded flag cleared, and then Goal.upload
                        // is called with no argument, so Goal decides which stored goals it sends.
                        mGoals.get("e9a6f20a-f533-336a-ac52-94747b7d21e5").setUploaded(false);
                        mGoals.get("e9a6f20a-f533-336a-ac52-94747b7d21e5").saveToDb();
                        Goal.upload();
                    }
                }
                , 1
                , 0.0
                , ceiling
        );
    }

    @Override
    public void setFastingCriteria()
    {
        String top = "";
        if (mGoals.get("120b6245-f9db-46c5-bc11-976f8aaa9628") != null)
            top = String.format("%.1f", mGoals.get("120b6245-f9db-46c5-bc11-976f8aaa9628").getTopValue());

        // The range runs from the hypoglycemia goal up to the GLU2 goal, and a side is unbounded
        // when that goal is missing. For example, 3.9 and 7.8 allow 3.9 to 7.8.
        Double floor = null;
        Double ceiling = null;
        if (mGoals.get("e9a6f20a-f533-336a-ac52-94747b7d21e5") != null)
            floor = mGoals.get("e9a6f20a-f533-336a-ac52-94747b7d21e5").getTopValue().doubleValue();
        if (mGoals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c") != null)
            ceiling = mGoals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c").getTopValue().doubleValue();

        UiHelper.showInputDialog(
                getContext()
                , "请输入空腹血糖阈值"
                , UiHelper.INTYPE_DECIMAL
                , top
                , new UiHelper.DialogCallback()
                {
                    @Override
                    public void onDialogDone(Object[] objs)
                    {
                        String value = objs[0].toString();
                        if (TextUtils.isEmpty(value)) return;

                        mFastingView.setText(value);

                        // This is the same update and save sequence as the hypoglycemia dialog,
                        // applied to the fasting item.
                        goalOf("120b6245-f9db-46c5-bc11-976f8aaa9628").setTopValue(Float.parseFloat(value));
                        mGoals.get("120b6245-f9db-46c5-bc11-976f8aaa9628").setUploaded(false);
                        mGoals.get("120b6245-f9db-46c5-bc11-976f8aaa9628").saveToDb();
                        Goal.upload();
                    }
                }
                , 1
                , floor
                , ceiling
        );
    }

    @Override
    public void setGLU1Criteria()
    {
        String top = "";
        if (mGoals.get("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc") != null)
            top = String.format("%.1f", mGoals.get("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc").getTopValue());


        // Only a minimum is set, taken from the GLU2 goal, and the maximum passed is always null,
        // so GLU1 is the top of the chain.
        Double floor = null;
        if (mGoals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c") != null)
            floor = mGoals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c").getTopValue().doubleValue();


        UiHelper.showInputDialog(
                getContext()
                , "请输入任意时刻血糖阈值"
                , UiHelper.INTYPE_DECIMAL
                , top
                , new UiHelper.DialogCallback()
                {
                    @Override
                    public void onDialogDone(Object[] objs)
                    {
                        String value = objs[0].toString();
                        if (TextUtils.isEmpty(value)) return;

                        mGlu1View.setText(value);

                        goalOf("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc").setTopValue(Float.parseFloat(value));
                        mGoals.get("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc").setUploaded(false);
                        mGoals.get("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc").saveToDb();
                        Goal.upload();
                    }
                }
                , 1
                , floor
                , null
        );
    }

    @Override
    public void setGLU2Criteria()
    {
        String top = "";
        if (mGoals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c") != null)
            top = String.format("%.1f", mGoals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c").getTopValue());


        // The bounds are the fasting goal below and the GLU1 goal above. For example, 6.1 and 11.1
        // allow 6.1 to 11.1.
        Double floor = null;
        Double ceiling = null;
        if (mGoals.get("120b6245-f9db-46c5-bc11-976f8aaa9628") != null)
            floor = mGoals.get("120b6245-f9db-46c5-bc11-976f8aaa9628").getTopValue().doubleValue();
        if (mGoals.get("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc") != null)
            ceiling = mGoals.get("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc").getTopValue().doubleValue();

        UiHelper.showInputDialog(
                getContext()
                , "请输入餐后2小时血糖阈值"
                , UiHelper.INTYPE_DECIMAL
                , top
                , new UiHelper.DialogCallback()
                {
                    @Override
                    public void onDialogDone(Object[] objs)
                    {
                        String value = objs[0].toString();
                        if (TextUtils.isEmpty(value)) return;

                        mGlu2View.setText(value);

                        // goalOf is needed here as in the other dialogs, because an item that has
                        // never been set has no goal in mGoals yet.
                        goalOf("59afa7ef-7dbb-412a-8f20-122c2b50746c").setTopValue(Float.parseFloat(value));
                        mGoals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c").setUploaded(false);
                        mGoals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c").saveToDb();
                        Goal.upload();
                    }
                }
                , 1
                , floor
                , ceiling
        );
    }


    /**
     * These are tappable rows around the four text views; they are bound in onCreateView and wired
     * to mOnClickListener there.
     */
    @BindView(R.id.hypoglycemia_area)
    View mHypoglycemiaArea;
    @BindView(R.id.fasting_area)
    View mFastingArea;
    @BindView(R.id.glu1_area)
    View mGlu1Area;
    @BindView(R.id.glu2_area)
    View mGlu2Area;


    /**
     * A single listener serves all four areas and dispatches on the view id to the matching set
     * method.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.hypoglycemia_area:
                    setHypoglycemiaCriteria();
                    break;
                case R.id.fasting_area:
                    setFastingCriteria();
                    break;
                case R.id.glu1_area:
                    setGLU1Criteria();
                    break;
                case R.id.glu2_area:
                    setGLU2Criteria();
                    break;
                // Any id other than the four areas is ignored.
                default:
                    break;
            }

        }
    };


}
