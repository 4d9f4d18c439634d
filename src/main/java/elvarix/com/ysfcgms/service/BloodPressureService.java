/*
 * Retrofit interface for blood pressure records: create or update a record, fetch records for a
 * from/to range, and delete a record. Each method is a POST whose argument becomes the request
 * body, and it returns a Call that sends nothing until it is executed or enqueued.
 */
package elvarix.com.ysfcgms.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import elvarix.com.ysfcgms.entities.httpEntities.BloodPressureEntity;
import elvarix.com.ysfcgms.entities.httpEntities.BloodPressureListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.FromTimeToTimeExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;

public interface BloodPressureService {
    @POST("/bloodpressure/api/create_or_update/")
    Call<HttpExchangeEntityBase> createOrUpdateBloodPressure(@Body BloodPressureEntity bloodPressureEntity);

    @POST("/bloodpressure/api/get/")
    Call<BloodPressureListEntity> getBloodPressureFromTo(@Body FromTimeToTimeExchangeEntity fromTimeToTimeExchangeEntity);

    @POST("/bloodpressure/api/delete/")
    Call<HttpExchangeEntityBase> deleteBloodPressure(@Body BloodPressureEntity bloodPressureEntity);

}
