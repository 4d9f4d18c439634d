/*
 * Retrofit interface for device services: reading manufacturer info and device info, both returned
 * as an EquipmentTypeListEntity, and binding or unbinding one EquipmentTypeEntity. All four are
 * POSTs whose argument becomes the body, and unlike the other services here, these paths have no
 * trailing slash.
 */
package elvarix.com.ysfcgms.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import elvarix.com.ysfcgms.entities.httpEntities.EquipmentTypeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.EquipmentTypeListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBaseEquipment;

public interface EquipmentService {
    @POST("/device_service/api/device/manufacture/info/get")
    Call<EquipmentTypeListEntity> getDeviceManufactureInfo(@Body HttpExchangeEntityBase httpExchangeEntityBase);

    @POST("/device_service/api/device/info/get")
    Call<EquipmentTypeListEntity> getDeviceInfo(@Body HttpExchangeEntityBaseEquipment httpExchangeEntityBaseEquipment);

    @POST("/device_service/api/device/bind")
    Call<HttpExchangeEntityBase> bindDevice(@Body EquipmentTypeEntity equipmentTypeEntity);

    @POST("/device_service/api/device/unbind")
    Call<HttpExchangeEntityBase> unbindDevice(@Body EquipmentTypeEntity equipmentTypeEntity);

}
