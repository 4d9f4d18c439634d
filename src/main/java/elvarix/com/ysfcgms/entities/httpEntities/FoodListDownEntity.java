/*
 * Receives a list of Food items in content; having only a getter and the implicit no-arg
 * constructor, it is populated by reflective deserialization.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.Food;

public class FoodListDownEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private List<Food> content;

    public List<Food> getContent() {
        return content;
    }
}
