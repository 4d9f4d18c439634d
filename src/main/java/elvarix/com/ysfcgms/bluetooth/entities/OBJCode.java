/*
 * Sub-command byte that says which device setting or data set a frame concerns.
 * RequestBean.toTrancation writes it right after the OPCode byte, and ResponseBean reads it from
 * index 4. Each constant stores a name, a description and its wire value. valueOf(Byte) maps wire
 * bytes back to constants.
 */
package elvarix.com.ysfcgms.bluetooth.entities;

//子命令字
public enum OBJCode {

    ZIONVCC("ZIONVCC", "自动传送电压", Byte.valueOf("0")),
    VOLTAGE("VOLTAGE", "极化电压配置项", Byte.valueOf("1")),
    RECORD("RECORD", "日志", Byte.valueOf("2")),
    NDFI("NDFI", "N Data From Index", Byte.valueOf("4")),
    ADFI("ADFI", "All Data From Index", Byte.valueOf("5")),
    AC("AC", "All data Count", Byte.valueOf("6")),
    AD("AD", "All Data", Byte.valueOf("7")),
    MONITOR("MONITOR", "监测状态", Byte.valueOf("8")),
    ADVINTV("ADVINTV", "广播间隔", Byte.valueOf("9")),
    AUTHO("AUTHO", "授权", Byte.valueOf("11")),
    PW("PW", "密码", Byte.valueOf("12")),
    CLEINTV("CLEINTV", "采集间隔", Byte.valueOf("13")),
    CLENUM("CLENUM", "生成P 值的样本个数", Byte.valueOf("14")),
    NAME("NAME", "名字", Byte.valueOf("15")),
    MAXNUM("MAXNUM", "最大采集样本个数", Byte.valueOf("16")),
    CON_DIS("CON_DIS", "断开连接", Byte.valueOf("18")),
    SN("SN", "SN", Byte.valueOf("19")),
    VERSION("VERSION", "VERSION", Byte.valueOf("20")),
    VERSION_NEW("VERSION_NEW", "VERSION_NEW", Byte.valueOf("48")),
    CLET_ID("CLET_ID", "CLET_ID", Byte.valueOf("21")),

    AUTO_UPLOAD("AUTO_UPLOAD", "AUTO_UPLOAD", Byte.valueOf("56")) ;

    /**
     * This name field is separate from Enum.name(); getName and setName read and write this field
     * only.
     */
    private String name;
    private Byte value;
    private String description;

    /**
     * The two-argument form leaves description null.
     */
    OBJCode(String name, Byte value) {
        this.name = name;
        this.value = value;
    }

    OBJCode(String name, String desc, Byte value) {
        this.name = name;
        this.value = value;
        this.description = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Byte getValue() {
        return value;
    }

    /**
     * This changes the byte on a constant that is shared by the whole process. valueOf(Byte)
     * switches on fixed literals, not on this field, so a changed value would no longer map back
     * to its constant.
     */
    public void setValue(Byte value) {
        this.value = value;
    }

    /**
     * This overload works beside the generated valueOf(String). The switch unboxes its argument,
     * so a null Byte throws NullPointerException. The case labels mix decimal and hex; for
     * example, 0x14 (20) gives VERSION and 0x38 (56) gives AUTO_UPLOAD.
     */
    public static OBJCode valueOf(Byte value) {
        switch (value) {
            case 48:
                return OBJCode.VERSION_NEW;
            case 0:
                return OBJCode.ZIONVCC;
            case 1:
                return OBJCode.VOLTAGE;
            case 2:
                return OBJCode.RECORD;
            case 4:
                return OBJCode.NDFI;
            case 5:
                return OBJCode.ADFI;
            case 6:
                return OBJCode.AC;
            case 7:
                return OBJCode.AD;
            case (byte) 0x9:
                return OBJCode.ADVINTV;
            case (byte) 0x8:
                return OBJCode.MONITOR;
            case 0xB:
                return OBJCode.AUTHO;
            case 0xC:
                return OBJCode.PW;
            case 0xD:
                return OBJCode.CLEINTV;
            case 0xE:
                return OBJCode.CLENUM;
            case 0xF:
                return OBJCode.NAME;
            case 0x10:
                return OBJCode.MAXNUM;
            case 0x12:
                return OBJCode.CON_DIS;
            case 0x13:
                return OBJCode.SN;
            case 0x14:
                return OBJCode.VERSION;

            case 0x15:
                return OBJCode.CLET_ID;

            case (byte)0x38:
                return OBJCode.AUTO_UPLOAD;

        }
        // Bytes that have no constant, such as 3, 10, 17 or any negative byte, end up here.
        // ResponseBean stores the resulting null as its objCode.
        return null;
    }
}
