package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * Wraps a FromTimeToTimeContent.
 */
public class FromTimeToTimeExchangeEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private FromTimeToTimeContent content;

    /**
     * 起始时间到结束时间的HttpExchangeEntity部分
     *
     * @param pid          接口ID
     * @param type         类型
     * @param buildVersion 应用版本号
     * @param token        登录令牌
     * @param content      时间段内容块
     */
    public FromTimeToTimeExchangeEntity(String pid, int type, String buildVersion, String token, FromTimeToTimeContent content) {
        // Base header first, then content assigned directly.
        super(pid, type, buildVersion, token);
        this.content = content;
    }

    /**
     * 一个默认的构造函数
     */
    public FromTimeToTimeExchangeEntity() {
    }

    public FromTimeToTimeContent getContent() {
        return content;
    }

    public void setContent(FromTimeToTimeContent content) {
        this.content = content;
    }
}
