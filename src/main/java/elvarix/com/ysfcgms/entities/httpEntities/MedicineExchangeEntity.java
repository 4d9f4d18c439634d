package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.Medicine;

/**
 * Wraps one Medicine as content, together with the base header fields.
 */
@SuppressWarnings("unused")
public class MedicineExchangeEntity extends HttpExchangeEntityBase {
    public MedicineExchangeEntity() {
    }

    @Expose
    private Medicine content;

    /**
     * 本类的完整构造方法
     *
     * @param pid     接口id
     * @param type    类型
     * @param version 客户端版本号
     * @param token   登录TOKEN
     * @param content 药物信息
     */
    public MedicineExchangeEntity(String pid, int type, String version, String token, Medicine content) {
        // Header first, then content through the setter.
        super(pid, type, version, token);
        setContent(content);
    }

    public Medicine getContent() {
        return content;
    }

    public void setContent(Medicine content) {
        this.content = content;
    }
}
