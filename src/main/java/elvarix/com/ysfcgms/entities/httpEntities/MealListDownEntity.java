/*
 * Receives a list of Meal entries in content; there is no setter and no explicit constructor, so
 * it is filled by reflective deserialization.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.Meal;

/**
 * 用于膳食食物下载类
 */
public class MealListDownEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private List<Meal> content;

    public List<Meal> getContent() {
        return content;
    }
}
