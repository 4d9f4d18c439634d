/*
 * Retrofit interface for lab examinations: downloading the check items and the recorded events,
 * uploading or updating one examination, and deleting one. Each call is a POST with its entity as
 * the body. The upload returns an UpdateTimeEntity, the same type that the event download takes as
 * its body.
 */
package elvarix.com.ysfcgms.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import elvarix.com.ysfcgms.entities.httpEntities.ExamineEntity;
import elvarix.com.ysfcgms.entities.httpEntities.ExamineListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.LabCheckGroupListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateTimeEntity;

public interface ExamineService {
    @POST("/examine/api/item/download/")
    Call<LabCheckGroupListEntity> getLabCheckInfo(@Body HttpExchangeEntityBase httpExchangeEntityBase);

    @POST("/examine/api/event/download/")
    Call<ExamineListEntity> getExamine(@Body UpdateTimeEntity updateTimeEntity);

    @POST("/examine/api/upload_or_update/")
    Call<UpdateTimeEntity> createOrUpdateExamine(@Body ExamineEntity examineEntity);

    @POST("/examine/api/delete/")
    Call<HttpExchangeEntityBase> deleteExamine(@Body ExamineEntity examineEntity);


}
