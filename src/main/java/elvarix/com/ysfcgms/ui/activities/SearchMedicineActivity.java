/*
 * Lets the user pick a medicine by name and returns it to the caller as JSON. Each search clears
 * the list and sends two requests in parallel: the user's personal medicines, filtered here by
 * name, and a server query by name. Both replies merge into mMedicines through addMedicines, and
 * the adapter reads that list directly. A tapped row is returned at once. The footer row instead
 * opens DefineMedicineActivity, and its result is passed on.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.Medicine;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineListExchangeEntity;
import elvarix.com.ysfcgms.service.MedicineService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

/**
 * Searches the user's own and the server's medicines by name, starting with the KEY extra. The
 * chosen one, or one defined in DefineMedicineActivity, goes back as JSON under
 * RESULT_TO_MEDICINEACTIVITY.
 */
public class SearchMedicineActivity extends ZionActivity {
  /**
   * Request code that lets onActivityResult tell the define screen's result from any other.
   */
  private static final int DEFINE_MEDICINE = 1235;

  @BindView(R.id.cancel) View mCancelView;
  @BindView(R.id.search_key) EditText mSearchKeyView;
  @BindView(R.id.search_key_clear) View mSearchKeyClearView;
  @BindView(R.id.medicine_list) ListView mMedicineListView;

