/*
 * Builds one Retrofit client for the theme API, parsing replies with the Gson from DataCenter and
 * running callbacks on the main thread through HandlerService. Callers get the Api from the lazily
 * made singleton, enqueue a call and pass a Callback subclass, which sorts each reply by status
 * code into success or one of the error hooks.
 */
package com.bralerix.plugin.kika.request;

import com.bralerix.plugin.kika.common.service.HandlerService;
import com.bralerix.plugin.kika.model.app.LayoutList;
import com.bralerix.plugin.kika.model.app.ResourceList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.managers.DataCenter;

import java.io.IOException;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Retrofit client of the theme API.
 */
public class RequestManager {
    /**
     * Ends with a slash, which Retrofit requires, so paths such as v1/layout/home resolve under
     * it.
     */
    private static final String BASE_URL = "https://api.theme.example/";

    private static RequestManager sInstance;
    private final Api mApi;

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    /**
     * Runs on the first getInstance, which therefore also reaches DataCenter.
     */
    private RequestManager() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(DataCenter.getInstance().getGson()))
                // Replies are handled on the main thread, where the callers touch their views.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        HandlerService.getInstance().getMainHandler().post(command);
                    }
                })
                .build();
        mApi = retrofit.create(Api.class);
    }

    public Api api() {
        return mApi;
    }

    public interface Api {
        @GET("v1/layout/home")
        Call<ResultData<LayoutList>> fetchHomePage();

        @GET("v1/themes/recommend")
        Call<ResultData<ResourceList>> fetchRecommend();
    }

    /**
     * Kind of a 4xx reply.
     */
    public enum Error {
        UNAUTHORIZED, NOT_FOUND, OTHER;

        /**
         * Only 401 and 404 have their own value; 403 or 409, for example, give OTHER.
         */
        static Error of(int code) {
            if (code == 401) {
                return UNAUTHORIZED;
            }
            if (code == 404) {
                return NOT_FOUND;
            }
            return OTHER;
        }
    }

    /**
     * Routes a reply: 2xx to success, 4xx to clientError, 5xx to serverError, an IO failure to
     * networkError.
     */
    public abstract static class Callback<T> implements retrofit2.Callback<T> {

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            int code = response.code();
            // Codes below 200 and from 300 to 399 match no branch, so no hook runs for them.
            if (code >= 200 && code < 300) {
                // A 204, for instance, arrives here with a null body.
                success(response, response.body());
            } else if (code >= 400 && code < 500) {
                clientError(response, Error.of(code), errorContent(response));
            } else if (code >= 500) {
                serverError(response, errorContent(response));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Any Throwable other than an IOException, such as a parse failure, reaches no hook.
            if (t instanceof IOException) {
                networkError((IOException) t);
            }
        }

        private static String errorContent(Response<?> response) {
            try {
                // Reads the whole error body once; null when there is none or reading it fails.
                return response.errorBody() == null ? null : response.errorBody().string();
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * The only abstract hook; the error hooks default to doing nothing, so a subclass
         * overrides just the ones it handles.
         */
        public abstract void success(Response<T> response, T data);

        public void clientError(Response<T> response, Error error, String content) {
        }

        public void serverError(Response<T> response, String content) {
        }

        public void networkError(IOException e) {
        }
    }
}
