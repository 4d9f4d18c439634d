/*
 * Holds one common_medicant_type integer, the content block of CommonMedicineTypeEntity.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * 常用药物类型信息类
 */
@SuppressWarnings("unused")
public class CommonMedicineTypeContent {
    /**
     * Static, so Gson leaves it out of the JSON by default; only the instance field below is
     * serialized.
     */
    public static final int MIXTYPE = 3;

    @Expose
    private int common_medicant_type;

    /**
     * A fresh instance has common_medicant_type 0, the int default.
     */
    public CommonMedicineTypeContent() {
    }

    /**
     * 本类的完整构造方法
     *
     * @param common_medicant_type 常用药物类型
     */
    public CommonMedicineTypeContent(int common_medicant_type) {
        setCommon_medicant_type(common_medicant_type);
    }

    public int getCommon_medicant_type() {
        return common_medicant_type;
    }

    public void setCommon_medicant_type(int common_medicant_type) {
        this.common_medicant_type = common_medicant_type;
    }
}
