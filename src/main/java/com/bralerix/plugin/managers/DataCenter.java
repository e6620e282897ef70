package com.bralerix.plugin.managers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.kika.model.app.ResourceList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.request.RequestManager;
import com.google.gson.Gson;

import retrofit2.Response;

/**
 * The app's shared data: the one Gson, and the recommended themes fetched from the theme API at
 * start. When they arrive the home screen hears MainActivity.RD_LOAD_SUCCESS_ACTION.
 */
public class DataCenter {

    /**
     * Created lazily under the class lock. It is never reset; releaseAll only drops the data.
     */
    private static DataCenter sInstance;

    private final Gson mGson = new Gson();
    /**
     * Written in the request callback and read by any caller. volatile makes the newest list
     * visible to every thread.
     */
    private volatile ResultData<ResourceList> mRecommendData;

    public static synchronized DataCenter getInstance() {
        if (sInstance == null) {
            sInstance = new DataCenter();
        }
        return sInstance;
    }

    private DataCenter() {
    }

    public Gson getGson() {
        return mGson;
    }

    /**
     * Null until the recommend list has arrived, and again after releaseAll.
     */
    public ResultData<ResourceList> getRecommendData() {
        return mRecommendData;
    }

    public void fetchRecommendData() {
        // Only success is handled here. A failed fetch leaves the data as it was and sends no
        // broadcast.
        RequestManager.getInstance().api().fetchRecommend().enqueue(new RequestManager.Callback<ResultData<ResourceList>>() {
            @Override
            public void success(Response<ResultData<ResourceList>> response, ResultData<ResourceList> data) {
                // Only a list with its data is kept, as the home screen reads data without a check.
                if (data != null && data.data != null) {
                    // Stored before the broadcast, so a receiver reading getRecommendData sees the
                    // new list.
                    mRecommendData = data;
                    LocalBroadcastManager.getInstance(App.getContext())
                            .sendBroadcast(new Intent(MainActivity.RD_LOAD_SUCCESS_ACTION));
                }
            }
        });
    }

    public void releaseAll() {
        // A later fetchRecommendData can fill it again.
        mRecommendData = null;
    }
}
