package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.Food;

/**
 * Sends a Food object as the query content; there is no accessor for it.
 */
public class QueryFoodUpEntity extends HttpExchangeEntityBase {
    public QueryFoodUpEntity(){}
    public QueryFoodUpEntity(String uid, int code, String msg, String err, Food content){
        super(uid, code, msg, err);
        this.content = content;
    }

    /**
     * Exposed so Gson writes the Food payload.
     */
    @Expose(serialize = true)
    private Food content;
}
