/*
 * Retrofit interface for management goals that sends form-encoded fields instead of an entity
 * body.
 */
package elvarix.com.ysfcgms.service;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import elvarix.com.ysfcgms.entities.httpEntities.GoalListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;

public interface GoalService {
    /**
     * Each map entry becomes one form field name and value in the POST body.
     */
    @FormUrlEncoded
    @POST("/api/managegoal/query")
    Call<GoalListEntity> queryGoal(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/managegoal/update")
    Call<HttpExchangeEntityBase> updateGoal(@FieldMap Map<String, String> params);
}
