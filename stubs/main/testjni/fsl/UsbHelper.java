/*
 * Stand-in for testjni.fsl.UsbHelper, the JNI wrapper (its native library is not available) that
 * talks to a FreeStyle Libre reader over USB. It has only the members GetLibreDataActivity calls.
 *
 * The reader is played by a plain text file named by the Java system property
 * ysfcgms.libre.file, one entry per line:
 *   sn <serial number of the reader>
 *   auto <record>      an automatic (15 minute) reading
 *   manual <record>    a manual scan
 * Any other line (empty, or a comment starting with #) is skipped. <record> is the comma-separated
 * line the reader gives: [0] index, [1] not read, [2] month, [3] day, [4] year in two digits,
 * [5] hour, [6] minute, then the glucose in mg/dL at [13] for auto records and at [12] for manual
 * ones (fields not named here are not read; write 0). Example:
 *   sn JGMA0001
 *   auto 1,0,3,15,24,8,0,0,0,0,0,0,0,126
 *   manual 2,0,3,15,24,8,5,0,0,0,0,0,130
 *
 * Without the property, or when the file does not exist, no reader is attached: getDeviceHandle()
 * returns -1, getDeviceName() returns null and initialize() throws, which the activity shows as
 * "no device connected".
 */
package testjni.fsl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UsbHelper {
    /**
     * getAutoData and getManualData return this when size is smaller than the number of records.
     */
    private static final int BUFFER_TOO_SMALL = -99;

    private File mFile;
    private String mSn;
    private List<String> mAutoData = new ArrayList<>();
    private List<String> mManualData = new ArrayList<>();

    public UsbHelper(Context context) {
        String name = System.getProperty("ysfcgms.libre.file");
        if (name != null && new File(name).isFile()) {
            mFile = new File(name);
        }
    }

    public int getDeviceHandle() {
        return mFile == null ? -1 : 1;
    }

    public String getDeviceName() {
        return mFile == null ? null : mFile.getPath();
    }

    public void initialize(int fileDescriptor, String devicePath) throws IOException {
        if (fileDescriptor < 0 || devicePath == null) {
            throw new IllegalStateException("没有连接设备");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(devicePath), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("sn ")) {
                    mSn = line.substring(3).trim();
                } else if (line.startsWith("auto ")) {
                    mAutoData.add(line.substring(5).trim());
                } else if (line.startsWith("manual ")) {
                    mManualData.add(line.substring(7).trim());
                }
            }
        } finally {
            reader.close();
        }
    }

    public String getDeviceSn() {
        return mSn;
    }

    public int getAutoData(List<String> list, int size) {
        return copy(mAutoData, list, size);
    }

    public int getManualData(List<String> list, int size) {
        return copy(mManualData, list, size);
    }

    public void deviceExit() {
        mSn = null;
        mAutoData.clear();
        mManualData.clear();
    }

    /**
     * Returns the number of records added to list, or BUFFER_TOO_SMALL without adding any.
     */
    private int copy(List<String> records, List<String> list, int size) {
        if (records.size() > size) {
            return BUFFER_TOO_SMALL;
        }
        list.addAll(records);
        return records.size();
    }
}
