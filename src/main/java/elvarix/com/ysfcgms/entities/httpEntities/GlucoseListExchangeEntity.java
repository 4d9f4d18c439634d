package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.Glucose;

/**
 * 血糖列表数据类
 */
public class GlucoseListExchangeEntity extends HttpExchangeEntityBase {
    /**
     * Wrapper for a list of Glucose records. The list reference is shared with the caller.
     */
    @Expose(serialize = true)
    private List<Glucose> content;

    /**
     * 带参数的构造函数
     * @param pid pid
     * @param type 类型
     * @param version 版本
     * @param token TOKEN
     * @param content 血糖记录list
     */
    public GlucoseListExchangeEntity(String pid, int type, String version, String token, List<Glucose> content) {
        super(pid, type, version, token);
        this.content = content;
    }

    public GlucoseListExchangeEntity() {
    }

    public List<Glucose> getContent() {
        return content;
    }

    public void setContent(List<Glucose> content) {
        this.content = content;
    }
}
