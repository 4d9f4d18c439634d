package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.EquipmentType;

/**
 * Uses the equipment base class, so the user_duid field is also filled when the constructor with
 * arguments runs.
 */
@SuppressWarnings("unused")
public class EquipmentTypeEntity extends HttpExchangeEntityBaseEquipment {
    public EquipmentTypeEntity() {
    }

    @Expose
    private EquipmentType content;

    /**
     * 本类的完整构造方法
     * @param pid 接口id
     * @param type 类型
     * @param version 客户端版本号
     * @param token 登录TOKEN
     * @param content 设备类型实例
     */
    public EquipmentTypeEntity(String pid, int type, String version, String token, EquipmentType content) {
        // The equipment base reads the user profile here, so a profile must already be loaded.
        super(pid, type, version, token);
        setContent(content);
    }

    public EquipmentType getContent() {
        return content;
    }

    public void setContent(EquipmentType content) {
        this.content = content;
    }
}