  private MedicineService mMedicineService = new ZionHttpClient().getMedicineService();
  /**
   * Shared by the adapter, the row click handler and addMedicines. Retrofit delivers enqueue
   * callbacks on the Android main thread, so these edits do not race with list drawing.
   */
  private List<Medicine> mMedicines = new LinkedList<>();

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_medicine);
    ButterKnife.bind(this);
    initWidgets();
    // Without the extra, key is null: the field shows nothing and the search runs with "". Every
    // name contains "", so all personal medicines with a name are listed.
    String key = getIntent().getStringExtra("KEY");
    mSearchKeyView.setText(key);
    search(key == null ? "" : key);
  }

  private void initWidgets() {
    mCancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        finish();
      }
    });
    mSearchKeyClearView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        mSearchKeyView.setText("");
      }
    });
    mSearchKeyView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
      }

      @Override
      public void onTextChanged( CharSequence s, int start, int before, int count ) {
      }

      @Override
      public void afterTextChanged( Editable s ) {
        // INVISIBLE rather than GONE keeps the clear button's space, so the field does not shift
        // while typing.
        mSearchKeyClearView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
      }
    });
    mSearchKeyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
        // Only the keyboard's search action starts a search. Returning true consumes every editor
        // action, including the ones ignored here.
        if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
          search(mSearchKeyView.getText().toString().trim());
        }
        return true;
      }
    });

    // The last row leads to defining a medicine under the typed name.
    View defineView = getLayoutInflater().inflate(R.layout.item_search_medicine, mMedicineListView, false);
    ((TextView) defineView.findViewById(R.id.medicine_name)).setText("找不到？自定义药物");
    // Added before setAdapter, which older platform versions require for footers. The footer sits
    // at position mMedicines.size(), after every adapter row.
    mMedicineListView.addFooterView(defineView);
    mMedicineListView.setAdapter(mAdapter);
    mMedicineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        // With 3 medicines, positions 0 to 2 are medicines and position 3 is the footer that opens
        // the define screen.
        if ( position < mMedicines.size() ) {
          finishWithMedicineJson(AppConfigUtil.getGson().toJson(mMedicines.get(position)));
        } else {
          Intent intent = new Intent(SearchMedicineActivity.this, DefineMedicineActivity.class);
          // The trimmed text typed so far becomes the name to define.
          intent.putExtra(DefineMedicineActivity.MEDICINE_NAME, mSearchKeyView.getText().toString().trim());
          startActivityForResult(intent, DEFINE_MEDICINE);
        }
      }
    });
  }

  /**
   * Lists the user's own medicines whose name holds the key, then the server's matches.
   */
  private void search( final String key ) {
    // Emptying the list first removes the previous results before either reply arrives.
    mMedicines.clear();
    mAdapter.notifyDataSetChanged();
    AppConfigUtil.log_d("wy", "搜索药物 key = " + key);

    // Each request carries a fresh random UUID and the current user's token.
    HttpExchangeEntityBase personalUp = new HttpExchangeEntityBase(UUID.randomUUID().toString(), 0,
            AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken());
    mMedicineService.getPersonalMedicine(personalUp).enqueue(new Callback<MedicineListExchangeEntity>() {
      @Override
      public void onResponse( Call<MedicineListExchangeEntity> call, Response<MedicineListExchangeEntity> response ) {
        // The body is read only after isSuccessful, so its success flag decides whether the
        // content is used.
        if ( response.isSuccessful() && response.body().getSuccess() ) {
          List<Medicine> own = new LinkedList<>();
          for ( Medicine m : response.body().getContent() ) {
            // The match is case-sensitive substring containment, and medicines with no name are
            // skipped.
            if ( m.getMedicant_name() != null && m.getMedicant_name().contains(key) ) {
              own.add(m);
            }
          }
          // Inserting at 0 puts personal medicines first even when the server's reply was listed
          // earlier.
          addMedicines(0, own);
        } else {
          // For an error HTTP status no body is parsed, so false is logged in place of a
          // description.
          AppConfigUtil.log_d("wy", "获取自定义药物 失败 = " + (response.isSuccessful() ?
                  response.body().getError().getDescription() : false));
        }
      }

      @Override
      public void onFailure( Call<MedicineListExchangeEntity> call, Throwable t ) {
        AppConfigUtil.log_d("wy", "获取自定义药物 onFailure = " + t.getMessage());
      }
    });

    // The key is sent as the name of a new Medicine.
    MedicineExchangeEntity queryUp = new MedicineExchangeEntity(UUID.randomUUID().toString(), 0,
            AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), new Medicine(key));
    mMedicineService.queryMedicineFromName(queryUp).enqueue(new Callback<MedicineListExchangeEntity>() {
      @Override
      public void onResponse( Call<MedicineListExchangeEntity> call, Response<MedicineListExchangeEntity> response ) {
        if ( response.isSuccessful() && response.body().getSuccess() ) {
          // Server matches are appended after whatever is already listed.
          addMedicines(mMedicines.size(), response.body().getContent());
        } else {
          AppConfigUtil.log_d("wy", "搜索药物 失败 = " + (response.isSuccessful() ?
                  response.body().getError().getDescription() : false));
        }
      }

      @Override
      public void onFailure( Call<MedicineListExchangeEntity> call, Throwable t ) {
        AppConfigUtil.log_d("wy", "搜索药物 onFailure = " + t.getMessage());
      }
    });
  }

  /**
   * Inserts at index the medicines not listed yet (same medicant_id); the user's own come first.
   */
  private void addMedicines( int index, List<Medicine> medicines ) {
    // Increasing index keeps the incoming order. For example, [A, B] added at 0 to [C] gives [A,
    // B, C], and a medicine already listed is left where it is.
    for ( Medicine m : medicines ) {
      if ( AppConfigUtil.indexInMBList(mMedicines, m) == -1 ) {
        mMedicines.add(index++, m);
      }
    }
    mAdapter.notifyDataSetChanged();
  }

  private void finishWithMedicineJson( String medicineJson ) {
    Intent intent = new Intent();
    // Both a picked row and a newly defined medicine go back under the same MEDICINE_DEFINED key.
    intent.putExtra(DefineMedicineActivity.MEDICINE_DEFINED, medicineJson);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult(requestCode, resultCode, data);
    // A medicine defined there goes straight back to the caller.
    if ( requestCode == DEFINE_MEDICINE && resultCode == RESULT_OK ) {
      // The JSON is passed through unchanged. A cancelled define screen leaves this search open.
      finishWithMedicineJson(data.getStringExtra(DefineMedicineActivity.MEDICINE_DEFINED));
    }
  }

  /**
   * Covers only mMedicines. The footer is not counted here, so positions passed to getView are
   * always below the list size.
   */
  private BaseAdapter mAdapter = new BaseAdapter() {
    @Override
    public int getCount() {
      return mMedicines.size();
    }

    @Override
    public Object getItem( int position ) {
      return mMedicines.get(position);
    }

    @Override
    public long getItemId( int position ) {
      return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
      // Rows show the name followed by the specification in parentheses when there is one: name
      // Aspirin with specification 100mg shows Aspirin(100mg).
      Medicine m = mMedicines.get(position);
      if ( convertView == null ) {
        // A recycled row is reused, and only its name text is reset.
        convertView = getLayoutInflater().inflate(R.layout.item_search_medicine, parent, false);
      }
      ((TextView) convertView.findViewById(R.id.medicine_name)).setText(m.getMedicant_name()
              + (TextUtils.isEmpty(m.getSpecifications()) ? "" : ("(" + m.getSpecifications() + ")")));
      return convertView;
    }
  };
}
