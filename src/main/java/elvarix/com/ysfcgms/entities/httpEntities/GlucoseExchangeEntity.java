package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.Glucose;

/**
 * 血糖信息交换类
 */
public class GlucoseExchangeEntity extends HttpExchangeEntityBase {
    /**
     * Wrapper for one Glucose record, with the base header fields.
     */
    @Expose(serialize = true)
    private Glucose content;

    /**
     * 带参数的构造函数
     *
     * @param pid    接口ID
     * @param type   类型
     * @param version 版本
     * @param token  TOKEN
     * @param content 血糖记录数据
     */
    public GlucoseExchangeEntity(String pid, int type, String version, String token, Glucose content) {
        // Header first; content is stored without going through the setter.
        super(pid, type, version, token);
        this.content = content;
    }

    public GlucoseExchangeEntity() {
    }

    public Glucose getContent() {
        return content;
    }

    public void setContent(Glucose content) {
        this.content = content;
    }
}
