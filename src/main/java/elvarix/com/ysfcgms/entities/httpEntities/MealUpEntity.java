package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.Meal;

/**
 * 用于膳食的HttpExchange上行类
 */
public class MealUpEntity extends HttpExchangeEntityBase {
    /**
     * Request wrapper for one Meal, with the base header fields.
     */
    @Expose(serialize = true)
    private Meal content;

    public MealUpEntity() {

    }

    /**
     * 带参数的构造函数
     * @param pid    接口ID
     * @param type   类型
     * @param buildVersion  应用版本
     * @param token  令牌
     * @param content 膳食Content
     */
    public MealUpEntity(String pid, int type, String buildVersion, String token, Meal content) {
        // The header fields are set first; content is then set through the setter.
        super(pid, type, buildVersion, token);
        setContent(content);
    }
    public Meal getContent() {
        return content;
    }

    public void setContent(Meal content) {
        this.content = content;
    }
}
