/*
 * Builds and shows modal dialogs and bottom popups: choice lists, yes/no prompts, typed input,
 * date and time pickers, image previews, a two-level medicine picker and a sensor entry form. Most
 * public methods build an AlertDialog or popup window, show it, and report the user's answer
 * through a DialogCallback whose Object[] contents depend on the method. Dialogs with custom
 * layouts go through showCustomDialog, which returns the dialog already shown, so callers can then
 * look up its views and fill them. The only shared state is the static countDownTimer, which
 * decimal input dialogs use to delay their range check.
 */
package elvarix.com.ysfcgms.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.CameraUtil;
import elvarix.com.ysfcgms.entities.DictItem;
import elvarix.com.ysfcgms.entities.Medicine;
import elvarix.com.ysfcgms.entities.MedicineClassification;
import elvarix.com.ysfcgms.entities.MedicineHierarchy;

/**
 * 提供弹出交互的辅助类
 */

public class UiHelper {
    /**
     * Input type codes for the intype argument of showInputDialog. DEFAULT limits text length by
     * precise, and INTYPE_DECIMAL limits decimal places and checks the range. The other codes only
     * choose the keyboard, and DATE and TIME do not even do that.
     */
    public static final int DEFAULT = 6;
    public static final int INTYPE_NUMBER = 0;
    public static final int INTYPE_DECIMAL = 1;
    public static final int DATE = 2;
    public static final int TIME = 3;
    public static final int PHONE = 4;
    public static final int EMAIL = 5;
    /**
     * Static, so it is shared by every decimal input dialog. Starting a new check cancels the
     * pending one, so only one range check is waiting at any time.
     */
    private static CountDownTimer countDownTimer;

    /**
     * 提交对话回调
     */
    public interface DialogCallback{
        /**
         * The array's contents depend on the caller. It holds a key and label for list selection,
         * two lists for multi-check, a String for input and the date picker, a Long or Integer for
         * the popup time pickers, and a Medicine for the medicine picker.
         */
        void onDialogDone(Object[] result);

    }

