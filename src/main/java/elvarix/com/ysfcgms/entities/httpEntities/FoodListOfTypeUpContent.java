/*
 * Holds paging arguments for the food list of one type: a food type id, a starting index and a
 * count. It extends HttpExchangeEntityBase, so its inherited exposed fields, including device, are
 * serialized along with these.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class FoodListOfTypeUpContent extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private Integer food_type_id;
    @Expose(serialize = true)
    private Integer from_index;
    @Expose(serialize = true)
    private Integer limit;

    public FoodListOfTypeUpContent() {
    }

    /**
     * 获取某一类型食物的content部分
     *
     * @param food_type_id 食物类型ID
     * @param from_index   开始的序号
     * @param limit        一次需要获取的数量
     */
    public FoodListOfTypeUpContent(Integer food_type_id, Integer from_index, Integer limit) {
        this.food_type_id = food_type_id;
        this.from_index = from_index;
        this.limit = limit;
    }
}
