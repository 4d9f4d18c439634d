/*
 * Keeps the app's files under an ElvaRixCGMS directory on external storage, with pics, cgms and
 * temp subfolders that the getter methods create on demand. Into these it writes JPEG images, temp
 * text, CSV exports and a device log. Each directory getter builds on getAppDir, and the name
 * helpers pick a timestamp, a name-based UUID or caller text. Logging has two parts:
 * writeDeviceLog only queues text in mLogQueue, and the thread from startLogThread drains it into
 * a per-user file. Until that thread runs, entries stay in memory. fromFile turns a File into a
 * content or file Uri depending on SDK level.
 */
package elvarix.com.ysfcgms.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;

public class FileUtil {
    private static final String APP_DIR_5678 = "iCGMS_5678";
    private static final String APP_DIR_ZION = "ElvaRixCGMS";
    private static final String MY_PIC_DIR = "pics";
    private static final String MY_PIC_SUFFIX = ".jpg";
    private static final String MY_CGM_DIR = "cgms";
    private static final String APP_DIR = "ElvaRixCGMS";
    private static final String MY_TEMP_DIR = "temp";
    /**
     * Set by the first log thread so that threads started by later startLogThread calls return at
     * once; volatile so every thread sees the write.
     */
    private static volatile boolean mIsLoging = false;
    /**
     * Unbounded queue between writeDeviceLog producers and the log thread; its capacity defaults
     * to Integer.MAX_VALUE, so put never waits for space.
     */
    private static BlockingQueue<String> mLogQueue = new LinkedBlockingDeque<>();

    /**
     * 得到外部存储上的应用目录，不存在则创建
     *
     * @return
     */
    public static File getAppDir() {
        File appDir = null;
        {
            // mkdirs also creates missing parents, and the returned File is built whether or not
            // that creation succeeds.
            File root = Environment.getExternalStorageDirectory();
            if (root == null) {
                AppConfigUtil.log_d("_wy", "没有外部存储！");
            }
            appDir = new File(root, APP_DIR);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
        }

        return appDir;
    }

    public static File getMyPicDir() {
        File picDir = null;
        {
            File appDir = getAppDir();
            if (appDir == null) {
                return null;
            }
            // The pics folder sits inside the app directory and is created, with any parents, when
            // missing.
            picDir = new File(appDir, MY_PIC_DIR);
            if (!picDir.exists()) {
                picDir.mkdirs();
            }
        }

        return picDir;
    }

    /**
     * 复制文件
     *
     * @throws IOException
     */
    public static void copy(File resFile, File destFile) throws IOException {
        // Both streams are closed also when transferTo throws.
        FileInputStream fis = new FileInputStream(resFile);
        FileOutputStream fos = new FileOutputStream(destFile);
        try {
            FileChannel ins = fis.getChannel();
            FileChannel outs = fos.getChannel();
            // transferTo copies from position 0 for ins.size() bytes; the FileOutputStream
            // constructor has already truncated any existing destFile.
            ins.transferTo(0, ins.size(), outs);
        } finally {
            fis.close();
            fos.close();
        }
    }

    public static File generatePicFile() {
        File picFLies = null;
        {
            File picDir = getMyPicDir();
            if (picDir == null) {
                return null;
            }
            // Only names a file inside pics; nothing exists on disk until a caller writes to it.
            String fName = generatePicFileName();

            picFLies = new File(picDir, fName);
        }
        return picFLies;
    }

    public static File generatePicFile(String prefix) {
        File picFLies = null;
        {
            File picDir = getMyPicDir();
            if (picDir == null) {
                return null;
            }
            // nameUUIDFromBytes is deterministic, so the same prefix always maps to the same name,
            // and a second save overwrites the first. For example, prefix "a" gives "a_<uuid>.jpg"
            // every time. getBytes uses the platform default charset.
            UUID uuid = UUID.nameUUIDFromBytes(prefix.getBytes());

            String fName = prefix + "_" + uuid.toString() + MY_PIC_SUFFIX;

            picFLies = new File(picDir, fName);
        }
        return picFLies;
    }

    public static File generateNamedPicFile(String fname) {
        File picFLies = null;
        {
            File picDir = getMyPicDir();
            if (picDir == null) {
                return null;
            }
            // fname is used verbatim with .jpg appended, so "x" becomes pics/x.jpg.
            String fName = fname + MY_PIC_SUFFIX;

            picFLies = new File(picDir, fName);
        }
        return picFLies;
    }

    /**
     * 产生以时间构成的文件名
     * <p>
     * 文件名由时间构成
     * 例如， PIC_20160226_174025_8395.jpg
     *
     * @return
     */
    private static String generatePicFileName() {
        Date now = new Date();
        // A fresh SimpleDateFormat on each call means no instance of that non-thread-safe class is
        // shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String nowTime = sdf.format(now);
        // Math.random is in [0,1), so the value spans 1000 to 9999 and always has four digits.
        int rand = (int) (Math.random() * 9000 + 1000);
        String picName = "PIC_" + nowTime + "_" + rand + MY_PIC_SUFFIX;

        return picName;
    }