    /**
     * 显示拍照Dialog
     * @param context
     * @param imageUri
     * @param title
     * @param options
     */
    public static void showPictureChooseDialog(final Activity context,
                                               final Uri imageUri,
                                               String title,
                                               String[] options) {
        // The option's position decides the action: index 0 takes a photo with imageUri and index
        // 1 opens the gallery. Any further entries in options close the dialog and do nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)//拍照
                {
                    CameraUtil.takePicture(context, imageUri);
                } else if (1 == which){   //从相册选取
                    CameraUtil.takeGallery(context,333);
                }
            }
        });
        builder.show();
    }

    /**
     * @param title
     * @param items 选择项
     * @param checked 初始选择项
     * @param callback 返回选择项的key value,具体请自行根据callback中的items判断
     */
    public static void showSelectListDialog(Context context,
                                            String title,
                                            final List<DictItem> items,
                                            int checked,
                                            final DialogCallback callback){
        // Labels are copied in list order, so the index the dialog reports also indexes items.
        final String[] options = new String[items.size()];
        for (int i=0;i<items.size();i++){
            options[i] = items.get(i).getValue();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setSingleChoiceItems(options, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed only inside this branch, so with a null callback a tap just
                // moves the check mark and the dialog stays open.
                if (callback != null) {
                    // The result is {key, label}. For example, tapping the second of
                    // [(k1,"A"),(k2,"B")] delivers {k2, "B"}.
                    Object[] o = new Object[2];
                    o[0] = items.get(which).getKey();
                    o[1] = options[which];
                    callback.onDialogDone(o);
                    dialog.cancel();
                }
            }
        });
        builder.show();
    }

    public static void showYesNoChooseDialog(Activity context,
                                             String title,
                                             DialogInterface.OnClickListener positiveListener,DialogInterface.OnClickListener negativeListener){
        // Not cancelable, so the user must tap one of the two buttons. A null listener still
        // closes the dialog, but nothing is notified.
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(title).setPositiveButton("是",
                positiveListener).setNegativeButton("否", negativeListener).show();
    }

    /**
     * 多选Dialog
     */
    public static void showMultipleCheckDialog(Context context,
                                               String title,
                                               final List<String> options,
                                               final boolean[] checked,
                                               final DialogCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The checked array is shared with the dialog and updated in place on every toggle. So the
        // caller's array also shows the toggles made before a cancel, and its length must match
        // options.
        builder.setTitle(title).setMultiChoiceItems(options.toArray(new String[]{}), checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<Integer> selectIndexLst = new LinkedList<>(); //选择的项的index
                List<String> selectOptions = new LinkedList<>(); //选择的项的内容
                // Collects the indexes and labels of the checked entries in order. For example,
                // checked {true,false,true} with options {A,B,C} gives [0,2] and [A,C].
                for (int i=0;i<checked.length;i++)
                {
                    if (checked[i]){
                        selectIndexLst.add(i);
                        selectOptions.add(options.get(i));
                    }
                }
                Object[] callbackResults = new Object[2];
                callbackResults[0] = selectIndexLst;
                callbackResults[1] = selectOptions;
                if (callback != null) {
                    callback.onDialogDone(callbackResults);
                }
            }
        }).setNegativeButton("取消",null);
        builder.show();
    }

    public static void showInputDialog(final Context context,
                                       String title,
                                       final int intype, //0：数字型 1：小数，2，日期型,3:时间型,4:电话，5：邮箱,6:仅限文本
                                       String content,
                                       final DialogCallback callback,
                                       final Integer precise,//精确位小数，根据类型确定精度 , 6类型则为限定位数
                                       final Double min,final Double max){
        if (content == null) content = "";
        // The positive button reads the EditText when it is tapped, so the callback gets the text
        // after any truncation the watcher below made.
        Dialog dialog = showCustomDialog(context, title, R.layout.activity_input, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dialog d = (Dialog) dialog;
                EditText editText = (EditText) d.findViewById(R.id.content);
                String s = editText.getText().toString();
                // A decimal field holding only "." has no value yet and is passed on as empty.
                if (intype == INTYPE_DECIMAL && ".".equals(s)) s = "";
                if (callback!= null){
                    callback.onDialogDone(new String[]{s});
                }
            }
        },null,true);
        // The views exist only because showCustomDialog has already shown the dialog, so this
        // lookup must come after that call.
        final EditText editText = (EditText) dialog.findViewById(R.id.content);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String text = s.toString();
                // An empty field skips both the range check and truncation.
                if (TextUtils.isEmpty(text)) return;
                if (intype == INTYPE_DECIMAL) {
                    //验证
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    // Debounce: each edit cancels the previous timer, so the range check runs
                    // once, 2 seconds after the last keystroke. The 500 ms tick does nothing.
                    countDownTimer = new CountDownTimer(2000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // Each bound is checked only when it is non-null. A text such as "."
                            // or "-" that Double cannot parse is not a value yet and is skipped.
                            try {
                                if (max != null && Double.parseDouble(text) > max
                                        || min != null && Double.parseDouble(text) < min) {
                                    Toast.makeText(context, String.format("输入值 %s 超出范围(%.1f, %.1f)", text, min, max), Toast.LENGTH_SHORT).show();
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    };
                    countDownTimer.start();
                    //限定精确位
                    if (text.contains(".") && (text.length() - text.indexOf(".")) > precise + 1) {
                        editText.setText(text.substring(0, text.indexOf(".") + precise + 1));
                        editText.setSelection(text.indexOf(".") + precise + 1);
                    }
                }else if (intype == DEFAULT){
                    //限定精确位
                    if (precise != null && text.length() > precise) {
                        editText.setText(text.substring(0, precise));
                        editText.setSelection(precise);
                    }
                }
            }
        });
        // DATE, TIME and DEFAULT match no case and keep the layout's input type.
        switch (intype){
            case INTYPE_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER); //数字型
                break;
            case INTYPE_DECIMAL:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case PHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case EMAIL:
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_CLASS_TEXT);
                break;
        }
        // Set after the watcher is attached, so the starting content is truncated and
        // range-checked like typed text.
        editText.setText(content);
        editText.setSelection(content.length());
    }
    public static void showDateTimePickerDialog(Context context,
                                                String title,
                                                Calendar default_calendar,
                                                Calendar min_time , //最小可选日期
                                                Calendar max_time, //最大可选日期
                                                final DialogCallback callback){
        // With no default, the pickers open on the current time.
        final Calendar calendar = default_calendar==null?Calendar.getInstance():default_calendar;
        Dialog dialog = showCustomDialog(context, title, R.layout.dialog_datetime_picker, "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Dialog d = (Dialog) dialog;
                        DatePicker datePicker = (DatePicker) d.findViewById(R.id.date_picker);
                        TimePicker timePicker = (TimePicker) d.findViewById(R.id.time_picker);
                        // Only the fields passed to set change here. Seconds and milliseconds keep
                        // the values from when the button was tapped, and they go into the
                        // millisecond string the callback receives.
                        Calendar c = Calendar.getInstance();
                        int hour,minute;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        }else{
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        c.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth(),hour,minute);
                        if (callback != null){
                            callback.onDialogDone(new String[]{c.getTimeInMillis() + ""});
                        }
                    }
                },null,true);
        DatePicker dp = (DatePicker) dialog.findViewById(R.id.date_picker);
        if (max_time != null) {
            //有最大可选日期
            max_time.set(Calendar.SECOND,0);
            max_time.set(Calendar.MILLISECOND,0);
            dp.setMaxDate(max_time.getTimeInMillis());
        }
        if (min_time != null){
            min_time.set(Calendar.SECOND,0);
            min_time.set(Calendar.MILLISECOND,0);
            dp.setMinDate(min_time.getTimeInMillis());
        }
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);
        // From API 23 (M), setHour and setMinute replace setCurrentHour and setCurrentMinute, so
        // the version check picks the available call. The same split appears in the click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        }else{
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        timePicker.setIs24HourView(true);
        dp.clearFocus();
        timePicker.clearFocus();
        // Overrides the visible keyboard mode that showCustomDialog set, because the pickers need
        // no keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static TimePopupWindow showSportLengthDialog(Context ctx, View parent, long defaultTime, final DialogCallback callback){
        TimePopupWindow popupWindow = new TimePopupWindow(ctx, TimePopupWindow.Type.HOURS_MINS);
        popupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Calendar calendar) {
                // Returns the picked duration in total minutes. For example, 1 h 30 min gives 1*60
                // + 30 = 90. The callback must not be null.
                callback.onDialogDone(new Object[]{calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)});
            }
        });
        popupWindow.setTime(defaultTime);
        popupWindow.setLabelGravity(TimePopupWindow.LabelGravity.TOP);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return  popupWindow;
    }

    public static TimePopupWindow showDateTimePickerLikeIos(Context ctx, View parent, long defaultTime, final DialogCallback callback){
        // Defaults to TimePopupWindow.Type.ALL.
        return showDateTimePickerLikeIos(ctx, parent, TimePopupWindow.Type.ALL, defaultTime, callback);
    }

    /**
     * 仿iOS样式的日期时间选择器
     */
    public static TimePopupWindow showDateTimePickerLikeIos(Context ctx, View parent, TimePopupWindow.Type type,
                                                            long defaultTime, final DialogCallback callback){
        TimePopupWindow popupWindow = new TimePopupWindow(ctx, type);
        popupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Calendar calendar) {
                // Returns the picked moment as epoch milliseconds (a Long).
                callback.onDialogDone(new Object[]{calendar.getTimeInMillis()});
            }
        });
        popupWindow.setTime(defaultTime);
        // Years 1900 to 2100.
        popupWindow.setRange(1900, 2100);
        popupWindow.setLabelGravity(TimePopupWindow.LabelGravity.TOP);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return  popupWindow;
    }

    private static Dialog showCustomDialog(Context context,
                                           String title,
                                           int layoutResID,
                                           String positiveButtonText,
                                           String negativeButtonText,
                                           DialogInterface.OnClickListener positiveListener,
                                           DialogInterface.OnClickListener negativeListener,
                                           boolean adjustSoftInput){
        return showCustomDialog(context,title,View.inflate(context,layoutResID,null),
                positiveButtonText,negativeButtonText,positiveListener,negativeListener,adjustSoftInput);
    }
    private static Dialog showCustomDialog(Context context,
                                           String title,
                                           View view,
                                           String positiveButtonText,
                                           String negativeButtonText,
                                           DialogInterface.OnClickListener positiveListener,
                                           DialogInterface.OnClickListener negativeListener,
                                           boolean adjustSoftInput){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        // A button is added only when it has a text or a listener. AlertDialog closes the dialog
        // after either button's listener runs.
        if (positiveButtonText != null || positiveListener!= null)
            builder.setPositiveButton(positiveButtonText,positiveListener);
        if (negativeButtonText != null || negativeListener != null)
            builder.setNegativeButton(negativeButtonText, negativeListener);
        Dialog dialog = builder.create();
        // The soft input mode is set before show() so the keyboard opens with the dialog.
        if (adjustSoftInput)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); // 显示软键盘
        dialog.show();
        return dialog;
    }

    public static Dialog showLargeImage(Context context,final Bitmap bitmap){
        final Dialog dialog = new AlertDialog.Builder(context).
                setView(View.inflate(context, R.layout.dialog_picture,null)).setCancelable(true).create();
        // requestWindowFeature must come before the dialog's content is installed, which happens
        // at show(), so the title is removed first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = dialog.getWindow();
        // 20 px padding on each side of the window frame. More padding makes the shown picture
        // smaller.
        window.getDecorView().setPadding(20,20,20,20);//the dialog edge pic size.large the pic smaller
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopupAnimation);
        // Changes the existing window attributes before show(), so the dialog fills the screen
        // width.
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();

        ImageView imageView = (ImageView) dialog.findViewById(R.id.img);
        imageView.setImageDrawable(CameraUtil.BitmapToDrawable(context,bitmap));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Cancelling with back or an outside tap recycles the bitmap. After that the caller must
        // not draw it again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bitmap.recycle();
            }
        });
        return dialog;
    }
    /**
     * Same bottom full-width preview as the Bitmap overload, but the ImageView loads the image
     * from the URI and nothing is recycled.
     */
    public static Dialog showLargeImage(Context context,Uri imageUri){
        final Dialog dialog = new AlertDialog.Builder(context).
                setView(View.inflate(context, R.layout.dialog_picture,null)).setCancelable(true).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = dialog.getWindow();
        window.getDecorView().setPadding(20,20,20,20);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopupAnimation);
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();

        ImageView imageView = (ImageView) dialog.findViewById(R.id.img);
        imageView.setImageURI(imageUri);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 药品选择器
     */
    public static OptionsPopupWindow showMediWheel(Context ctx, View parent,
                                                   final MedicineHierarchy medicineHierarchy,
                                                   final DialogCallback dialogCallback){
        // With a null hierarchy the window gets no picker and is returned without being shown.
        OptionsPopupWindow popupWindow = new OptionsPopupWindow(ctx, false,medicineHierarchy == null ? null : medicineHierarchy.getMedicant_type());
        ArrayList<String> options1 = new ArrayList<String>();
        ArrayList<ArrayList<String>> options2 = new ArrayList<ArrayList<String>>();
        if (medicineHierarchy != null) {
            for (MedicineClassification classification : medicineHierarchy.getMedicant()) {
                //第一级
                options1.add(classification.getClassification());
                //第二级
                ArrayList<String> options2Child = new ArrayList<String>();
                for (Medicine medicine : classification.getItems()){
                    //药品名+ 规格
                    String medString = medicine.getMedicant_name() + (TextUtils.isEmpty(medicine.getSpecifications())?"":medicine.getSpecifications());
                    // Labels over 6 characters keep 5 and add an ellipsis. For example, "ABCDEFG"
                    // becomes "ABCDE…", while a 6-character name stays as it is.
                    if (medString.length() > 6){
                        //过长时截断
                        medString = medString.substring(0,5) + "…";
                    }
                    options2Child.add(medString);
                }
                options2.add(options2Child);
            }

            // The two lists run in parallel: options2.get(i) holds the medicine labels for
            // options1.get(i), so the first wheel's selection picks which second-wheel list is
            // shown.
            popupWindow.setPicker(options1,options2,true);
            popupWindow.setSelectOptions(0,0,0);
            // 添加回调事件
            popupWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // The picked indexes are looked up in medicineHierarchy, not in the shortened
                    // labels, so the callback gets the full Medicine. The third index is not used.
                    Medicine medicine = medicineHierarchy.getMedicant().get(options1).getItems().get(option2);
                    AppConfigUtil.log_d("wy", AppConfigUtil.getGson().toJson(medicine));
                    if (dialogCallback != null){
                        dialogCallback.onDialogDone(new Medicine[]{medicine});
                    }
                }
            });
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            return popupWindow;
        }else return popupWindow;

    }
    public static void showSensorInputDialog(Context context,
                                             String deviceName,
                                             final DialogCallback callback){
        // No title. The callback gets {batch number, sensor number} as typed, and empty strings
        // are allowed.
        Dialog dialog = showCustomDialog(context, null, R.layout.dialog_sensor_input, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dialog d = (Dialog) dialog;
                TextView deviceName = (TextView) d.findViewById(R.id.device_name);
                EditText sensorBatchNumber = (EditText) d.findViewById(R.id.sensor_batch_number);
                EditText sensorNumber = (EditText) d.findViewById(R.id.sensor_number);
                if (callback != null)
                    callback.onDialogDone(new String[]{sensorBatchNumber.getText().toString(),sensorNumber.getText().toString()});
            }
        },null,true);
        // 设置 设备名
        ((TextView)dialog.findViewById(R.id.device_name)).setText(deviceName);
    }

    /**
     * 信息未填全时不关闭对话框
     * @param context
     * @param deviceName
     * @param callback
     * @param contentLayoutId
     */
    public static void showSensorInputDialog(final Context context,
                                             String deviceName,
                                             final DialogCallback callback,
                                             int contentLayoutId){
        View contentView = View.inflate(context,R.layout.dialog_sensor_input,null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Dialog d = (Dialog) dialog;
                        EditText sensorBatchNumber = (EditText) d.findViewById(R.id.sensor_batch_number);
                        EditText sensorNumber = (EditText) d.findViewById(R.id.sensor_number);
                        // Either field being empty blocks the callback and keeps the dialog open.
                        if (TextUtils.isEmpty(sensorBatchNumber.getText().toString()) || TextUtils.isEmpty(sensorNumber.getText().toString())){
                            Toast.makeText(context, "请补全信息",Toast.LENGTH_SHORT).show();
                            try {
                                // When the fields are incomplete, the "mShowing" flag of
                                // android.app.Dialog is set to false, and Dialog.dismiss()
                                // returns early while that flag is false. So the automatic dismiss
                                // that follows the positive button leaves the dialog open for the
                                // user to finish typing.
                                Field field = Dialog.class
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog,false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        if (callback != null)
                            callback.onDialogDone(new String[]{sensorBatchNumber.getText().toString(),sensorNumber.getText().toString()});
                        // Sets mShowing back to true, because an earlier incomplete attempt may
                        // have left it false. Otherwise the dismiss() below would return early and
                        // the dialog would stay open.
                        try {
                            Field field = Dialog.class
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        // Unlike the first overload, this one does not set a soft input mode.
        Dialog dialog = builder.create();
        dialog.show();
        // 设置 设备名
        ((TextView)dialog.findViewById(R.id.device_name)).setText(deviceName);
    }
}
