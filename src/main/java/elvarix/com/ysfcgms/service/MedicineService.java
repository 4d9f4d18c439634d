/*
 * Declares the Retrofit POST calls for medication records, medication plans and the medicine
 * catalogue. Each call sends its argument as a JSON body and returns a Call that the caller
 * executes or enqueues. Instances come from ZionHttpClient.getMedicineService, which resolves
 * these absolute paths against the host of the base URL it chose.
 */
package elvarix.com.ysfcgms.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import elvarix.com.ysfcgms.entities.httpEntities.CommonMedicineTypeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.MedicalPlanListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineHierarchyExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineRecordEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineRecordListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineTypeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.StartTimeEndTimeExchangeEntity;

public interface MedicineService {

    /**
     * Unlike the other service interfaces, these paths end with a slash, and Retrofit sends them
     * exactly as written.
     */
    @POST("/medication/api/create_or_update/")
    Call<HttpExchangeEntityBase> create_or_updateMedicineRecord(
            @Body MedicineRecordEntity medicineRecordEntity);

    @POST("/medication/api/get/")
    Call<MedicineRecordListEntity> getMedicineRecord(
            @Body StartTimeEndTimeExchangeEntity startTimeEndTimeExchangeEntity);

    /**
     * Deletion takes the whole record entity rather than an id-only entity, so the caller passes
     * the record it loaded.
     */
    @POST("/medication/api/delete/")
    Call<HttpExchangeEntityBase> deleteMedicineRecord(
            @Body MedicineRecordEntity medicineRecordEntity);


    /**
     * Create and delete both take the plan list entity, and get returns the same type, so one
     * shape carries plans in both directions.
     */
    @POST("/medical_plan/api/create_or_update/")
    Call<HttpExchangeEntityBase> createOrUpdateMedicalPlan(
            @Body MedicalPlanListExchangeEntity medicalPlanListExchangeEntity);

    @POST("/medical_plan/api/get/")
    Call<MedicalPlanListExchangeEntity> getMedicalPlan(
            @Body HttpExchangeEntityBase httpExchangeEntityBase);

    @POST("/medical_plan/api/delete/")
    Call<HttpExchangeEntityBase> deleteMedicalPlan(
            @Body MedicalPlanListExchangeEntity medicalPlanListExchangeEntity);


    @POST("/medicant/api/personal/create/")
    Call<HttpExchangeEntityBase> createPersonalMedicine(
            @Body MedicineExchangeEntity medicineExchangeEntity);

    @POST("/medicant/api/personal/get/")
    Call<MedicineListExchangeEntity> getPersonalMedicine(
            @Body HttpExchangeEntityBase httpExchangeEntityBase);

    /**
     * Returns a hierarchy entity rather than a flat list, unlike the name query and common-use
     * calls below it.
     */
    @POST("/medicant/api/specific_type/get/")
    Call<MedicineHierarchyExchangeEntity> getMedicineHierarchyOfType(
            @Body MedicineTypeEntity medicineTypeEntity);

    @POST("/medicant/api/query_medicant/")
    Call<MedicineListExchangeEntity> queryMedicineFromName(
            @Body MedicineExchangeEntity medicineExchangeEntity);

    @POST("/medicant/api/common_used/get/")
    Call<MedicineListExchangeEntity> getCommonMedicineOfType(
            @Body CommonMedicineTypeEntity commonMedicineTypeEntity);

}