    /**
     * 保存压缩图像
     *
     * @param bitmap
     * @return
     */
    public static File saveLowQualtyImageFile(Bitmap bitmap) {
        File picFile;
        picFile = generatePicFile();
        if (picFile == null)
            return null;
        try {
            FileOutputStream out = new FileOutputStream(picFile);
            // JPEG at quality 50 of 100. The File is returned even when writing threw, because the
            // exception is only printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return picFile;
    }

    /**
     * 保存一张压缩过的图像到指定的文件。
     *
     * @param bitmap
     * @param picFile
     * @return 返回图像文件
     */
    public static File saveLowQualtyImageFile(Bitmap bitmap, File picFile) {
        if (picFile == null)
            return null;
        try {
            // Works like the one-argument version but writes into the caller's file, replacing its
            // contents.
            FileOutputStream out = new FileOutputStream(picFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return picFile;
    }

    /**
     * 保存完全质量的图像
     *
     * @param bitmap
     * @return
     */
    public static File saveFullQualtyImageFile(Bitmap bitmap) {
        File picFile;
        picFile = generatePicFile();
        if (picFile == null)
            return null;
        try {
            FileOutputStream out = new FileOutputStream(picFile);
            // Quality 100 is the highest JPEG setting; the name comes from generatePicFileName, as
            // for the low-quality save.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return picFile;
    }

    /**
     * 保存临时数据到文件中。
     *
     * @param key
     * @param val
     */
    public static void saveTempData(String key, String val) {
        File cache = null;
        {
            File appDir = getAppDir();
            if (appDir == null) {
                return;
            }
            // Each key names its own file in <app dir>/temp, so saving the same key again replaces
            // the earlier value.
            cache = new File(appDir.getPath() + "/" + MY_TEMP_DIR, key);
        }
        writeFile(cache, val);
    }

    private static void writeFile(File file, String val) {
        // Parent folders are made first because FileWriter does not create them; FileWriter then
        // truncates the file and writes with the platform default charset.
        File dir = file.getParentFile();
        if (!dir.exists()) {
            file.getParentFile().mkdirs();
        }
        FileWriter fw;
        try {
            fw = new FileWriter(file);
            fw.write(val);
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除指定的一个文件
     * 如果文件不存在，则只记录日志；
     * 调用处，是否要提示。
     *
     * @param uuidFile
     */
    public static void deleteFile(File uuidFile) {
        if (uuidFile.exists()) {
            if (uuidFile.isFile()) {
                uuidFile.delete();
            } else if (uuidFile.isDirectory()) {
                // Directories are emptied depth-first before their own delete, since File.delete
                // removes a directory only when it is empty.
                File files[] = uuidFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            uuidFile.delete();
        } else {
            AppConfigUtil.log_d("_wy", "deleteFile：不存在文件");
        }
    }

    /**
     * 得到一个目录下面的所有文件列表
     * 递归调用，需要注意效率问题
     *
     * @param f
     */
    private static void getFileList(File f, List<File> fl) {
        // Walks depth-first and adds only non-directory entries to fl. A path that is not a
        // directory, including one that does not exist, is added as is, and a null listFiles
        // result ends that branch.
        if (f.isDirectory()) {
            File files[] = f.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                getFileList(files[i], fl);
            }
        } else {
            fl.add(f);
        }
    }

    /**
     * 获得所有图片文件列表
     *
     * @return
     */
    public static List<File> getAllPicFile() {
        List<File> fl = new LinkedList<File>();
        File dir = null;
        {
            dir = getMyPicDir();
        }
        try {
            // If the pic dir is null, getFileList throws; the catch then yields an empty or
            // partial list instead of an exception.
            getFileList(dir, fl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fl;
    }

    /**
     * 从assets文件中读取一个文件，然后存放到一个字串中
     *
     * @param fName
     * @return
     */
    public static String getJsonFileFromAsset(Context ctx, String fName) {
        String result = null;
        // Any failure leaves result null, so callers get null rather than an exception; the bytes
        // are decoded as UTF-8.
        try {
            InputStream is = ctx.getResources().getAssets().open(fName);
            // available() is used as the full asset length and one read fills the buffer.
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static File getCgmFileDir() {
        File cgmDir = null;
        {
            File appDir = getAppDir();
            if (appDir == null) {
                return null;
            }
            // Folder used by saveCGMStoFile, getErrorLogFileName and getFile.
            cgmDir = new File(appDir, MY_CGM_DIR);
            if (!cgmDir.exists()) {
                cgmDir.mkdirs();
            }
        }

        return cgmDir;
    }

    /**
     * 把一次监测的血糖记录导出为 CSV 文件
     *
     * @param mr
     * @return
     */
    public static boolean saveCGMStoFile(MoniteringRecord mr, List<AverageGlucose> agl) {

        String timeStr = "";
        if (mr != null) {
            Calendar moniTime = Calendar.getInstance();
            moniTime.setTimeInMillis(mr.getBindingTime().getTime());
            // Calendar months start at zero, so one is added: month index 0 becomes 01, and hour 9
            // with minute 5 becomes 0905. With mr null the part stays empty and the name ends in
            // _.csv.
            timeStr = String.format("%04d%02d%02d_%02d%02d",
                    moniTime.get(Calendar.YEAR),
                    moniTime.get(Calendar.MONTH) + 1,
                    moniTime.get(Calendar.DAY_OF_MONTH),
                    moniTime.get(Calendar.HOUR_OF_DAY),
                    moniTime.get(Calendar.MINUTE)
            );
        }
        {
            // Named <mobile number>_<time>.csv in the cgms folder, so two exports with the same
            // binding minute overwrite each other.
            File picFile = new File(getCgmFileDir(), AppConfigUtil.getUSERPROFILE().getMobileNumber() + "_" + timeStr + ".csv");
            // Never true, because a constructor result is never null; a failed write returns false.
            if (picFile == null)
                return false;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(picFile);
                // Header and rows are encoded with the platform default charset; each
                // AverageGlucose becomes one comma-separated line in the header's column order.
                fos.write("bindDuid,duid,index,glucoseTime,glucoseValue,currentValue\n".getBytes());
                for (AverageGlucose ag : agl
                        ) {
                    String output = ag.getMoniteringRecordId() + ","
                            + ag.getDuid() + ","
                            + ag.getDataIndex() + ","
                            + DateTimeUtil.getyyyyMMddHHmm(ag.getCollectTime().getTime()) + ","
                            + ag.getGlucoseValue() + ","
                            + ag.getElectricValue() + "\n";
                    fos.write(output.getBytes());
                }
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                // Here the stream was opened, so it is closed before false is returned.
                try {
                    fos.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
                return false;
            }
        }

        return true;
    }

    /**
     * 当前用户的日志文件
     *
     * @return
     */
    public static File getErrorLogFileName() {

        // The name uses the current user_id, and it is rebuilt for every log entry, so switching
        // users sends later entries to another file.
        File lgFile = new File(getCgmFileDir(), "log_" + AppConfigUtil.getUSERPROFILE().getUser_id() + ".txt");
        return lgFile;
    }

    /**
     * 需要写入日志文件的，都使用本函数
     * 内容先放入队列，由日志线程写入文件
     *
     * @param str
     * @return
     */
    public static boolean writeDeviceLog(String str) {
        try {
            // put on this unbounded queue does not wait; the method returns true even after an
            // interrupt.
            mLogQueue.put(str);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 本函数用于启动一个线程，并且一直运行.
     * mIsLoging 保证只有一个日志线程在写文件。
     */
    public static void startLogThread() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every call starts a new thread; later threads find mIsLoging already true and
                // end, leaving the first as the writer.
                if (mIsLoging) return;

                mIsLoging = true;
                AppConfigUtil.log_d("wy", "startLogThread() " + Thread.currentThread().getId());
                // Runs for the life of the process; take blocks until writeDeviceLog queues text.
                while (true) {
                    String log = null;
                    try {
                        log = mLogQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    File lgFile = FileUtil.getErrorLogFileName();
                    if (lgFile != null) {
                        try {
                            // The file is closed after each entry, so every line reaches disk
                            // before the next take; each entry is <timestamp>: <text> followed by
                            // a tab and a newline.
                            FileWriter fw = new FileWriter(lgFile, true);   //追加到相同的文件中
                            //写入日期时间
                            fw.write(DateTimeUtil.getyyyyMMddHHmmss_ms(System.currentTimeMillis()) + ": " + log);
                            fw.write("\t\n");
                            fw.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        t.start();
    }



    public static void scaleImgUri(Uri imagePathId) {
        long length = 0;
        try {
            // Only reads the path from the Uri and logs the byte count from available(); the file
            // itself is left unchanged.
            File file = new File(imagePathId.getPath());
            FileInputStream fis = null;
            if (file.exists() && file.isFile()) {
                fis = new FileInputStream(file);
                length = fis.available();
                AppConfigUtil.log_d("wy", "文件原大小为 " + length);
            } else {
                AppConfigUtil.log_d("wy", "文件存在file.exists()= " + file.exists());
                fis = null;
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从一个文件里得到URI
     *
     * @param filemn
     * @return
     */
    public static Uri fromFile(File filemn) {

        Uri retUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            retUri = FileProvider.getUriForFile(AppConfigUtil.getApplicationContext(), AppConfigUtil.getApplicationContext().getPackageName() + ".fileprovider", filemn);
        } else {
            retUri = Uri.fromFile(filemn);
        }

        return retUri;
    }


    /**
     * 得到新的文件；
     *
     * @param prefixName
     * @param time
     * @param subffix
     * @return
     */
    public static File getFile(String prefixName, String time, String subffix) {
        // subffix is given without the dot: ("log", "0905", "txt") gives log_0905_<user_id>.txt in
        // the cgms folder.
        File lgFile = new File(getCgmFileDir(), prefixName + "_" + time + "_" + AppConfigUtil.getUSERPROFILE().getUser_id() + "." + subffix);

        return lgFile;
    }
}
