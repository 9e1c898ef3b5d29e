/*
 * Central access point for the app's HTTP services and its local database helpers. An Api instance
 * gets two Retrofit adapters, a DbAdapter and a debug flag by injection. get and getMobileService
 * turn a service interface into a Retrofit proxy, or in debug mode into the class of the same name
 * with a Test suffix. The static call helpers wrap an ApiFunc in an Observable that emits the
 * function's one result when subscribed, and callAsync adds a re-login on code 10005, retries, a
 * timeout and the io scheduler. The nested interfaces declare the endpoints, and UserManager and
 * HttpLogger serve the database and request logging.
 */
package com.prirator.studyfun.api;

import com.prirator.studyfun.api.json.BoundAccountResult;
import com.prirator.studyfun.api.json.CalendarResult;
import com.prirator.studyfun.api.json.CheckUpdateResult;
import com.prirator.studyfun.api.json.CountryResult;
import com.prirator.studyfun.api.json.LoginResult;
import com.prirator.studyfun.api.json.NullResult;
import com.prirator.studyfun.api.json.RegistCodeResult;
import com.prirator.studyfun.api.json.RegisterUserResult;
import com.prirator.studyfun.api.json.SetUserNameResult;
import com.prirator.studyfun.api.json.TeachingSnapshotRecordResult;
import com.prirator.studyfun.api.json.TeachingSnapshotResult;
import com.prirator.studyfun.api.json.UserProfileResult;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.logic.shared.bean.User;
import com.prirator.support.app.App;
import com.prirator.support.database.DbAdapter;
import com.prirator.support.database.DbClient;
import com.prirator.support.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import retrofit.RestAdapter;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class Api {
    private static final String TAG = "Api";
    /**
     * These are public and mutable, and the overloads without a timeout read them at each call, so
     * a change affects only Observables built afterwards; for example, 10 with SECONDS gives a
     * ten-second limit.
     */
    public static long defaultTimeout = 10;
    public static TimeUnit defaultUnit = TimeUnit.SECONDS;
    /**
     * This value is passed to retry, so it counts resubscriptions after the first run: with 2,
     * func may run up to three times for one subscription.
     */
    public static int retryCount = 2;

    /**
     * In debug mode this is appended to the binary name of a service interface to find its Test
     * class.
     */
    private static final String TEST_SUFFIX = "Test";

    /**
     * Api$$InjectAdapter fills these under the keys mobile-service and studyfun; getMobileService
     * builds proxies on the first adapter and get builds them on the second.
     */
    @Inject @Named("mobile-service") RestAdapter mobileApi;
    @Inject @Named("studyfun") RestAdapter studyfunApi;
    @Inject DbAdapter dbAdapter;
    /**
     * When true, get and getMobileService leave the adapters untouched and return reflectively
     * created Test classes instead.
     */
    @Inject Boolean debug;

    /**
     * Creates a database-backed helper by reflection. service must have a public constructor
     * taking one DbAdapter, which receives the injected dbAdapter; for example,
     * getFromDatabase(UserManager.class) returns a UserManager over that adapter.
     */
    public <T> T getFromDatabase(Class<T> service) {
        try {
            // Class.forName resolves the class again by name before the constructor lookup, and an
            // exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException.
            return service.cast(Class.forName(service.getName()).getConstructor(DbAdapter.class)
                    .newInstance(dbAdapter));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached after any of the caught failures, once its stack trace has been printed, so
        // callers must be ready for null.
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getMobileService(Class<T> service) {
        if (debug) {
            // Nested types use their binary name, so Api.AccountApi gives
            // com.prirator.studyfun.api.Api$AccountApiTest, which is the nested AccountApiTest
            // below; newInstance needs an accessible no-argument constructor on it.
            String name = service.getName() + TEST_SUFFIX;
            T i = null;
            try {
                i = service.cast(Class.forName(name).newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // i stays null when the Test class is absent or cannot be instantiated.
            return i;
        } else {
            // Retrofit builds a proxy whose methods issue the HTTP requests described by the
            // interface's annotations.
            return mobileApi.create(service);
        }
    }

    /**
     * Same as getMobileService, but outside debug mode the proxy is bound to the studyfun adapter.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> service) {
        if (debug) {
            String name = service.getName() + TEST_SUFFIX;
            T i = null;
            try {
                // This is the same lookup as in getMobileService, so a new stub object is created
                // on every call.
                i = service.cast(Class.forName(name).newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            return i;
        } else {
            // A new proxy is created on every call, and its requests go through the studyfun
            // adapter.
            return studyfunApi.create(service);
        }
    }

    /**
     * Wraps func in an Observable that does nothing until subscribed. It then runs synchronously
     * on the subscribing thread, with no scheduler, retry or timeout applied.
     */
    public static <T> Observable<T> call(final ApiFunc<T> func) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                // The Api is looked up again on each subscription, not when the Observable is
                // built.
                Api api = App.current().require(Api.class);

                try {
                    T ret = func.call(api);

                    // One result is emitted and then completion. Any exception from func,
                    // ApiException included, goes to onError instead, and nothing is emitted.
                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Uses defaultTimeout and defaultUnit as they stand at this moment.
     */
    public static <T extends ApiRet<?>> Observable<T> callAsync(final ApiFunc<T> func) {
        return callAsync(func, defaultTimeout, defaultUnit);
    }

    /**
     * Results are limited to ApiRet because the response code is inspected for the token refresh
     * below.
     */
    public static <T extends ApiRet<?>> Observable<T> callAsync(final ApiFunc<T> func,
            long timeout, TimeUnit timeUnit) {
        // Unlike call, the Api is resolved once when the Observable is built, so every retry
        // reuses this instance.
        final Api api = App.current().require(Api.class);

        // Order matters in the chain below. retry resubscribes to this source after an error, and
        // timeout then bounds the whole retried sequence until its single item appears.
        // subscribeOn moves all of it onto the io scheduler instead of the subscribing thread.
        Observable<T> ob = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    T ret = func.call(api);
                    // Code 10005 while the account is active triggers a re-login with the user's
                    // stored name and password, source 2 and locale CN. The login runs
                    // synchronously through the studyfun AccountApi.
                    if (ret.getCode() > 0 && ret.getCode() == 10005 && (Account.current.isActive())) {
                        ApiRet<LoginResult> loginResult = api.get(AccountApi.class).login(Account.current.getUser().getName(),
                                Account.current.getUser().getPassword(), 2, "CN");
                        // Only a successful login (code 0) stores the new token and forces a
                        // rerun; with any other login code the original 10005 result is emitted to
                        // the subscriber.
                        if (loginResult.getCode() == 0) {
                            Account.current.getUser().setToken(loginResult.getValue().getToken());
                            // rethrown below so that retry() runs the call again with the new token
                            throw new IllegalArgumentException();
                        }
                    }
                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                } catch (IllegalArgumentException e){
                    throw e;
                } catch (Exception e) {
                    // Other exceptions, ApiException included, are sent to onError, and retry
                    // still resubscribes on them, so func can rerun for these as well.
                    subscriber.onError(e);
                }
            }
        }).retry(retryCount).timeout(timeout, timeUnit).subscribeOn(Schedulers.io());

        return ob;
    }

    /**
     * Default-timeout overload for services whose methods return plain results rather than ApiRet.
     */
    public static <T> Observable<T> callMobileServiceAsync(final ApiFunc<T> func) {
        return callMobileServiceAsync(func, defaultTimeout, defaultUnit);
    }

    /**
     * Follows the pattern of callAsync but has no token refresh and no retry, so func runs at most
     * once per subscription, under the timeout.
     */
    public static <T> Observable<T> callMobileServiceAsync(final ApiFunc<T> func, long timeout,
            TimeUnit timeUnit) {
        final Api api = App.current().require(Api.class);

        Observable<T> ob = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    T ret = func.call(api);

                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                } catch (IllegalArgumentException e){
                    throw e;
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).timeout(timeout, timeUnit).subscribeOn(Schedulers.io());

        return ob;
    }

    /**
     * Account endpoints used through get on the studyfun adapter. FormUrlEncoded methods send
     * their Field parameters as a form body, the others put Query parameters in the URL, and
     * responses are parsed into ApiRet wrappers.
     */
    public interface AccountApi {
        /**
         * 用户登录
         */
        @FormUrlEncoded
        @POST("/services/session")
        ApiRet<LoginResult> login(@Field("userName") String username,
                                  @Field("userPassword") String userPassword,
                                  @Field("source") int source,
                                  @Field("locale") String locale);

        /**
         * 用户退出
         */
        @DELETE("/services/session")
        ApiRet<NullResult> logout(@Query("token") String token);

        /**
         * 重置密码
         */
        @FormUrlEncoded
        @PUT("/services/passwords")
        ApiRet<String> resetPassword(@Field("token") String token,
                @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

        /**
         * 获取用户信息
         */
        @GET("/services/users")
        ApiRet<UserProfileResult> getProfile();

        /**
         * 完善用户信息
         * @param token 用户令牌
         * @param userRealName 姓名
         * @param userEmail 电子邮件
         * @param userMobilePhone 手机号码
         * @param MobilePhoneCode 手机区号
         * @param smsCode 短信验证码
         */
        @FormUrlEncoded
        @PUT("/services/users")
        ApiRet<NullResult> setProfile(@Field("token") String token,
                                      @Field("userRealName") String userRealName,
                                      @Field("userEmail") String userEmail,
                                      @Field("userMobilePhone") String userMobilePhone,
                                      @Field("mobilePhoneCode") String MobilePhoneCode,
                                      @Field("smsCode") String smsCode);

        /**
         * 修改用户名
         */
        @FormUrlEncoded
        @PUT("/services/user-name")
        ApiRet<SetUserNameResult> setUserName(@Field("token") String token,
                                              @Field("userName") String useName);

        /**
         *   	提交内测码
         */
        @GET("/services/regist")
        ApiRet<RegistCodeResult> submitRegistCode(@Query("registCode") String RegistCode);

        /**
         * 	完成注册
         */
        @FormUrlEncoded
        @POST("/services/regist")
        ApiRet<NullResult> completeRegist(@Field("registKey") String registKey,
                                          @Field("userRealName") String userRealName,
                                          @Field("userName") String userName,
                                          @Field("password") String password);

        /**
         *    获取验证码
         */
        @GET("/services/regist/valid")
        ApiRet<NullResult> getVerificationCode(@Query("mobilePhone") String mobilePhone, @Query("mobilePhoneCode") String mobilePhoneCode, @Query("registKey") String registKey);

        /**
         *   获取国家
         */
        @GET("/services/regist/countries")
        ApiRet<ArrayList<CountryResult>> getCountry(@Query("registKey") String registKey, @Query("code") String code);

        /**
         *    绑定手机
         */
        @FormUrlEncoded
        @POST("/services/regist/valid")
        ApiRet<NullResult> bindMobileAndMail(@Field("registKey") String registKey, @Field("mobilePhoneCode") String mobilePhoneCode, @Field("mobilePhone") String mobilePhone,
                                             @Field("validCode") String validCode, @Field("email") String email);


        /**
         *    获取国家
         */
        @GET("/services/countries")
        ApiRet<ArrayList<CountryResult>> ModifyCountry(@Query("code") String code);

        /**
         *    修改手机获取验证码
         */
        @GET("/services/sms/valid")
        ApiRet<NullResult> getModifyVerificationCode(@Query("mobilePhone") String mobilePhone, @Query("mobilePhoneCode") String mobilePhoneCode);

    }

    /**
     * get(AccountApi.class) returns this when debug is true, and every method here returns null
     * instead of an ApiRet.
     */
    public static class AccountApiTest implements AccountApi {
        @Override
        public ApiRet<LoginResult> login(String userName, String userPassword, int source, String locale) {
            return null;
        }

        @Override
        public ApiRet<NullResult> logout(String token) {
            return null;
        }

        @Override
        public ApiRet<String> resetPassword(String token, String oldPassword, String newPassword) {
            return null;
        }

        @Override
        public ApiRet<UserProfileResult> getProfile() {
            return null;
        }

        @Override
        public ApiRet<SetUserNameResult> setUserName(String token, String useName) {
            return null;
        }

        @Override
        public ApiRet<RegistCodeResult> submitRegistCode(String RegistCode) {
            return null;
        }

        @Override
        public ApiRet<NullResult> completeRegist(String registKey, String userRealName, String userName, String password) {
            return null;
        }

        @Override
        public ApiRet<NullResult> getVerificationCode(String mobilePhone, String mobilePhoneCode, String registKey) {
            return null;
        }

        @Override
        public ApiRet<ArrayList<CountryResult>> getCountry(String registKey, String code) {
            return null;
        }

        @Override
        public ApiRet<NullResult> bindMobileAndMail(String registKey, String mobilePhoneCode, String mobilePhone, String validCode, String email) {
            return null;
        }

        @Override
        public ApiRet<ArrayList<CountryResult>> ModifyCountry(String code) {
            return null;
        }

        @Override
        @GET("/services/sms/valid")
        public ApiRet<NullResult> getModifyVerificationCode(String mobilePhone, String mobilePhoneCode) {
            return null;
        }

        @Override
        public ApiRet<NullResult> setProfile(@Field("token") String token, @Field("userRealName") String userRealName,
                @Field("userEmail") String userEmail, @Field("userMobilePhone") String userMobilePhone,
                @Field("mobilePhoneCode") String MobilePhoneCode, @Field("smsCode") String smsCode) {
            return null;
        }


    }

    /**
     * File endpoint: fileId is substituted into the path, and type is sent as a query parameter.
     */
    public interface CommonApi{
        /**
         * 获取文件
         * @param fileId  文件ID
         * @param type 文件类型
         */
        @GET("/services/files/{fileId}")
        ApiRet<NullResult> getFile(@Path("fileId") String fileId, @Query("type") String type);

    }
    /**
     * Debug counterpart of CommonApi; getFile returns null.
     */
    public static class CommonApiTest implements CommonApi{

        @Override
        public ApiRet<NullResult> getFile(String fileId, String type) {
            return null;
        }
    }

    /**
     * 课业接口
     */
    public interface ServiceApi {
        /**
         * 获取缩略日历
         * @param dates 日历日期集
         */
        @GET("/services/teaching-snapshots/calendar")
        ApiRet<ArrayList<CalendarResult>> getCalendar(@Query("dates%5B%5D") String ... dates);

        /**
         * 获取课程列表
         * @param currentPage 当前页
         * @param perPageInt 每页多少条记录
         * @param createTime 当前日期
         */
        @GET("/services/teaching-snapshots")
        ApiRet<TeachingSnapshotResult> getTeachingSnapshotList(@Query("currentPage") String currentPage,
                                                               @Query("perPageInt") String perPageInt,
                                                               @Query("currentDay") String createTime);

        /**
         * 获取课程下录音列表
         * @param teachingSnapshotId 课程id
         */
        @GET("/services/teaching-snapshots/records")
        ApiRet<ArrayList<TeachingSnapshotRecordResult>> getTeachingSnapshotRecordList(@Query("teachingSnapshotId") String teachingSnapshotId);

        /**
         * 获取课程下录音详情列表
         * @param teachingSnapshotRecordId 录音Id
         */
        @GET("/services/teaching-snapshots/record-details")
        ApiRet<ArrayList<TeachingSnapshotRecordResult.Item>> getTeachingSnapshotRecordDetails(@Query("teachingSnapshotRecordId") String teachingSnapshotRecordId);
    }

    /**
     * Debug counterpart of ServiceApi; all four methods return null.
     */
    public static class ServiceApiTest implements ServiceApi {
        @Override
        public ApiRet<ArrayList<CalendarResult>> getCalendar(String... dates) {
            return null;
        }

        @Override
        public ApiRet<TeachingSnapshotResult> getTeachingSnapshotList(String currentPage, String perPageInt, String createTime) {
            return null;
        }

        @Override
        public ApiRet<ArrayList<TeachingSnapshotRecordResult>> getTeachingSnapshotRecordList(String teachingSnapshotId) {
            return null;
        }

        @Override
        public ApiRet<ArrayList<TeachingSnapshotRecordResult.Item>> getTeachingSnapshotRecordDetails(String teachingSnapshotId) {
            return null;
        }
    }


    /**
     * 移动服务接口
     */
    public interface MobileServiceApi {
        /**
         * 获取手机版本更新信息
         */
        @GET("/product/checkVersion")
        List<CheckUpdateResult> checkVersion(@Query("productName") String productName,
                                             @Query("version") String version,
                                             @Query("platName") String platName,
                                             @Query("channelName") String channelName);


        /**
         * 推送注册
         */
        @FormUrlEncoded
        @POST("/broadcast/registerUserPost")
        RegisterUserResult registerUserPost(@Field("userPkId") String userPkId,
                                            @Field("productName") String productName,
                                            @Field("platformName") String platformName,
                                            @Field("productVersion") String productVersion,
                                            @Field("devicePosition") String devicePosition,
                                            @Field("productChannel") String productChannel);

        /**
         * 推送服务器更新绑定设备
         */
        @GET("/broadcast/updateEquip.do")
        List<CheckUpdateResult> setEquipmentMark(@Query("userPkId") String userPkId,
                                                 @Query("productName") String productName,
                                                 @Query("productVersion") String productVersion,
                                                 @Query("productChannel") String productChannel,
                                                 @Query("platformName") String platformName);

        /**
         * 设置推送状态
         */
        @FormUrlEncoded
        @POST("/fbc/setPushState.do")
        List<CheckUpdateResult> setPushState(@Field("userPkId") String userPkId,
                                             @Field("productName") String productName,
                                             @Field("platformName") String platformName,
                                             @Field("productVersion") String productVersion,
                                             @Field("devicePosition") String devicePosition,
                                             @Field("productChannel") String productChannel,
                                             @Field("isReceive") String isReceive);

        /**
         * 设备是否曾经绑定或者该设备是否绑定其它帐户
         */
        @GET("/fbc/boundAccountOrNot.do")
        BoundAccountResult boundAccountOrNot(@Query("appAccount") String appAccount,
                                             @Query("userPkId") String userPkId,
                                             @Query("productName") String productName,
                                             @Query("productVersion") String productVersion,
                                             @Query("platformName") String platformName,
                                             @Query("productChannel") String productChannel,
                                             @Query("isReceive") int isReceive);


    }


    /**
     * Can be built through getFromDatabase, since its only constructor takes a single DbAdapter.
     */
    public static class UserManager{
        private DbClient source;

        public UserManager(DbAdapter source) {
            // A DbClient is created once here and reused by every later call on this manager.
            this.source = source.create();
        }

        public void add(User user) {
            // A null user is skipped instead of being inserted.
            if(user != null) {
                source.insert(user);
            }
        }

        public boolean isExists(User user) {
            // Looks the user up by its id and reports existence as a non-null result.
            return source.get(User.class, user.getId()) != null;
        }

        public User get(String userId) {
            // Uses the lookup that takes a column name, id, and a value, while isExists passes
            // only the id.
            return source.get(User.class, "id", userId);
        }
    }

    /**
     * Acts as a RestAdapter.Log and forwards each Retrofit log message to Log.i under the tag Api.
     */
    public static class HttpLogger implements RestAdapter.Log {
        @Override
        public void log(String message) {
            Log.i(TAG, message);
        }
    }
}
