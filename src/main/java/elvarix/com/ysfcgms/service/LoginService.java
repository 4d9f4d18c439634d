/*
 * Retrofit interface for accounts and shared data: verification codes, registration, login and
 * logout, pushing and pulling user info, dictionary downloads, and WeChat sign-in and binding.
 * Every call is a POST whose single argument is the request body. Each returns a Call that sends
 * nothing until it is executed or enqueued.
 */
package elvarix.com.ysfcgms.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import elvarix.com.ysfcgms.entities.httpEntities.DictItemGruopListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.LogOutHttpExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.LoginHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.LoginHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RegisterHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RegisterHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireDictHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireUserInfoHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireUserInfoHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireVCodeHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireVCodeHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UserProfileContentHttpExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.VerifyVCodeHttpExchangeUpEntity;

public interface LoginService {
    /**
     * Creating a code returns its own response entity, while testing a code returns only the base
     * entity.
     */
    @POST("/users/veri_code/create/")
    Call<RequireVCodeHttpExchangeDownEntity> requireVCode(@Body RequireVCodeHttpExchangeUpEntity requireVCodeHttpExchangeUpEntity);

    @POST("/users/veri_code/test/")
    Call<HttpExchangeEntityBase> verifyVCode(@Body VerifyVCodeHttpExchangeUpEntity verifyVCodeHttpExchangeUpEntity);

    @POST("/users/register/")
    Call<RegisterHttpExchangeDownEntity> registerVCode(@Body RegisterHttpExchangeUpEntity registerHttpExchangeUpEntity);

    @POST("/users/login/")
    Call<LoginHttpExchangeDownEntity> login(@Body LoginHttpExchangeUpEntity loginHttpExchangeUpEntity);

    @POST("/users/logout/")
    Call<HttpExchangeEntityBase> logOut(@Body LogOutHttpExchangeEntity logOutHttpExchangeEntity);

    @POST("/users/info/push/")
    Call<UpdateUserInfoHttpExchangeDownEntity> updateUserInfo(@Body UpdateUserInfoHttpExchangeUpEntity updateUserInfoHttpExchangeUpEntity);

    @POST("/users/info/pull/")
    Call<RequireUserInfoHttpExchangeDownEntity> getUserInfo(@Body RequireUserInfoHttpExchangeUpEntity requireUserInfoHttpExchangeUpEntity);

    /**
     * Returns the raw ResponseBody instead of a mapped entity, so the caller has to read, parse
     * and close it.
     */
    @POST("/data/dict/pull/")
    Call<ResponseBody> getDict(@Body RequireDictHttpExchangeUpEntity requireDictHttpExchangeUpEntity);

    /**
     * The newer dictionary call sends an empty base entity and gets a typed group list back.
     */
    @POST("/data/dict/pull_new/")
    Call<DictItemGruopListEntity> getDictNew(@Body HttpExchangeEntityBase empty);

    /**
     * Sign-in and binding send and receive the same UserProfileContentHttpExchangeEntity; only the
     * path differs.
     */
    @POST("/users/wechat/")
    Call<UserProfileContentHttpExchangeEntity> thirdPartyLogin(@Body UserProfileContentHttpExchangeEntity userProfileContentHttpExchangeEntity);

    @POST("/users/wechat/bind/")
    Call<UserProfileContentHttpExchangeEntity> bindWX(@Body UserProfileContentHttpExchangeEntity entity);
}
