/*
 * Declares the Retrofit POST calls for exercise records: listing them over a time span, creating
 * or updating, fetching sport info and deleting, each with a JSON body. Instances come from
 * ZionHttpClient.getSportService.
 */
package elvarix.com.ysfcgms.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import elvarix.com.ysfcgms.entities.httpEntities.FromTimeToTimeExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.SportInfoDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.SportListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.SportUpEntity;

public interface SportService {

    @POST("/sport/api/get")
    Call<SportListEntity> getSportFromTo(
            @Body FromTimeToTimeExchangeEntity fromTimeToTimeExchangeEntity);

    @POST("/sport/api/create_or_update")
    Call<HttpExchangeEntityBase> createOrUpdateSport(
            @Body SportUpEntity sportUpEntity);

    @POST("/sport/api/get_info")
    Call<SportInfoDownEntity> getSportInfo(
            @Body HttpExchangeEntityBase httpExchangeEntityBase);

    /**
     * Deletion takes the same full SportUpEntity used for creation, not an id-only entity.
     */
    @POST("/sport/api/delete")
    Call<HttpExchangeEntityBase> deleteSport(
            @Body SportUpEntity sportUpEntity);
}
