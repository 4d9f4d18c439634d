/*
 * Builds intents that open the camera, the image picker and the system crop screen for a result,
 * and converts images. It decodes images from a content uri or a file, and round-trips them
 * through JPEG and Base64. Results come back to the activity's onActivityResult under the request
 * code; takePicture always uses REQUEST_TAKE_PICTURE.
 */
package elvarix.com.ysfcgms.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照、相册选取、裁剪，以及图片与 Base64 字符串之间的转换。
 */
public class CameraUtil {
    /**
     * 拍照的请求码，结果在 onActivityResult 中处理
     */
    private static final int REQUEST_TAKE_PICTURE = 222;

    /**
     * 拍照。imageUri 为null时相机只在结果的 "data" 中返回缩略图，否则把照片写到 imageUri
     * （Android N 以上由 FileUtil.fromFile 得到的 content uri）。
     *
     * @param activity
     * @param imageUri
     */
    public static void takePicture(Activity activity, Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (imageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The grant flags let the camera app write the photo into the content uri it was
            // given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    /**
     * 从相册选取图片
     *
     * @param activity
     * @param requestCode
     */
    public static void takeGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用系统裁剪，按 outputX x outputY 输出到 outUri
     *
     * @param activity
     * @param inUri
     * @param outUri
     * @param outputX
     * @param outputY
     * @param requestCode
     */
    public static void cropImageUri(Activity activity, Uri inUri, Uri outUri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inUri, "image/*");
        // The crop app must be able to read inUri and write outUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // An aspect of 1:1 forces a square crop, which is then scaled to outputX by outputY.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // With return-data false, the crop result is not sent back as a Bitmap in the intent; it
        // is written to outUri, which the caller then decodes, for example with decodeUriAsBitmap.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return 读不到时为null
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null when the data is not a decodable image, so null can mean
            // either an unreadable uri or a bad image.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 读不到时为null
     */
    public static Bitmap decodeFileAsBitmap(Context context, File file) {
        // decodeFile returns null both when the file is missing and when it cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 图片转为 Base64 字符串（JPEG）
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 100 drops any alpha channel. Base64.DEFAULT wraps the output with line
        // breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Base64 字符串转为图片
     */
    public static Bitmap stringToBitmap(String str) {
        // Input that is not valid Base64 makes decode throw IllegalArgumentException. Bytes that
        // are not an image give a null Bitmap.
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Drawable BitmapToDrawable(Context context, Bitmap bitmap) {
        // Passing the resources sets the drawable's target density from the device.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
