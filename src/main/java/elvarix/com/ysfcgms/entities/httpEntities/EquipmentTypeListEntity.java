/*
 * Carries a list of EquipmentType entries as content with the standard header from
 * HttpExchangeEntityBase. It extends the plain base rather than HttpExchangeEntityBaseEquipment,
 * so unlike EquipmentTypeEntity it has no user_duid field.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.EquipmentType;

@SuppressWarnings("unused")
public class EquipmentTypeListEntity extends HttpExchangeEntityBase {
    /**
     * Leaves the header strings and content null and type at 0.
     */
    public EquipmentTypeListEntity(){}

    @Expose
    private List<EquipmentType> content;

    /**
     * 本类的完整构造方法
     * @param pid 接口ID
     * @param type 类型
     * @param version 客户端版本号
     * @param token 登录TOKEN
     * @param content 设备列表
     */
    public EquipmentTypeListEntity(String pid, int type,
                                   String version, String token,
                                   List<EquipmentType> content) {
        super(pid, type, version, token);
        setContent(content);
    }

    public List<EquipmentType> getContent() {
        return content;
    }

    public void setContent(List<EquipmentType> content) {
        this.content = content;
    }
}
