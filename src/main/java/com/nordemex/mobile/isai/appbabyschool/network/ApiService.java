/*
 * Declares the school server's HTTP calls for Retrofit, which ApiClient turns into an
 * implementation bound to its base URL. Each method is one request: a path relative to that base,
 * with @Query arguments added to the URL and @Body objects written as JSON through the Gson
 * converter. The answer is parsed into the declared type. Every method returns an RxJava
 * Observable whose request runs only when it is subscribed; the shown callers pick the io thread
 * for the call and the main thread for the answer. A non-2xx answer arrives as an HttpException in
 * onError.
 */
package com.nordemex.mobile.isai.appbabyschool.network;

import com.nordemex.mobile.isai.appbabyschool.vo.Album;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingModel;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardChild;
import com.nordemex.mobile.isai.appbabyschool.vo.QiniuUpToken;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The school server's calls.
 */
public interface ApiService {

    @GET("api/students")
    Observable<List<DigitalBaseModel>> getStudentInfo(@Query("userId") long userId, @Query("schoolId") int schoolId,
                                                      @Query("apiToken") String apiToken);

    /**
     * targetType 1 lists classes. A student id limits them to that student's classes.
     */
    @GET("api/msgTargets")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId,
                                             @Query("targetType") int targetType, @Query("name") String name,
                                             @Query("parentId") String parentId, @Query("studentId") String studentId,
                                             @Query("apiToken") String apiToken);

    /**
     * Unlike getStudentInfo, the id here goes out as a string.
     */
    @GET("api/teachings")
    Observable<List<TeachingModel>> getTeachingInfo(@Query("studentId") String studentId, @Query("schoolId") int schoolId,
                                                    @Query("apiToken") String apiToken);

    /**
     * contentType "V" for videos, "A" for audio.
     */
    @GET("api/teachingContents")
    Observable<List<TeachingContentModel>> getTeachingContentInfo(@Query("teachingId") String teachingId,
                                                                  @Query("contentType") String contentType,
                                                                  @Query("apiToken") String apiToken);

    /**
     * The paging numbers go out as plain query values; with startIndex 20 and count 10 the URL
     * carries startIndex=20&count=10 next to the other queries.
     */
    @GET("api/payFeeNotifies")
    Observable<List<PayFeeNotify>> getPayFeeNotifyList(@Query("userId") long userId, @Query("schoolId") int schoolId,
                                                       @Query("notifyId") long notifyId, @Query("startIndex") int startIndex,
                                                       @Query("count") int count, @Query("apiToken") String apiToken);

    /**
     * The only call here with neither a user id nor the API token.
     */
    @GET("api/qiniuUpToken")
    Observable<QiniuUpToken> getQiniuUpToken(@Query("key") String key, @Query("orientation") int orientation,
                                             @Query("sourceTag") String sourceTag);

    /**
     * The device object is serialized as the JSON body; the answer wraps a string in
     * RequestResult.
     */
    @POST("api/jpushDevice")
    Observable<RequestResult<String>> postJPushDevice(@Body BodyParam.JPushDevice device);

    /**
     * Uses PUT rather than POST; the answer wraps a string in RequestResult.
     */
    @PUT("api/pumpkinCardParent")
    Observable<RequestResult<String>> putPumpkinCardParent(@Body BodyParam.PumpkinCardParent param);

    /**
     * The answer is a PumpkinCard itself, not a RequestResult wrapper.
     */
    @GET("api/pumpkinCardParent")
    Observable<PumpkinCard> getPumpkinCardParentSingle(@Query("userId") long userId, @Query("detailId") long detailId,
                                                       @Query("apiToken") String apiToken);

    /**
     * Loaded by PumpkinCardParentFragment for its list.
     */
    @GET("api/pumpkinCardParentList")
    Observable<List<PumpkinCardChild>> getPumpkinCardParentList(@Query("userId") long userId, @Query("schoolId") int schoolId,
                                                                @Query("apiToken") String apiToken);

    /**
     * Like postPumpkinCard below, this POST answers with the card itself rather than a
     * RequestResult.
     */
    @POST("api/pumpkinCardApprove")
    Observable<PumpkinCard> approvePumpkinCard(@Body BodyParam.PumpkinCardSchoolReview param);

    @POST("api/pumpkinCard")
    Observable<PumpkinCard> postPumpkinCard(@Body BodyParam.PumpkinCardSchool param);

    /**
     * forReview goes out as true or false in the query.
     */
    @GET("api/pumpkinCard")
    Observable<PumpkinCard> getPumpkinCardSingle(@Query("userId") long userId, @Query("reportCardId") long reportCardId,
                                                 @Query("forReview") boolean forReview, @Query("apiToken") String apiToken);

    /**
     * A school file's URL (data), which ends in the file's own name.
     */
    @GET("api/schoolFile")
    Observable<RequestResult<String>> getSchoolFileUrl(@Query("fileId") long fileId, @Query("apiToken") String apiToken);

    /**
     * Loaded by SchoolActivityFragment for its album list.
     */
    @GET("api/albums")
    Observable<List<Album>> getAlbumList(@Query("userId") long userId, @Query("schoolId") int schoolId,
                                         @Query("apiToken") String apiToken);
}
