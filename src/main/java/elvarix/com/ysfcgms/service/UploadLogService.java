/*
 * Declares a multipart upload of one file plus a description part to the user-log endpoint. The
 * map's entries travel as URL query parameters, not as form parts.
 */
package elvarix.com.ysfcgms.service;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;

public interface UploadLogService {
    @Multipart
    @POST("/api/v1/userlog/create")
    Call<HttpExchangeEntityBase> upload(
            @Part("description") RequestBody description,
            @Part MultipartBody.Part file,
            @QueryMap Map<String, String> map);
}
