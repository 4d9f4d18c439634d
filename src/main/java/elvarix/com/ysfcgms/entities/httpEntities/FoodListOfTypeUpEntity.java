package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * 下载某一种类型食物列表的HTTP上行类
 */
public class FoodListOfTypeUpEntity extends HttpExchangeEntityBase {
    /**
     * Request wrapper that carries the food type and paging fields as content.
     */
    @Expose(serialize = true)
    private FoodListOfTypeUpContent content;

    public FoodListOfTypeUpEntity() {
    }

    /**
     * 下载某一种类型食物列表
     *
     * @param pid     接口ID
     * @param type    类型
     * @param version 版本
     * @param token   token
     * @param content 食物类型、起始序号与记录条数
     */
    public FoodListOfTypeUpEntity(String pid, int type, String version, String token, FoodListOfTypeUpContent content) {
        // Header first, then content assigned directly.
        super(pid, type, version, token);
        this.content = content;
    }
}
