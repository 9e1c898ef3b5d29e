/*
 * Holds locale-keyed configuration and the Dagger providers built from it. Static tables map a
 * language+country key to API endpoints, chat server hosts, app keys and service phone numbers,
 * and the getters fall back to the zhCN entry for unknown keys. The @Provides methods build a
 * database adapter and two Retrofit RestAdapters whose endpoints come from those getters and whose
 * responses are decoded with fastjson. The static language and country must be set before the
 * RestAdapters are first requested, because as singletons they keep the endpoint chosen then;
 * DbHelper.current and Account.current must also be set before their providers or requests run.
 */
package com.prirator.studyfun;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiException;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.util.DbHelper;
import com.prirator.support.database.DbAdapter;
import com.prirator.support.database.sqlite.AndroidSqliteClient;
import com.prirator.support.database.sqlite.SqliteTypeMapping;

import dagger.Provides;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;

import javax.inject.Named;
import javax.inject.Singleton;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

@dagger.Module(library = true, injects = Api.class)
public class Configuration {
	/**
	 * Chunk size for reading response bodies; bodies of any length are read by looping over chunks
	 * of this size.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Joined with country to form the table key, e.g. "en" + "US" gives "enUS"; a null value
	 * becomes the text "null", which no table holds, so lookups fall back.
	 */
	public static String language;

	public static String country;
	
    public static final String DEFAULT_LANGUAGE = "zh";

    public static final String DEFAULT_COUNTRY = "CN";
    
    /**
     * Fallback key "zhCN"; every table has an entry for it, so the getters never fall back to a
     * missing entry.
     */
    public static final String DEFAULT_LOCALE = DEFAULT_LANGUAGE + DEFAULT_COUNTRY;
	
	private static final HashMap<String, String> api_service = new HashMap<String, String>();
	
	private static final HashMap<String, String> mob_service = new HashMap<String, String>();
	
	private static final HashMap<String, String> openfire_service = new HashMap<String, String>();
	
	private static final HashMap<String, String> appkey = new HashMap<String, String>();
	
	private static final HashMap<String, String> service_phone = new HashMap<String, String>();
	
	static {
		// Each table receives the same four keys, so any key absent from one table is absent from
		// all of them.
		api_service.put("zhCN", "http://api-cn.example"); 
		api_service.put("zhTW", "http://api-tw.example");
		api_service.put("enUS", "http://api-en.example");
		api_service.put("viVN", "http://api-intl.example");
		mob_service.put("zhCN", "http://mob-cn.example/base");
		mob_service.put("zhTW", "http://mob-us.example/base");
		mob_service.put("enUS", "http://mob-us.example/base");
		mob_service.put("viVN", "http://mob-us.example/base");
		openfire_service.put("zhCN", "im-main.example");
		openfire_service.put("zhTW", "im-tw.example");
		openfire_service.put("enUS", "im-main.example");
		openfire_service.put("viVN", "im-main.example");
		appkey.put("zhCN", "YOUR_APP_KEY_CN");
		appkey.put("zhTW", "YOUR_APP_KEY_TW");
		appkey.put("enUS", "YOUR_APP_KEY_US");
		appkey.put("viVN", "YOUR_APP_KEY_VN");
		service_phone.put("zhCN", "4000000000");
		service_phone.put("zhTW", "+886 0 00000000");
		service_phone.put("enUS", "+886 0 00000000");
		service_phone.put("viVN", "+886 0 00000000");
	}
	
    /**
     * Re-reads language and country on each call, e.g. "frFR" is not a key, so the zhCN endpoint
     * is returned.
     */
    public static String getApiEndPointWithLocale() {
        String locale = language + country;
        return api_service.containsKey(locale) ? api_service.get(locale) : api_service.get(DEFAULT_LOCALE);
    }
    
    public static String getMobServiceEndPointWithLocale() {
        String locale = language + country;
        return mob_service.containsKey(locale) ? mob_service.get(locale) : mob_service.get(DEFAULT_LOCALE);
    }
    
    public static String getOpenFireEndPointWithLocale() {
        String locale = language + country;
        return openfire_service.containsKey(locale) ? openfire_service.get(locale) : openfire_service.get(DEFAULT_LOCALE);
    }
    
    public static String getAppKeyWithLocale() {
        String locale = language + country;
        return appkey.containsKey(locale) ? appkey.get(locale) : appkey.get(DEFAULT_LOCALE);
    }
    
    public static String getServicePhoneWithLocale() {
        String locale = language + country;
        return service_phone.containsKey(locale) ? service_phone.get(locale) : service_phone.get(DEFAULT_LOCALE);
    }
    
    @Provides
    @Singleton
    public String providePushService() {
        return null;
    }
    
