/*
 * Declares the Retrofit calls for meal records and the food catalogue. Each method sends its
 * argument as a JSON POST body through the converter that ZionHttpClient installs, and returns a
 * Call that runs only once the caller executes or enqueues it. The meal methods create, update,
 * delete and list records over a time span. The food methods browse types, list the foods of a
 * type, search by name and report search results. Instances come from
 * ZionHttpClient.getMealService.
 */
package elvarix.com.ysfcgms.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import elvarix.com.ysfcgms.entities.httpEntities.DuidEntity;
import elvarix.com.ysfcgms.entities.httpEntities.FoodListDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.FoodListOfTypeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.FoodTypeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.FromTimeToTimeExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.MealListDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MealUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.QueryFoodResultUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.QueryFoodUpEntity;

public interface MealService {

    /**
     * One endpoint serves both creation and update, and the reply is only the base exchange
     * entity, with no meal data.
     */
    @POST("/meal/api/create_or_update")
    Call<HttpExchangeEntityBase> createOrUpdateMeal(
            @Body MealUpEntity mealUpEntity);

    @POST("/meal/api/delete")
    Call<HttpExchangeEntityBase> deleteMeal(
            @Body DuidEntity duidEntity);

    @POST("/meal/api/get")
    Call<MealListDownEntity> getMealFromTo(
            @Body FromTimeToTimeExchangeEntity fromTimeToTimeExchangeEntity);

    /**
     * Takes the bare base entity as its body, so no filter beyond what that base carries is sent.
     */
    @POST("/food/api/get_type")
    Call<FoodTypeDownEntity> getFoodType(
            @Body HttpExchangeEntityBase httpExchangeEntityBase);

    @POST("/food/api/get_specific_type")
    Call<FoodListDownEntity> getFoodOfSpecificType(
            @Body FoodListOfTypeUpEntity foodListOfTypeUpEntity);

    @POST("/food/api/query_food")
    Call<FoodListDownEntity> queryFoodFromName(
            @Body QueryFoodUpEntity queryFoodUpEntity);

    @POST("/food/api/query_result")
    Call<HttpExchangeEntityBase> uploadQueryResult(
            @Body QueryFoodResultUpEntity queryFoodResultUpEntity);
}
