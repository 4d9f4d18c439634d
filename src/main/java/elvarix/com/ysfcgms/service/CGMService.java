/*
 * Retrofit interface for continuous glucose data and reference glucose readings. Every endpoint is
 * a POST with its argument as the body and returns a Call, which sends nothing until executed or
 * enqueued. Device bind and pull-record calls return a MonitoringRecordExchangeEntity. Push,
 * update and delete calls return a DuidListExchangeEntity, and both pull calls take a
 * StartTimeEndTimeExchangeEntity.
 */
package elvarix.com.ysfcgms.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import elvarix.com.ysfcgms.entities.httpEntities.CGlucoseExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.DuidListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.GlucoseExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.GlucoseListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.MonitoringRecordExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.StartTimeEndTimeExchangeEntity;

public interface CGMService {
    /**
     * Sends only the base entity as its body and gets the binding record back.
     */
    @POST("/cgms/device/info/pull/")
    Call<MonitoringRecordExchangeEntity> pullBindingRecord(@Body HttpExchangeEntityBase httpExchangeEntityBase);

    @POST("/cgms/device/bind/")
    Call<MonitoringRecordExchangeEntity> bindDevice(@Body MonitoringRecordExchangeEntity monitoringRecordExchangeEntity);

    /**
     * Unbinding takes the same record type as binding but returns only the base entity.
     */
    @POST("/cgms/device/unbind/")
    Call<HttpExchangeEntityBase> unbindDevice(@Body MonitoringRecordExchangeEntity monitoringRecordExchangeEntity);

    @POST("/cgms/data/push/")
    Call<DuidListExchangeEntity> uploadCG(@Body CGlucoseExchangeEntity cGlucoseExchangeEntity);

    @POST("/cgms/data/update/")
    Call<DuidListExchangeEntity> updateCG(@Body CGlucoseExchangeEntity cGlucoseExchangeEntity);

    @POST("/cgms/data/pull/")
    Call<CGlucoseExchangeEntity> downloadCG(@Body StartTimeEndTimeExchangeEntity startTimeEndTimeExchangeEntity);

    @POST("/reference/data/push/")
    Call<DuidListExchangeEntity> uploadGlucose(@Body GlucoseExchangeEntity glucoseExchangeEntity);

    @POST("/reference/data/update/")
    Call<DuidListExchangeEntity> updateGlucose(@Body GlucoseExchangeEntity glucoseExchangeEntity);

    @POST("/reference/data/pull/")
    Call<GlucoseListExchangeEntity> downloadGlucose(@Body StartTimeEndTimeExchangeEntity startTimeEndTimeExchangeEntity);

    @POST("/reference/data/delete/")
    Call<DuidListExchangeEntity> deleteGlucose(@Body GlucoseExchangeEntity glucoseExchangeEntity);
}
