/*
 * Declares the device operations. Each one takes a target that is both a Context and a THCallback.
 * connectTh and isConnected return booleans. Every other operation returns nothing and takes an
 * int requestCode, which is the same kind of value that THCallback's bt4ThSuccess and bt4ThFailure
 * receive.
 */
package elvarix.com.ysfcgms.bluetooth;

import android.content.Context;

public interface THFacade<T extends Context & THCallback> {

    //连接
    boolean connectTh(T target, String macString);

    //断开联接
    void disConnection(T target, int requestCode);

    void doAuthorization(T target, int requestCode);

    void getName(T target, int requestCode);

    void getMaxNumber(T target, int requestCode);

    void getSn(T target, int requestCode);

    void startMonitor(T target, int requestCode);

    void stopMonitor(T target, int requestCode);

    void getMonitorStatus(T target, int requestCode);

    void getAllDataCount(T target, int requestCode);

    void getAllData(T target, int requestCode);

    void getAllDataFromIndex(T target, int index, int requestCode);

    void getNumberDataFromIndex(T target, int number, int startIndex, int requestCode);

    void getVersion(T target, int requestCode);

    void getRecord(T target, int requestCode);

    boolean isConnected(T target);
}
