package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * Wraps a DuidListContent.
 */
public class DuidListExchangeEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private DuidListContent content;

    public DuidListExchangeEntity() {
    }

    /**
     * 构造函数
     * @param pid 协议号
     * @param type 类型
     * @param buildVersion 程序版本
     * @param token 令牌
     * @param content 用下面的duid
     */
    public DuidListExchangeEntity(String pid, int type, String buildVersion, String token, DuidListContent content) {
        // Content is assigned directly rather than through the setter; either way, only the field
        // is written.
        super(pid, type, buildVersion, token);
        this.content = content;
    }

    public DuidListContent getContent() {
        return content;
    }

    public void setContent(DuidListContent content) {
        this.content = content;
    }
}
