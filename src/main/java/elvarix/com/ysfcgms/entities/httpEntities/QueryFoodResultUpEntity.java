/*
 * Outgoing exchange message whose content is a QueryFoodResultUpContent; the no-argument
 * constructor chains to the base class implicitly and leaves content null.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class QueryFoodResultUpEntity extends HttpExchangeEntityBase {
    public QueryFoodResultUpEntity(){}
    public QueryFoodResultUpEntity(String pid, int type, String version, String token, QueryFoodResultUpContent content){
        super(pid, type, version, token);
        this.content = content;
    }

    @Expose(serialize = true)
    private QueryFoodResultUpContent content;
}
