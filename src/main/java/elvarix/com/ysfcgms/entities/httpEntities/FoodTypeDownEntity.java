/*
 * Receives a list of FoodType entries in content; it has no setter and no explicit constructor, so
 * the list is set only by reflective deserialization.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.FoodType;

public class FoodTypeDownEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private List<FoodType> content;

    public List<FoodType> getContent() {
        return content;
    }
}