    @Provides
    @Singleton
    public DbAdapter provideDbAdapter() {
        // Requires DbHelper.current to be initialised first; with @Singleton, the database is
        // opened once for the whole graph.
        SQLiteDatabase db = DbHelper.current.getWritableDatabase();
        return new DbAdapter.Builder().setClient(new AndroidSqliteClient(new SqliteTypeMapping(), db)).build();
    }

    @Provides
    public boolean provideDebug() {
        return false;
    }
    
    
	@Provides
	@Singleton
	@Named("studyfun")
	public RestAdapter provideStudyfunApiAdapter() {
		RestAdapter.Builder builder = new RestAdapter.Builder();

		// Builds the main API adapter: locale endpoint, errors wrapped in ApiException, fastjson
		// body decoding, a token query parameter, and logging switched by provideDebug.
		return builder
				.setEndpoint(getApiEndPointWithLocale())
				.setErrorHandler(new ErrorHandler() {
					@Override
					public Throwable handleError(RetrofitError cause) {
						// Wraps the underlying exception of the Retrofit error, so callers see
						// ApiException rather than RetrofitError.
						return new ApiException(cause.getCause());
					}
				}).setConverter(new Converter() {

					@Override
					public Object fromBody(TypedInput input, Type type)
							throws ConversionException {
						// UTF-8 is used only when the response has no mime type; otherwise the
						// charset comes from the content type.
						String charset = "UTF-8";
						if (input.mimeType() != null) {
							charset = MimeUtil.parseCharset(input.mimeType());
						}
						InputStream in = null;
						try {
							in = input.in();
				            byte[] data;
				            ByteArrayOutputStream baos = new ByteArrayOutputStream();
				            byte[] b = new byte[BUFFER_SIZE];
				            int len = 0;
				            // Accumulates chunks until end of stream, e.g. a 10000-byte body
				            // arrives as 4096 + 4096 + 1808.
				            while ((len = in.read(b, 0, b.length)) != -1) {
				                baos.write(b, 0, len);
				            }
				            data = baos.toByteArray();
				            String str = new String(data, charset);
							// Parses into the type the API method declares; fastjson parse
							// failures are runtime exceptions and are not caught here.
							return JSON.parseObject(str, type);
						} catch (IOException e) {
							// Only read failures become ConversionException, the checked exception
							// Retrofit's converter contract allows.
							throw new ConversionException(e);
						} finally {
							// Closing happens in finally so the stream is released on success and
							// on failure; a close error is only printed so it cannot replace the
							// parsed result.
							if (in != null)
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
					}

					@Override
					public TypedOutput toBody(Object object) {
						return null;
					}
				}).setRequestInterceptor(new RequestInterceptor() {

					@Override
					public void intercept(RequestFacade request) {
						// Reads Account.current on each request and adds the token only when both
						// the account and its user are active, so anonymous requests go out
						// without one.
						if(Account.current.isActive() && Account.current.getUser().isActive()) {
							request.addQueryParam("token", Account.current.getUser().getToken());
						}
					}
				}).setLog(new Api.HttpLogger()).setLogLevel(provideDebug() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).build();
	}	
	
	@Provides
	@Singleton
	@Named("mobile-service")
	public RestAdapter provideMobileServiceApiAdapter() {
		RestAdapter.Builder builder = new RestAdapter.Builder();
		
		// Same error handling and decoding as the studyfun adapter, but with the mobile-service
		// endpoint and no request interceptor, so these requests never carry the token.
		return builder
				.setEndpoint(getMobServiceEndPointWithLocale())
				.setErrorHandler(new ErrorHandler() {
					@Override
					public Throwable handleError(RetrofitError cause) {
						return new ApiException(cause.getCause());
					}
				}).setConverter(new Converter() {

					@Override
					public Object fromBody(TypedInput input, Type type)
							throws ConversionException {
						String charset = "UTF-8";
						if (input.mimeType() != null) {
							charset = MimeUtil.parseCharset(input.mimeType());
						}
						InputStream in = null;
						try {
							in = input.in();
				            byte[] data;
				            ByteArrayOutputStream baos = new ByteArrayOutputStream();
				            byte[] b = new byte[BUFFER_SIZE];
				            int len = 0;
				            while ((len = in.read(b, 0, b.length)) != -1) {
				                baos.write(b, 0, len);
				            }
				            data = baos.toByteArray();
				            String str = new String(data, charset);
							return JSON.parseObject(str, type);
						} catch (IOException e) {
							throw new ConversionException(e);
						} finally {
							if (in != null)
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
					}

					@Override
					public TypedOutput toBody(Object object) {
						return null;
					}
				}).setLog(new Api.HttpLogger()).setLogLevel(provideDebug() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).build();
	}
}
