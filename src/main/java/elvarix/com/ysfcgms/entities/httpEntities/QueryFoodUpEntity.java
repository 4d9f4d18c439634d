/*
 * Outgoing exchange message carrying one Food as content after the base header; content is set
 * only in the constructor and Gson reads it through its field.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.Food;

public class QueryFoodUpEntity extends HttpExchangeEntityBase {
    public QueryFoodUpEntity(){}
    public QueryFoodUpEntity(String pid, int type, String version, String token, Food content){
        super(pid, type, version, token);
        this.content = content;
    }

    @Expose(serialize = true)
    private Food content;
}
