/*
 * Edits one Examine record: its done date, the chosen check groups with a value for each of their
 * items, and up to four pictures. The record comes from the intent's JSON when editing, or is
 * created empty, and a saved instance-state snapshot overrides either. Item edits are written
 * straight into the record's own item objects, while pictures live in the slot arrays until save
 * copies their paths in through dealPic. Saving validates the record, stores it in the user's list
 * and the database, starts the upload, then removes the per-slot temporary files. Cancel, back and
 * delete all end in finish after the same temporary-file cleanup.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.CameraUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.Examine;
import elvarix.com.ysfcgms.entities.ExamineItem;
import elvarix.com.ysfcgms.entities.LabCheckGroup;
import elvarix.com.ysfcgms.entities.LabCheckItem;
import elvarix.com.ysfcgms.ui.widgets.TimePopupWindow;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

public class ExamineActivity extends ZionActivity {

    /**
     * Intent extra key whose value is an Examine as JSON; a non-empty value switches the activity
     * into editing that record.
     */
    public static final String PASSING_DATA = "PASSING_DATA";
    /**
     * True when editing an existing record; it shows the delete button, loads stored pictures in
     * setWidgetsValue and makes save replace the list entry instead of adding one.
     */
    private boolean mIsPassingData = false;
    private Examine mExamine;
    /**
     * JSON of the record taken from saved instance state; initData lets it win over the intent so
     * edits survive recreation.
     */
    private String mSavedExamine;
    /**
     * Group names in the order of LabCheckGroup.getAllLabCheckGroups(), so index i here and in
     * mGroupChecked both mean the same group for the multi-check dialog.
     */
    private List<String> mCheckGroupNames = new LinkedList<>();
    private boolean[] mGroupChecked;

    @BindView(R.id.title_cancel)
    TextView mCancelView;

    @BindView(R.id.title_delete)
    View mDeleteView;

    @BindView(R.id.title_save)
    View mSaveView;

    @BindView(R.id.examine_item_list)
    LinearLayout mExamineItemView;

    @BindView(R.id.examine_time)
    TextView mExamineTimeView;

    @BindView(R.id.examine_time_area)
    View mExamineTimeAreaView;

    @BindView(R.id.examine_type)
    TextView mExamineTypeView;

    @BindView(R.id.examine_type_area)
    View mExamineTypeAreaView;

    /**
     * One listener shared by the title buttons and the two tappable rows, dispatching on the view
     * id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.examine_time_area:
                    setTime();
                    break;
                case R.id.examine_type_area:
                    setExamineType();
                    break;
                case R.id.title_cancel:
                    cancel();
                    break;
                case R.id.title_delete:
                    delete();
                    break;
                case R.id.title_save:
                    save();
                default:
                    break;
            }
        }
    };

    @BindView(R.id.i0)
    ImageView mImgView0;

    @BindView(R.id.i1)
    ImageView mImgView1;

    @BindView(R.id.i2)
    ImageView mImgView2;

    @BindView(R.id.i3)
    ImageView mImgView3;

    /**
     * Sizes every slot array below; initImgViews fills exactly four views, so changing it also
     * needs matching layout views.
     */
    private static final int IMGNUM = 4;

    //记录图片有没有被设置
    private boolean[] mHasImg = new boolean[IMGNUM];
    //记录图片是否被更改过，是否从旧的改变为了新的
    private boolean[] mImgBeenChanged = new boolean[IMGNUM];
    //展现图片的ImageView
    private ImageView[] mImgViews = new ImageView[IMGNUM];
    //最终选定的图片文件名
    private File[] mImgFileDecided = new File[IMGNUM];
    //用来存储拍摄照片的uri
    private Uri[] mImgUrisTemp = new Uri[IMGNUM];
    //用来存储源文件，主要目的是在退出等抹去的时候删除
    private File[] mImgFileTemp = new File[IMGNUM];
    //图片的共有选中位置
    private int mChosenImgIdx = -1;
    /**
     * Kept so onDestroy can dismiss a date popup that is still showing.
     */
    private TimePopupWindow mTimePopTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initData runs, because initData checks mSavedExamine to decide which record
        // to edit.
        if (savedInstanceState != null) {
            mChosenImgIdx = savedInstanceState.getInt("mChosenImgIdx");
            mSavedExamine = savedInstanceState.getString("mExamine");
        }

        setContentView(R.layout.activity_examine);
        ButterKnife.bind(this);

        // Order matters: the record and group flags must exist before the widgets are wired and
        // filled from them.
        initData();
        initWidgets();
        setWidgetsValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the picker popup so it does not outlive the activity's window.
        if (mTimePopTime != null) mTimePopTime.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppConfigUtil.log_d("wy", "onSaveInstanceState()");

        outState.putInt("mChosenImgIdx", mChosenImgIdx);
        // Stores the whole record, including item values typed since the last save, as JSON that
        // onCreate hands back to initData.
        outState.putString("mExamine", AppConfigUtil.getGson().toJson(mExamine));

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        AppConfigUtil.log_d("wy", "onRestoreInstanceState()");

        // The chosen slot must survive recreation because onActivityResult uses it to decide which
        // slot a returning picture belongs to.
        mChosenImgIdx = savedInstanceState.getInt("mChosenImgIdx");
    }

    private void initData() {
        String json = getIntent().getStringExtra(PASSING_DATA);

        // TextUtils.isEmpty treats both a missing extra and an empty string as creating a new
        // record.
        if (!TextUtils.isEmpty(json)) {
            AppConfigUtil.log_d("wy", "传入的数据：" + json);
            mExamine = AppConfigUtil.getGson().fromJson(json, Examine.class);
            mIsPassingData = true;
        } else {
            // A new record gets the current user's id, a random UUID, today's date and empty group
            // and item lists.
            mExamine = new Examine(AppConfigUtil.getUSERPROFILE().getUser_id(),
                    UUID.randomUUID().toString(),
                    new Date(),
                    new LinkedList<String>(),
                    new LinkedList<ExamineItem>());
            mIsPassingData = false;
        }
        if (mSavedExamine != null) mExamine = AppConfigUtil.getGson().fromJson(mSavedExamine, Examine.class);

        List<LabCheckGroup> groups = LabCheckGroup.getAllLabCheckGroups();

        // Maps each group id to its position in groups, so the record's stored group ids can be
        // turned into checked flags.
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < groups.size(); i++) {
            LabCheckGroup g = groups.get(i);
            map.put(g.getGroup_id(), i);
            mCheckGroupNames.add(g.getGroup_name());
        }

        // One flag per known group, all false until the record's groups are marked below.
        mGroupChecked = new boolean[groups.size()];

        for (String groupId : mExamine.getGroups()) {
            mGroupChecked[map.get(groupId)] = true;
        }
    }


    private void initWidgets() {
        // Only a record that was passed in can be deleted; new records keep the button hidden.
        if (mIsPassingData) mDeleteView.setVisibility(View.VISIBLE);
        mCancelView.setOnClickListener(mOnClickListener);
        mDeleteView.setOnClickListener(mOnClickListener);
        mSaveView.setOnClickListener(mOnClickListener);

        initImgViews();

        mExamineTimeAreaView.setOnClickListener(mOnClickListener);
        mExamineTypeAreaView.setOnClickListener(mOnClickListener);
    }

    private void initImgViews() {
        //初始化4张图片控件
        AppConfigUtil.log_d("wy", "调用initImgViews（）");

        mImgViews[0] = mImgView0;
        mImgViews[1] = mImgView1;
        mImgViews[2] = mImgView2;
        mImgViews[3] = mImgView3;

        for (int i = 0; i < IMGNUM; ++i) {
            // Each slot gets its own temporary file, named by slot index, whose URI is handed to
            // the picture dialog; every exit path deletes these files.
            mImgFileTemp[i] = FileUtil.generatePicFile("report_img_" + i);

            mImgUrisTemp[i] = FileUtil.fromFile(mImgFileTemp[i]);

            // The tag carries the slot index into the shared listener code, which parses it back
            // with Integer.parseInt.
            mImgViews[i].setTag(i);
            mImgViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = Integer.parseInt(v.getTag().toString());
                    AppConfigUtil.log_d("wy", "选中图片 + " + idx);
                    ExamineActivity.this.mChosenImgIdx = idx;
                    if (!mHasImg[idx]) {
                        //没有图片则选择拍摄图片
                        takePicture();
                    } else {
                        //有则显示图片
                        showLargeImg();
                    }
                }
            });

            // A long press on a filled slot asks to delete it; on an empty slot it acts like a
            // click and opens the picture source choice.
            mImgViews[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int idx = Integer.parseInt(v.getTag().toString());
                    ExamineActivity.this.mChosenImgIdx = idx;
                    if (mHasImg[idx]) {
                        //有图片则删除
                        deleteImg();
                    } else {
                        takePicture();
                    }
                    // Returning true consumes the long press so the click listener does not also
                    // fire for it.
                    return true;
                }
            });
        }
    }

    private void takePicture() {
        AppConfigUtil.log_d("wy", "takePicture");
        String[] choices = {"拍照", "从相册中选择"};
        // The temporary URI of the chosen slot is passed as the target; the results arrive in
        // onActivityResult, which uses mChosenImgIdx to find the slot.
        UiHelper.showPictureChooseDialog(this, mImgUrisTemp[mChosenImgIdx], null, choices);
    }

    //显示大图
    private void showLargeImg() {
        AppConfigUtil.log_d("wy", "showLargeImg");
        //显示大图
        Bitmap largeBitmap = CameraUtil.decodeUriAsBitmap(this, FileUtil.fromFile(mImgFileDecided[mChosenImgIdx]));
        UiHelper.showLargeImage(this, largeBitmap);
    }

    //删除缩小图
    private void deleteImg() {
        AppConfigUtil.log_d("wy", "deleteImg");
        //显示选择菜单，删除还是取消
        UiHelper.showYesNoChooseDialog(this,
                "删除该图片",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the flag is cleared; the file reference stays, but dealPic skips
                        // slots whose flag is false, so the picture leaves the record on the next
                        // save.
                        mHasImg[mChosenImgIdx] = false;
                        mImgViews[mChosenImgIdx].setImageResource(R.mipmap.pic_add_report_default);
                    }
                }, null);
    }

    private void delete() {
        UiHelper.showYesNoChooseDialog(this, "确认删除该记录",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the record from the database and the user's in-memory list, then
                        // starts the upload before cleaning up and closing.
                        mExamine.delete();
                        AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getExamines(), mExamine);
                        Examine.uploadExamines();
                        //删除图片
                        for (File file : mImgFileTemp) {
                            FileUtil.deleteFile(file);
                        }
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing no only closes the dialog and leaves the record untouched.
                        return;
                    }
                });

    }

    private void save() {
        // Pictures are copied into the record first so the validity check and the stored record
        // both see the current slots.
        dealPic();
        String error = mExamine.checkValidity();
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        } else {
            // A new record is added to the user's list; an edited one first has its earlier entry
            // removed and is then inserted again.
            if (!mIsPassingData) {
                AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getExamines(), mExamine);
            } else {
                AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getExamines(), mExamine);
                AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getExamines(), mExamine);
            }
            // Marks the record as not yet sent before it is stored in the database and the upload
            // is started.
            mExamine.setIsSend(false);
            mExamine.setItems(mExamine.getItems());
            mExamine.saveToDb();
            Examine.uploadExamines();

            AppConfigUtil.log_d("wy", "最终检查报告数据：" + AppConfigUtil.getGson().toJson(mExamine));

            // Only the per-slot temporary files are removed; the paths kept in the record point at
            // the files decided for each slot.
            for (File file : mImgFileTemp) {
                FileUtil.deleteFile(file);
            }
            finish();
        }
    }

    //将图片设置到mExamine中
    private void dealPic() {
        // Paths are collected in slot order, skipping empty slots, so the list is compacted:
        // pictures in slots 0 and 2 give a two-entry list, which setWidgetsValue later loads into
        // slots 0 and 1.
        List<String> dealedImgFileList = new LinkedList<>();
        for (int i = 0; i < IMGNUM; ++i) {
            if (mHasImg[i]) {
                if (mImgBeenChanged[i]) {
                    dealedImgFileList.add(mImgFileDecided[i].getAbsolutePath());
                } else {
                    // setWidgetsValue put each stored path in its slot's file, so a kept picture
                    // keeps its path even after an earlier call has compacted the record's list.
                    dealedImgFileList.add(mImgFileDecided[i].getAbsolutePath());
                }
            }
        }

        mExamine.setPicFileList(dealedImgFileList);
    }

    private void setTime() {
        // The picker opens on the record's done date, or on the current time when the record has
        // none.
        Calendar calendar = Calendar.getInstance();

        if (mExamine.getDone_date() != null) {
            calendar.setTime(mExamine.getDone_date());
        }

        mTimePopTime = UiHelper.showDateTimePickerLikeIos(this, mExamineTimeAreaView, TimePopupWindow.Type.YEAR_MONTH_DAY, calendar.getTimeInMillis(), new UiHelper.DialogCallback() {
                    @Override
                    public void onDialogDone(Object[] pramas) {
                        // Both sides are yyyyMMdd strings of equal width, so string order equals
                        // date order; a later day is rejected while any time today is accepted.
                        if (DateTimeUtil.getyyyyMMdd((Long) pramas[0]).compareTo(DateTimeUtil.getyyyyMMdd(System.currentTimeMillis())) > 0) {
                            Toast.makeText(ExamineActivity.this, "请不要选择将来的时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The picker returns milliseconds, read through toString and parsed as a
                        // long.
                        mExamine.setDone_date(new Date(Long.parseLong(pramas[0].toString())));
                        mExamineTimeView.setText(mExamine.getDone_date_display());
                    }
                }
        );
    }

    private void setExamineType() {
        UiHelper.showMultipleCheckDialog(this, "请选择检查项目",
                mCheckGroupNames, mGroupChecked, new UiHelper.DialogCallback() {
                    @Override
                    public void onDialogDone(Object[] pramas) {
                        // The dialog returns the chosen indexes and the chosen names as two
                        // parallel lists.
                        List<Integer> selectedIndexes = (List<Integer>) pramas[0];
                        List<String> selectedValues = (List<String>) pramas[1];


                        List<String> groupIds = new LinkedList<>();

                        // Flags are rebuilt from scratch so groups unticked in this dialog are
                        // cleared.
                        mGroupChecked = new boolean[mGroupChecked.length];

                        Map<String, Integer> items_map = new HashMap<>();
                        List<ExamineItem> items = new LinkedList<>();
                        // Counts positions across all selected groups, so items_map gives each
                        // item id its index in the new items list.
                        int itemIndex = 0;
                        for (int i = 0; i < selectedIndexes.size(); i++) {
                            mGroupChecked[selectedIndexes.get(i)] = true;

                                /*
                                保存这次报告的数据
                                 */

                            LabCheckGroup group = LabCheckGroup.getExampleGroupFromName(selectedValues.get(i));
                            if (group != null) {
                                groupIds.add(group.getGroup_id());

                                //按照顺序插入
                                List<LabCheckItem> group_items = group.getItems();

                                // Sorts the group's item list in place by sort_rank, so rows
                                // appear in rank order within each group.
                                Collections.sort(group_items, new Comparator<LabCheckItem>() {
                                    @Override
                                    public int compare(LabCheckItem lhs, LabCheckItem rhs) {
                                        return lhs.getSort_rank().compareTo(rhs.getSort_rank());
                                    }
                                });

                                for (LabCheckItem item : group_items) {
                                    items_map.put(item.getItem_id(), itemIndex);
                                    itemIndex++;

                                    items.add(new ExamineItem(item));
                                }
                            }
                        }

                        mExamine.setGroups(groupIds);

                        mExamineTypeView.setText(mExamine.getGroupsDisplay() + " ");

                        //保持原来的检查值
                        for (ExamineItem e : mExamine.getItems()) {
                            if (items_map.containsKey(e.getItem_id())) {
                                items.remove((int) items_map.get(e.getItem_id()));
                                items.add(items_map.get(e.getItem_id()), e);
                            }
                        }

                        mExamine.setItems(items);

                        // Rebuilds the rows so they match the new item list.
                        setExamineItems(mExamine.getItems(), false);
                    }
                });
    }

    private void setWidgetsValue() {
        AppConfigUtil.log_d("wy", "图片：" + mExamine.getPicFileList().size());
        if (mIsPassingData) {
            // Stored pictures fill the slots from 0 in list order; mImgBeenChanged stays false for
            // them until a slot gets a new picture.
            for (int i = 0; i < mExamine.getPicFileList().size(); ++i) {
                AppConfigUtil.log_d("wy", "图片：" + mExamine.getPicFileList().get(i));
                mImgFileDecided[i] = new File(mExamine.getPicFileList().get(i));
                Picasso.with(this)
                        .load(FileUtil.fromFile(mImgFileDecided[i]))
                        .fit()
                        .error(R.mipmap.examin_img)
                        .into(mImgViews[i]);

                mHasImg[i] = true;
            }
        }

        // Rows are drawn from the record's current items, which after recreation come from the
        // saved snapshot.
        setExamineItems(mExamine.getItems(), false);

        mExamineTimeView.setText(mExamine.getDone_date_display());
        mExamineTypeView.setText(mExamine.getGroupsDisplay());
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick or photo leaves the slot as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // This request only redraws the item rows from the record.
                case 123:
                    setExamineItems(mExamine.getItems(), false);
                    break;
                case 333: {
                    //相册
                    AppConfigUtil.log_d("_wy", "相册返回：" + new File(data.getData().getPath()).length());
                    Bitmap bitmap = null;
                    // Document URIs on KitKat and later are decoded through a file descriptor,
                    // others through MediaStore; an IOException on either path leaves bitmap null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && DocumentsContract.isDocumentUri(this, data.getData())) {
                        ParcelFileDescriptor parcelFileDescriptor;
                        try {
                            parcelFileDescriptor =
                                    getContentResolver().openFileDescriptor(data.getData(), "r");
                            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                            parcelFileDescriptor.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(
                                    this.getContentResolver(), data.getData());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // An image that cannot be read leaves the slot as it was.
                    if (bitmap == null) break;

                    // A reduced-quality copy is written and kept as the slot's file, so the full
                    // bitmap is recycled once the copy exists.
                    File file = FileUtil.saveLowQualtyImageFile(bitmap);
                    bitmap.recycle();

                    AppConfigUtil.log_d("wy", "相册返回时 mChosenImgIdx = " + mChosenImgIdx);
                    AppConfigUtil.log_d("_wy", "相册返回，处理完地址：" + file.getPath());

                    // The chosen slot now counts as filled and changed and points at the new copy,
                    // then its thumbnail is reloaded.
                    mHasImg[mChosenImgIdx] = true;
                    mImgBeenChanged[mChosenImgIdx] = true;
                    mImgFileDecided[mChosenImgIdx] = file;
                    Picasso.with(this)
                            .load(FileUtil.fromFile(mImgFileDecided[mChosenImgIdx]))
                            .error(R.mipmap.examin_img)
                            .fit()
                            .into(mImgViews[mChosenImgIdx]);

                }
                break;
                case 222: {
                    //照相
                    AppConfigUtil.log_d("_wy", "照相返回：");
                    // The photo is shown from the slot's temporary URI straight away, and the slot
                    // is marked filled and changed before the file is read back.
                    Picasso.with(this)
                            .load(mImgUrisTemp[mChosenImgIdx])
                            .error(R.mipmap.examin_img)
                            .fit()
                            .into(mImgViews[mChosenImgIdx]);
                    mHasImg[mChosenImgIdx] = true;

                    mImgBeenChanged[mChosenImgIdx] = true;

                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImgUrisTemp[mChosenImgIdx]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A photo that cannot be read leaves the slot empty again.
                    if (bitmap == null) {
                        mHasImg[mChosenImgIdx] = false;
                        Picasso.with(this).cancelRequest(mImgViews[mChosenImgIdx]);
                        mImgViews[mChosenImgIdx].setImageResource(R.mipmap.pic_add_report_default);
                        break;
                    }
                    File file = FileUtil.saveLowQualtyImageFile(bitmap);
                    bitmap.recycle();

                    // The reduced-quality copy replaces the temporary photo as the slot's file and
                    // thumbnail, since the temporary file is deleted on leaving.
                    mImgFileDecided[mChosenImgIdx] = file;
                    Picasso.with(this)
                            .load(FileUtil.fromFile(mImgFileDecided[mChosenImgIdx]))
                            .error(R.mipmap.examin_img)
                            .fit()
                            .into(mImgViews[mChosenImgIdx]);
                }
                break;
            }
        }
    }

    /**
     * Clears the list and adds one row per item whose check item is of number or text type; items
     * of other types stay in the record without a row.
     */
    private void setExamineItems(final List<ExamineItem> items, boolean isFocus) {
        mExamineItemView.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            final ExamineItem e = items.get(i);
            LabCheckItem item = LabCheckGroup.getCheckItemFromDuid(e.getItem_id());
            if (item.getType() == LabCheckItem.TYPE_NUMBER || item.getType() == LabCheckItem.TYPE_STRING) {
                final View view = getLayoutInflater().inflate(R.layout.item_examine_item, null);

                // The tag holds the record's own ExamineItem, so typing writes straight into
                // mExamine's item list without waiting for save.
                view.setTag(e);

                TextView item_title = (TextView) view.findViewById(R.id.title);
                final TextView item_value = (TextView) view.findViewById(R.id.value);
                TextView item_unit = (TextView) view.findViewById(R.id.unit);

                // Number items get a decimal number keyboard, text items a text keyboard with an
                // input hint.
                if (item.getType() == LabCheckItem.TYPE_NUMBER) {
                    item_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else if (item.getType() == LabCheckItem.TYPE_STRING) {
                    item_value.setInputType(InputType.TYPE_CLASS_TEXT);
                    item_value.setHint("请输入结果");
                } else {
                    item_value.setEnabled(false);
                    item_value.setFocusable(false);
                }

                item_title.setText(LabCheckGroup.getCheckItemFromDuid(e.getItem_id()).getName_cn());
                // All rows share the id R.id.value, so the value is restored from mExamine, not the view state.
                item_value.setSaveEnabled(false);
                // The value is set before the watcher is added, so filling the row does not call
                // setValue.
                item_value.setText(e.getValue() != null ? e.getValue() : "");
                item_unit.setText(e.getUnit());

                item_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The item is read from the row's tag rather than captured, so the watcher
                        // always updates whatever item the row is tagged with.
                        ExamineItem examineItem = (ExamineItem) view.getTag();
                        examineItem.setValue(s.toString());
                    }
                });

                mExamineItemView.addView(view);
            }

        }
    }

    private void cancel() {
        // Looks up the stored copy by id; null means the record was never saved.
        Examine e = Examine.getExamineFromId(mExamine.getDuid());

        AppConfigUtil.log_d("wy", "取消" + AppConfigUtil.getGson().toJson(mExamine));
        if (e == null) {
            // A new record prompts only if groups or items were chosen; a date or pictures alone
            // close the screen without asking.
            if (mExamine.getItems().size() > 0 || mExamine.getGroups().size() > 0) {
                new AlertDialog.Builder(this).setTitle("是否放弃添加该记录？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //删除图片
                                for (File file : mImgFileTemp) {
                                    FileUtil.deleteFile(file);
                                }
                                finish();
                            }
                        })
                        .setNegativeButton("否", null)
                        .show();
            } else {
                //删除图片
                for (File file : mImgFileTemp) {
                    FileUtil.deleteFile(file);
                }
                finish();
            }
        } else {
            // An edited record is compared with its stored copy; any difference asks whether to
            // discard or to save instead.
            if (!e.equalTo(mExamine)) {
                new AlertDialog.Builder(this).setTitle("是否放弃此次修改？")
                        .setPositiveButton("是, 我放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //删除图片
                                for (File file : mImgFileTemp) {
                                    FileUtil.deleteFile(file);
                                }
                                finish();
                            }
                        })
                        .setNegativeButton("不，我要保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saving runs the same validation, so an invalid record shows its
                                // error and the screen stays open.
                                save();
                            }
                        }).show();
            } else {
                //删除图片
                for (File file : mImgFileTemp) {
                    FileUtil.deleteFile(file);
                }
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel so it shows the same discard prompts and deletes the temporary
        // files.
        cancel();
    }

}
