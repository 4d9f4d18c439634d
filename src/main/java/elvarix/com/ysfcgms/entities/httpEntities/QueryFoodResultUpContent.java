/*
 * Pairs a food identifier with the search name it was found under; the class has no getters, so
 * Gson reads these fields directly.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class QueryFoodResultUpContent {
    @Expose(serialize = true)
    private String food_duid;
    @Expose(serialize = true)
    private String search_name;
    public QueryFoodResultUpContent(){}
    public QueryFoodResultUpContent(String foodDuid, String searchName){
        food_duid = foodDuid;
        search_name = searchName;
    }
}
