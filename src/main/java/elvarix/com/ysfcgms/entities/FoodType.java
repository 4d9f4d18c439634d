package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A food category from the server with its first page of foods; more pages are appended to
 * food_list.
 */
public class FoodType {
    @Expose
    private Integer food_type_id;
    @Expose
    private String food_type_name;
    @Expose
    private List<Food> food_list;

    public Integer getFood_type_id() {
        return food_type_id;
    }

    public String getFood_type_name() {
        return food_type_name;
    }

    public List<Food> getFood_list() {
        return food_list;
    }
}
