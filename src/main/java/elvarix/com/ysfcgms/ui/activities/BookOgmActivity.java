/*
 * Lets the user order a CGMS service by choosing a start time and a type and entering a code. The
 * pickers write their results into TextViews and mCgmsType. attempToBook validates those views and
 * the code field before sending one asynchronous bookOgm request through ZionHttpClient. Retrofit
 * delivers the result on the main thread, where a toast reports success, a server error message,
 * an HTTP failure or a network failure. Only success closes the screen.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.DictItem;
import elvarix.com.ysfcgms.entities.libre.LibreRecord;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

public class BookOgmActivity extends ZionActivity {
    @BindView(R.id.title_left)
    View mTitleLeftView;

    @BindView(R.id.home_title)
    TextView mTitleContentView;

    @BindView(R.id.start_time)
    TextView mStartTimeView;

    @BindView(R.id.cgms_type)
    TextView mCgmsTypeView;

    @BindView(R.id.code)
    EditText mCodeView;

    @BindView(R.id.book)
    Button mBookView;

    /**
     * Set by the type dialog and sent as the type argument; it stays null until a type is picked,
     * but attempToBook checks the type label rather than this field.
     */
    private String mCgmsType;
    /**
     * Formats the picked start time as year-month-day plus 24-hour time with seconds; that text is
     * sent unchanged as the start time.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_ogm);
        ButterKnife.bind(this);

        initView();
    }

    private void initView(){
        mTitleContentView.setVisibility(View.VISIBLE);
        mTitleContentView.setText("购买服务");
        mTitleLeftView.setVisibility(View.VISIBLE);

        mStartTimeView.setOnClickListener(mOnClickListener);
        mCgmsTypeView.setOnClickListener(mOnClickListener);
        mBookView.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cgms_type:
                    chooseCgmsType();
                    break;
                case R.id.start_time:
                    chooseTime();
                    break;
                case R.id.book:
                    attempToBook();
                    break;
            }
        }
    };

    private void chooseTime() {
        // The picker opens at the current time and accepts any time, past or future; args[0] holds
        // the chosen time in milliseconds as text.
        UiHelper.showDateTimePickerLikeIos(this, mStartTimeView, new Date().getTime(), new UiHelper.DialogCallback() {
            @Override
            public void onDialogDone(Object[] args) {
                Calendar cd= Calendar.getInstance();
                cd.setTimeInMillis(Long.parseLong(args[0].toString()));
                mStartTimeView.setText( sdf.format(cd.getTime()));
            }
        });
    }

    private void chooseCgmsType(){
        // Builds three fixed DictItem choices, each with a null first value and a number 0, 1 or
        // 2.
        List<DictItem> items=new LinkedList<>();
        items.add(new DictItem(null,"Libre CGMS","雅培",0));
        items.add(new DictItem(null,"Dexcom CGMS","德康",1));
        items.add(new DictItem(null,"Medtronic CGMS","美敦力",2));

        UiHelper.showSelectListDialog(this, "请选择动态血糖类型", items, -1, new UiHelper.DialogCallback() {
            @Override
            public void onDialogDone(Object[] args) {
                // The dialog's second callback argument is shown in the label and the first is
                // stored as mCgmsType.
                mCgmsTypeView.setText(args[1].toString());
                mCgmsType=args[0].toString();
                AppConfigUtil.log_d("wy",mCgmsType);
            }
        });
    }

    private void attempToBook(){
        // Checks run in order and only the first failure is marked: a code that is empty or only
        // spaces, then an empty start time, then an empty type label. For example, a code of three
        // spaces sets the error on the code field and nothing is sent.
        if (TextUtils.isEmpty(mCodeView.getText())||TextUtils.isEmpty(mCodeView.getText().toString().trim())) {
            mCodeView.setError("请输入有效验证码");
        }else if (TextUtils.isEmpty(mStartTimeView.getText())){
            mStartTimeView.setError("请选择时间");
        }else if (TextUtils.isEmpty(mCgmsTypeView.getText())) {
            mCgmsTypeView.setError("请选择动态血糖类型");
        }else{
            // The code is trimmed before sending, so " 1234 " goes out as "1234".
            String code=mCodeView.getText().toString().trim();

            // Two separate random UUIDs are created for this request, and the start time is sent
            // as the label's text.
            new ZionHttpClient().uploadLibre().bookOgm(AppConfigUtil.getUSERPROFILE().getUser_id(),
                    UUID.randomUUID().toString(),
                    AppConfigUtil.getUSERPROFILE().getToken(),
                    AppConfigUtil.getVersion(),
                    "android",
                    code,
                    mStartTimeView.getText().toString(),
                    1,
                    mCgmsType,
                    UUID.randomUUID().toString()).enqueue(new retrofit2.Callback<LibreRecord>() {
                @Override
                public void onResponse(Call<LibreRecord> call, Response<LibreRecord> response) {
                    // A successful HTTP reply can still carry an error field; only a body whose
                    // error is null counts as success and closes the screen.
                    if (response.isSuccessful()){
                        if (response.body().error==null){
                            Toast.makeText(BookOgmActivity.this,"购买服务成功",Toast.LENGTH_LONG).show();
                            cancel();
                        }else{
                            Toast.makeText(BookOgmActivity.this,"购买失败："+response.body().error,Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // For an unsuccessful HTTP reply, the error body is read and logged before
                        // the generic toast; a failure to read it is only printed.
                        try {
                            AppConfigUtil.log_d("wy",response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(BookOgmActivity.this,"购买失败，请稍后重试",Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<LibreRecord> call, Throwable t) {
                    Toast.makeText(BookOgmActivity.this,"因网络原因购买失败，请检查网络",Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Closes without asking; both the back key and a successful booking end here.
     */
    private void cancel(){
        finish();
    }

}
