/*
 * Declares the OAuth calls made against the fixed login host that ZionHttpClient.getWXRetrofit
 * configures: exchanging a code for an access token, refreshing it, fetching user info and
 * checking a token. Every argument travels as a query parameter on a GET request.
 */
package elvarix.com.ysfcgms.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RefreshAccessTokenDown;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireUserInfoDown;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.WXDown;

public interface WXLoginService {

    public static final String GTYPE_authorization_code = "authorization_code";
    public static final String GTYPE_REFRESH_TOKEN = "REFRESH_TOKEN";

    /**
     * This path has no leading slash, so Retrofit appends it to the base URL, which already ends
     * in the sns segment. The other methods start with a slash and name that segment themselves
     * against the host root.
     */
    @GET("oauth2/access_token")
    Call<RequireAccessTokenDown> requireAccessToken(@Query("appid") String appId,
                                                    @Query("secret") String secret,
                                                    @Query("code") String code,
                                                    @Query("grant_type") String grantType);

    @GET("/sns/oauth2/refresh_token")
    Call<RefreshAccessTokenDown> refreshAccessToken(@Query("appid") String appId,
                                                    @Query("refresh_token") String refreshToken,
                                                    @Query("grant_type") String grantType);

    @GET("/sns/userinfo")
    Call<RequireUserInfoDown> requireUserInfo(@Query("access_token") String accessToken,
                                              @Query("openid") String openId,
                                              @Query("lang") String lang);

    @GET("/sns/auth")
    Call<WXDown> authAccessToken(@Query("access_token") String accessToken,
                                 @Query("openid") String openId);

}
