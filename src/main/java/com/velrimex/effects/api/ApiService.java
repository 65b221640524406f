/*
 * Declares the backend endpoints as a Retrofit interface whose methods return RxJava Observables.
 * GET calls put their arguments in the query string, and form-encoded POST calls send them as form
 * fields, taken either from a map, one parameter per entry, or from a single named argument.
 */
package com.velrimex.effects.api;

import com.alibaba.fastjson.JSONObject;
import com.velrimex.effects.bean.AppPayInfo;
import com.velrimex.effects.bean.AppUpdate;
import com.velrimex.effects.bean.CourseBean;
import com.velrimex.effects.bean.ImageModel;
import com.velrimex.effects.bean.Lookup;
import com.velrimex.effects.bean.User;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The backend's calls. Each Observable gives the data of the server's envelope.
 */
public interface ApiService {

    @GET("app/update")
    Observable<AppUpdate> checkUpdate(@QueryMap Map<String, String> params);

    /**
     * Gives the new VIP expiry time in epoch milliseconds.
     */
    @FormUrlEncoded
    @POST("vip/activate")
    Observable<Long> activateVip(@FieldMap Map<String, String> params);

    @GET("pay/info")
    Observable<AppPayInfo> getPayInfo(@QueryMap Map<String, String> params);

    /**
     * Object values in the map are sent in their string form, the way Retrofit writes FieldMap
     * entries.
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<String> submitFeedback(@FieldMap Map<String, Object> params);

    @GET("lookup")
    Observable<Lookup> getLookup(@Query("code") String code);

    @POST("user/logout")
    Observable<String> logout();

    @FormUrlEncoded
    @POST("user/nickname")
    Observable<String> updateNickname(@Field("nickname") String nickname);

    @GET("courses")
    Observable<List<CourseBean>> getCourses(@QueryMap Map<String, Object> params);

    @GET("images")
    Observable<List<ImageModel>> getImages(@QueryMap Map<String, Object> params);

    /**
     * The config comes back as a raw fastjson object rather than a bean, so callers read its keys
     * themselves; AccessibilityController.showEffect accepts such an object.
     */
    @FormUrlEncoded
    @POST("explosion/config")
    Observable<JSONObject> getExplosionConfig(@FieldMap Map<String, Object> params);

    /**
     * Only the email is sent; the returned User carries the token, nickname and email that
     * AuthUtils stores.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<User> login(@Field("email") String email);
}
