package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * Wraps a DuidContent as content, together with the base header.
 */
public class DuidEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private DuidContent content;

    public DuidEntity() {
    }

    /**
     * 构造函数
     * @param pid 协议号
     * @param type 类型
     * @param version 版本号
     * @param token 令牌
     * @param content 下面的duid
     */
    public DuidEntity(String pid, int type, String version, String token, DuidContent content) {
        // Header first, then content through the setter.
        super(pid, type, version, token);
        setContent(content);
    }
    public DuidContent getContent() {
        return content;
    }

    public void setContent(DuidContent content) {
        this.content = content;
    }
}
