package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * Wrapper that sends one CommonMedicineTypeContent as content. The default constructor leaves
 * every header field unset.
 */
public class CommonMedicineTypeEntity extends HttpExchangeEntityBase {
    @Expose
    private CommonMedicineTypeContent content;

    public CommonMedicineTypeEntity() {
    }

    /**
     * 本类的完整构造方法
     *
     * @param pid     接口id
     * @param type    类型
     * @param version 客户端版本号
     * @param token   登录TOKEN
     * @param content 常用药物类型对象
     */
    public CommonMedicineTypeEntity(String pid, int type, String version, String token, CommonMedicineTypeContent content) {
        // The base header is filled before content is set.
        super(pid, type, version, token);
        setContent(content);
    }

    public CommonMedicineTypeContent getContent() {
        return content;
    }

    public void setContent(CommonMedicineTypeContent content) {
        this.content = content;
    }
}
