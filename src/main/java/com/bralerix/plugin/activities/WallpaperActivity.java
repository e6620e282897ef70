/*
 * Shows a scrolling list of lock-screen wallpapers fetched page by page from a remote JSON API,
 * and lets the user pick one or turn the locker off. The static Fetcher keeps the URL list, the
 * paging cursor and a loading flag across activity instances. It parses each page in the
 * background, then on the main thread appends the URLs and notifies the adapter of the live
 * instance. The adapter reads Fetcher.urls directly, and scrolling near the end requests the next
 * page. Tapping an image stores its URL in the locker preferences, locks and closes the screen.
 */
package com.bralerix.plugin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.bralerix.plugin.R;
import com.bralerix.plugin.utils.LockScreenInterstitial;
import com.elrotix.app.Tracker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.afpro.lockerbase.LockConfig;
import net.afpro.lockerbase.utils.PhoneUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WallpaperActivity extends Activity {
    /**
     * Latest created activity. onCreate finishes any older one, and Fetcher's main-thread callback
     * uses this reference to notify the adapter. onDestroy clears it only if it still points to
     * that instance, so an older activity being destroyed late cannot wipe out a newer one's
     * reference.
     */
    private static WallpaperActivity instance;
    private RecyclerView content;
    private LinearLayoutManager layoutManager;
    private ImageAdapter adapter;
    /**
     * Set on the first onResume, so the interstitial shows once per activity instance rather than
     * on every return to the foreground.
     */
    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (instance != null && instance != this) {
            instance.finish();
        }
        instance = this;
        setContentView(R.layout.wallpaper_list);
        // Items fill the list width and keep the screen's aspect ratio
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            // Screen height over width. For example, 1920 / 1080 gives about 1.78, so an item in a
            // 1080-pixel-wide list is 1920 pixels tall.
            final float ratio;

            {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                ratio = ((float) dm.heightPixels) / dm.widthPixels;
            }

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return fixSize(super.generateDefaultLayoutParams());
            }

            @Override
            public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
                return fixSize(super.generateLayoutParams(lp));
            }

            @Override
            public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
                return fixSize(super.generateLayoutParams(c, attrs));
            }

            // All three layout-params factories pass through here, so every item gets the full
            // width and a height of width times ratio. It reads content's width when called:
            // content is assigned after this manager is built but before the manager is attached.
            private RecyclerView.LayoutParams fixSize(RecyclerView.LayoutParams lp) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = (int) (content.getWidth() * ratio);
                return lp;
            }
        };
        adapter = new ImageAdapter();
        content = (RecyclerView) findViewById(R.id.list);
        content.setLayoutManager(layoutManager);
        content.setAdapter(adapter);
        content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Prefetch threshold. With 20 URLs loaded, any last visible position of 10 or more
                // calls load. Repeated calls while a request is in flight are dropped by Fetcher's
                // loading flag, and hasMore stops them after the last page.
                if (layoutManager.findLastVisibleItemPosition() >= Fetcher.urls.size() - 10) {
                    Fetcher.load(WallpaperActivity.this);
                }
            }
        });
        final SwitchCompat switchBtn = (SwitchCompat) findViewById(R.id.switch_btn);
        switchBtn.setChecked(LockConfig.isLockerEnabled());
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips events where the switch already matches the config, such as the setChecked
                // call in the dismiss listener below. This way those events neither log nor reopen
                // the dialog.
                if (isChecked != LockConfig.isLockerEnabled()) {
                    Tracker.onEvent(WallpaperActivity.this, "LockWallpaper", isChecked ? "TurnOn" : "TurnOff");
                    // Turning on takes effect at once; turning off waits for the dialog's positive
                    // button.
                    if (isChecked) {
                        LockConfig.setLockerEnabled(true);
                    } else {
                        new MaterialDialog.Builder(WallpaperActivity.this)
                                .backgroundColorRes(R.color.white)
                                .title(R.string.locker_disable_title)
                                .content(getResources().getString(R.string.locker_disable_content,
                                        getResources().getString(R.string.app_name)))
                                .positiveText(R.string.locker_disable_confirm)
                                .negativeText(R.string.locker_disable_cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        LockConfig.setLockerEnabled(false);
                                        Tracker.onEvent(WallpaperActivity.this, "LockWallpaper", "TurnOffConfirm");
                                    }
                                })
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Runs after the positive button, the negative button or
                                        // an outside tap. It resyncs the switch with the config,
                                        // so a cancelled dialog flips the switch back on.
                                        switchBtn.setChecked(LockConfig.isLockerEnabled());
                                    }
                                })
                                .autoDismiss(true)
                                .canceledOnTouchOutside(true)
                                .build().show();
                    }
                }
            }
        });
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.scrollToPosition(0);
            }
        });
        // If an earlier instance already filled the static list, this fetches the page after the
        // saved cursor. It does nothing when hasMore is false.
        Fetcher.load(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.onEvent(this, "LockWallpaper", "Show");
        if (!adShown) {
            adShown = true;
            showAd();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void setWallpaper(String url) {
        // commit, unlike apply, writes synchronously and returns only once the value is stored,
        // which happens before lock() is called.
        getSharedPreferences("locker", MODE_PRIVATE)
                .edit().putString("bg_path", url)
                .commit();
        LockConfig.locker.lock();
        finish();
        Map<String, String> params = new HashMap<String, String>();
        params.put("WallpaperUrl", url);
        Tracker.onEvent(WallpaperActivity.this, "LockWallpaper", "SetWallpaper", params);
    }


    /**
     * Returns width and height as "1080x1920", for example. For a context that is not an Activity,
     * such as the application context, it returns an empty string.
     */
    private static String getScreenResolution(Context context) {
        String result = "";
        if (context instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            result = "" + width + "x" + height;
        }
        return result;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imgView;
        /**
         * URL currently loaded into imgView. The click listener reads it at tap time, so a
         * recycled holder sets whatever it now shows.
         */
        public String curUrl;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.image);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWallpaper(curUrl);
                }
            });
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            String url = Fetcher.urls.get(position);
            // Rebinding the same URL, as can happen after notifyItemRangeInserted, leaves the
            // running Glide request alone instead of starting it again.
            if (!TextUtils.equals(holder.curUrl, url)) {
                holder.curUrl = url;
                Glide.with(holder.itemView.getContext())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(holder.imgView);
            }
        }

        @Override
        public void onViewRecycled(ImageViewHolder holder) {
            super.onViewRecycled(holder);
            // Reset because Glide.clear empties the view; without this, rebinding the same URL
            // after recycling would be skipped and the image would stay blank.
            holder.curUrl = null;
            Glide.clear(holder.imgView);
        }

        @Override
        public int getItemCount() {
            return Fetcher.urls.size();
        }
    }

    /**
     * Static paging state shared by every activity instance for the life of the process.
     */
    public static class Fetcher {
        static List<String> urls = new ArrayList<String>();
        /**
         * Allows at most one request in flight. compareAndSet in tryEnterLoading makes the check
         * and the set a single step across threads.
         */
        private static final AtomicBoolean loading = new AtomicBoolean(false);
        /**
         * Set to false after the last page or after any failure; load() then returns without a
         * request until the process restarts.
         */
        private static boolean hasMore = true;
        /**
         * Paging cursor in milliseconds: 0 on the first request, then the pub date of the last
         * image on the previous page. It is sent in whole seconds.
         */
        private static long startTime = 0;

        private static OkHttpClient http = null;

        /**
         * Builds one client lazily. The interceptor captures the context from the first call and
         * uses it for every later request.
         */
        private static OkHttpClient getHttp(final Context context) {
            if (http == null) {
                http = new OkHttpClient.Builder()
                        .readTimeout(25, TimeUnit.SECONDS)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .followRedirects(true)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                // Adds a header and a fixed set of client query parameters to
                                // every request. These include the device id, screen resolution,
                                // locale, time zone and a per-request timestamp.
                                Request oldReq = chain.request();
                                Request.Builder newReq = oldReq.newBuilder();
                                newReq.addHeader("from_client", "NiceAppAndroid");
                                HttpUrl.Builder newUrl = oldReq.url().newBuilder();
                                newUrl.addQueryParameter("openUDID", "" + PhoneUtil.getDeviceUUId(context));
                                newUrl.addQueryParameter("appVersion", "3.2.0");
                                newUrl.addQueryParameter("appVersionCode", "" + 30200);
                                newUrl.addQueryParameter("systemVersion", "" + Build.VERSION.SDK_INT);
                                newUrl.addQueryParameter("platform", "android");
                                newUrl.addQueryParameter("packageName", "com.zuimeia.suite.lockscreen");
                                newUrl.addQueryParameter("timestamp", "" + System.currentTimeMillis());
                                newUrl.addQueryParameter("channel", "zuimei.lockscreen");
                                // Taken from the captured context, so this is empty when the first
                                // caller passed a non-Activity context.
                                newUrl.addQueryParameter("resolution", "" + getScreenResolution(context));
                                newUrl.addQueryParameter("lang", "" + Locale.getDefault().getLanguage());
                                newUrl.addQueryParameter("country_code", "" + Locale.getDefault().getCountry());
                                newUrl.addQueryParameter("tz", "" + PhoneUtil.getCurrTimeZone());
                                // Any failure in the telephony lookup, including a null manager,
                                // is swallowed, so the request still goes out without the op
                                // parameter.
                                try {
                                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                    newUrl.addQueryParameter("op", tm.getSimOperator());
                                } catch (Exception e) {
                                    //ignore exception
                                }
                                newReq.url(newUrl.build());
                                return chain.proceed(newReq.build());
                            }
                        })
                        .build();
            }
            return http;
        }


        private static boolean tryEnterLoading() {
            return loading.compareAndSet(false, true);
        }

        private static void exitLoading() {
            loading.set(false);
        }

        /**
         * Fetches only when the list is empty, and ignores hasMore. When it skips, it must release
         * the flag it just took; otherwise every later load would be blocked.
         */
        public static void initLoad(Context context) {
            if (tryEnterLoading()) {
                if (!urls.isEmpty()) {
                    exitLoading();
                } else {
                    internalLoad(context);
                }
            }
        }

        public static void load(Context context) {
            if (tryEnterLoading()) {
                if (!hasMore) {
                    exitLoading();
                } else {
                    internalLoad(context);
                }
            }
        }

        /**
         * The caller must already hold the loading flag; the callbacks below release it through
         * exitLoading.
         */
        private static void internalLoad(final Context context) {
            getHttp(context).newCall(
                    new Request.Builder().url(
                            new HttpUrl.Builder().scheme("https")
                                    .host("wallpaper-api.example")
                                    .encodedPath("/wallpaper/category/1/")
                                    .addQueryParameter("time", Long.toString(startTime / 1000))
                                    .addQueryParameter("page_size", "20")
                                    .addQueryParameter("tz", Integer.toString(PhoneUtil.getCurrTimeZone()))
                                    .build()
                    ).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failure ends paging. The posted block runs on the main thread
                            // because Toast and finish need it, and it reacts only when nothing
                            // has been loaded at all.
                            hasMore = false;
                            exitLoading();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Fetcher.urls.isEmpty()) {
                                        Toast.makeText(context, R.string.locker_lock_wallpaper_fail, Toast.LENGTH_SHORT).show();
                                        // Only an activity context is closed; any other context
                                        // just shows the toast.
                                        if (context instanceof WallpaperActivity) {
                                            ((WallpaperActivity) context).finish();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Reads the whole body on OkHttp's background thread, before any
                            // parsing.
                            final String json = response.body().string();
                            final WallpaperEntity result;
                            try {
                                result = new Gson().fromJson(json, WallpaperEntity.class);
                                if (result == null) {
                                    throw new JsonParseException("empty body");
                                }
                            } catch (JsonParseException e) {
                                // An error page, a non-JSON or an empty body fails like the network.
                                onFailure(call, new IOException(e));
                                return;
                            }
                            // A missing data object or has_next false marks the end, but any
                            // images in this page are still appended below.
                            if (result.data == null || !result.data.hasNext) {
                                hasMore = false;
                            }
                            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                            if (result.data != null && result.data.images != null && !result.data.images.isEmpty()) {
                                try {
                                    // The cursor advances to the pub_time of the page's last
                                    // image, parsed as midnight of that day in the default time
                                    // zone. Unparsable text falls back to the current time.
                                    Date serverDate = sd.parse(result.data.images.get(result.data.images.size() - 1).pubTime);
                                    startTime = serverDate.getTime();
                                } catch (ParseException e) {
                                    startTime = new Date().getTime();
                                }
                            }
                            // Released before the main-thread post, so a scroll event may start
                            // the next request before this page's URLs are appended.
                            exitLoading();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // urls is changed only here on the main thread, the same
                                    // thread on which the adapter reads it.
                                    if (result.data != null && result.data.images != null) {
                                        for (ImageEntity img : result.data.images) {
                                            // The full URL is base_url plus each relative
                                            // image_url.
                                            urls.add(result.data.baseUrl + img.imageUrl);
                                        }
                                    }
                                    WallpaperActivity wa = instance;
                                    if (wa != null && result.data != null && result.data.images != null) {
                                        // The start index is the new size minus the page size. For
                                        // example, 20 existing plus 20 new gives a size of 40 and
                                        // inserts positions 20 to 39. With no live instance the
                                        // URLs are still kept, and a later adapter sees them from
                                        // the start.
                                        wa.adapter.notifyItemRangeInserted(urls.size() - result.data.images.size(), result.data.images.size());
                                    }
                                }
                            });
                        }
                    });
        }


    }

    /**
     * Gson mapping for one entry of data.images. pub_time is expected as yyyy-MM-dd.
     */
    private static class ImageEntity {
        @SerializedName(value = "image_url")
        public String imageUrl;
        @SerializedName(value = "pub_time")
        public String pubTime;
    }

    /**
     * When has_next is absent, Gson leaves hasNext false, which ends paging.
     */
    private static class DataEntity {
        @SerializedName(value = "images")
        public List<ImageEntity> images;
        @SerializedName(value = "base_url")
        public String baseUrl;
        @SerializedName(value = "has_next")
        public boolean hasNext;
    }

    /**
     * Root of the response body. A null data field is treated as the last page.
     */
    private static class WallpaperEntity {
        @SerializedName(value = "data")
        public DataEntity data;
    }

    /**
     * Called once per instance from onResume, guarded by adShown.
     */
    private void showAd() {
        LockScreenInterstitial.instance.show();
    }

}
