package elvarix.com.ysfcgms.entities;

/**
 * EventBus message: a key that subscribers compare, ignoring case, and an optional content string
 * (a decimal count for the data keys of the Bluetooth service).
 */
public class EBMessage {
    /**
     * Keys posted by the Bluetooth service.
     */
    public static final String SERVICE_COMPLETED = "SERVICE_COMPLETED";
    /**
     * These keys look like broadcast actions but travel only over EventBus. ACTION_ALL_COUNT
     * carries the transmitter total, BATCH_IN the readings received so far, and SUPPLEMENT the
     * stored count.
     */
    public static final String ACTION_DATA_SUPPLEMENT = "com.example.bluetooth.le.ACTION_DATA_SUPPLEMENT";
    public static final String ACTION_DATA_BATCH_IN = "com.example.bluetooth.le.ACTION_DATA_BATCH_IN";
    public static final String ACTION_ALL_COUNT = "com.example.bluetooth.le.ACTION_ALL_COUNT";
    public static final String ACTION_CONNECTION_TIMESOUT = "com.example.bluetooth.le.ACTION_CONNECTION_TIMESOUT";
    public static final String ACTION_WIRED_FAILURE = "com.example.bluetooth.le.ACTION_WIRED_FAILURE";

    private String key;
    /**
     * Null when built with the one-argument constructor.
     */
    private String content;

    public EBMessage(String key){
        this.key = key;
    }

    public EBMessage(String key, String content){
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }
}
