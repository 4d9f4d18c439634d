/*
 * Shows one row per LibreRecord with its id, start time and latest data time, and wires two
 * actions per row. A tap on the row starts WebviewLandscopeActivity with the record id. A tap on
 * the download view asks for an e-mail address through UiHelper's input dialog and passes it to
 * downloadReport; that view is shown only when the record has a start time. downloadReport sends
 * an asynchronous request through ZionHttpClient and reports the outcome with a toast. The adapter
 * only reads the list it is given, and the context serves both for inflating rows and for starting
 * activities and showing toasts.
 */
package elvarix.com.ysfcgms.ui.activities.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.entities.libre.LibreRecord;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.activities.WebviewLandscopeActivity;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

/**
 * Rows of the bought OGM services. A row opens its AGP report page; a row with a start time also
 * offers to send the report to an e-mail address.
 */
public class OgmListAdapter extends RecyclerView.Adapter<OgmListAdapter.OgmViewHolder> {
  private Context mContext;
  /**
   * May be null when the server answered with an empty body; then the list shows no rows.
   */
  private List<LibreRecord> mRecords;

  public OgmListAdapter( Context context, List<LibreRecord> records ) {
    mContext = context;
    mRecords = records;
  }

  @Override
  public OgmViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
    // Inflating against parent with attachToRoot false gives the row the parent's layout params
    // while leaving the attaching to RecyclerView.
    return new OgmViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ogm, parent, false));
  }

  @Override
  public void onBindViewHolder( OgmViewHolder holder, int position ) {
    // The record is final so the click listeners below can capture it; each bind replaces them, so
    // a reused holder acts on the record it now shows.
    final LibreRecord record = mRecords.get(position);
    holder.mRecordIdView.setText("服务编号: " + record.getRecordId());
    // A missing time shows a placeholder instead of being formatted, since calling getTime on null
    // would throw.
    holder.mStartTimeView.setText("开始时间: " + (record.getStartTime() == null ? "-" : DateTimeUtil.getyyyyMMddHHmmss(record.getStartTime().getTime())));
    holder.mLatestDataTimeView.setText("数据截止: " + (record.getLatestDataTime() == null ? "暂无数据" : DateTimeUtil.getyyyyMMddHHmmss(record.getLatestDataTime().getTime())));
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        Intent intent = new Intent(mContext, WebviewLandscopeActivity.class);
        intent.putExtra(WebviewLandscopeActivity.OGM_ID, record.getRecordId());
        mContext.startActivity(intent);
      }
    });
    // Both branches set visibility and the listener because holders are recycled: a row without a
    // start time must not keep the visible button or listener of a record bound into the same
    // holder before.
    if (record.getStartTime() != null) {
      holder.mDownloadView.setVisibility(View.VISIBLE);
      holder.mDownloadView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
          UiHelper.showInputDialog(mContext, "请输入接收报告的邮箱", UiHelper.EMAIL, "", new UiHelper.DialogCallback() {
            @Override
            public void onDialogDone( Object[] result ) {
              // result[0] is the dialog's text; blank or whitespace-only input shows a hint and
              // sends nothing.
              if (TextUtils.isEmpty(result[0].toString().trim())) {
                Toast.makeText(mContext, "请输入邮箱", Toast.LENGTH_SHORT).show();
                return;
              }
              downloadReport(record, result[0].toString().trim());
            }
          }, null, null, null);
        }
      });
    } else {
      holder.mDownloadView.setVisibility(View.GONE);
      holder.mDownloadView.setOnClickListener(null);
    }
  }

  @Override
  public int getItemCount() {
    return mRecords == null ? 0 : mRecords.size();
  }

  /**
   * The server mails the report from the start time to the latest data (now when there is none
   * yet, as GetLibreDataActivity shows it). A refused request (an old token, for one) still has
   * the HTTP status 200, so only success in the answer body means the report was sent.
   */
  private void downloadReport( LibreRecord record, String email ) {
    // With no data yet the range ends at the current time, so a record started this morning with
    // no readings asks for the report up to now.
    Date endTime = record.getLatestDataTime();
    if (endTime == null) {
      endTime = new Date();
    }
    // Each request carries a fresh UUID plus the stored user id, token and app version from
    // AppConfigUtil; both times use the same formatter as the row display. The start time is
    // non-null here because the download button only appears for records that have one.
    new ZionHttpClient().uploadLibre().downloadReport(AppConfigUtil.getUSERPROFILE().getUser_id(),
            UUID.randomUUID().toString(),
            AppConfigUtil.getUSERPROFILE().getToken(),
            AppConfigUtil.getVersion(),
            "android",
            record.getRecordId(),
            DateTimeUtil.getyyyyMMddHHmmss(record.getStartTime().getTime()),
            DateTimeUtil.getyyyyMMddHHmmss(endTime.getTime()),
            email).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse( Call<ResponseBody> call, Response<ResponseBody> response ) {
        AppConfigUtil.log_d("wy", "downReport " + response.code());
        boolean sent = false;
        // A non-2xx status, an unreadable body, or JSON without a true "success" field all leave
        // sent false and give the failure toast.
        if (response.isSuccessful()) {
          try {
            sent = new JSONObject(response.body().string()).optBoolean("success");
          } catch ( IOException e ) {
            e.printStackTrace();
          } catch ( JSONException e ) {
            e.printStackTrace();
          }
        }
        if (sent) {
          Toast.makeText(mContext, "报告已发送到邮箱", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(mContext, "报告发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure( Call<ResponseBody> call, Throwable t ) {
        // This path covers requests that got no HTTP answer at all, so its message differs from
        // the refused case above.
        Toast.makeText(mContext, "因网络原因发送失败，请检查网络", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Holds the row's four text views, looked up once per inflated row so that binding does not
   * search the layout again.
   */
  static class OgmViewHolder extends RecyclerView.ViewHolder {
    TextView mRecordIdView;
    TextView mStartTimeView;
    TextView mLatestDataTimeView;
    TextView mDownloadView;

    OgmViewHolder( View itemView ) {
      super(itemView);
      mRecordIdView = itemView.findViewById(R.id.ogm_record_id);
      mStartTimeView = itemView.findViewById(R.id.ogm_start_time);
      mLatestDataTimeView = itemView.findViewById(R.id.ogm_latest_data_time);
      mDownloadView = itemView.findViewById(R.id.ogm_download_report);
    }
  }
}
