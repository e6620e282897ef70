/*
 * Feeds a grid RecyclerView whose row 0 is a header with two buttons and a banner ad, whose row 1
 * becomes a native ad once onAdLoaded accepts one, and whose remaining rows are theme items from
 * setData. mRetainedCount holds the number of leading non-item rows, and every adapter position is
 * reduced by it before indexing mItems, both when binding and in click handlers. isAdViewLoaded
 * controls two things: whether row 1 is the ad, and which column parity gets the doubled left
 * margin. setState supplies the action for the activate button, and onDestroy releases the banner.
 */
package com.bralerix.plugin.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.kika.NavigationActivity;
import com.bralerix.plugin.kika.http.NetworkTools;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.ui.ThemeDetailActivity;
import com.bralerix.plugin.kika.utils.DataTools;
import com.bralerix.plugin.kika.utils.GooglePlay;
import com.bralerix.plugin.kika.widget.SingleThemeView;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.services.ActiveNotificationService;
import com.bralerix.plugin.state.State;
import com.elrotix.app.Tracker;

import java.util.HashMap;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Theme items shown after the leading rows; while null, getItemCount reports only the leading
     * rows.
     */
    private List<Item> mItems;
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_AD = 2;
    private State mState;
    private Context mContext;
    private AdView adView;
    /**
     * Set to true by onAdLoaded and not reset anywhere in this class; it adds the ad row and flips
     * the margin parity.
     */
    private boolean isAdViewLoaded = false;
    /**
     * Rows before the first theme item: 1 for the header, raised to 2 by getItemCount once the ad
     * is loaded.
     */
    private int mRetainedCount = 1;
    /**
     * Native ad shown at row 1; assigned only in onAdLoaded, and only when the ad reports itself
     * loaded.
     */
    private NativeAd mNativeAd;
    private boolean isInflate;

    public RecommendAdapter(Context context) {
        this.mContext = context;
        if (null != mNativeAd && mNativeAd.isAdLoaded()) {
            isAdViewLoaded = true;
        }
    }

    /**
     * Base gap in pixels. Each new theme holder copies it from its inflated left margin, and the
     * ad holder falls back to 4dp while it is still 0; one side of every cell gets twice this
     * value.
     */
    public int mMarginLeft;

    /**
     * Only the list reference is stored and no notify call is made, so the grid refreshes only
     * when one is issued.
     */
    public void setData(List<Item> themes) {
        this.mItems = themes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.acitivity_main_header, parent, false);
            holder = new HeaderViewHolder(headerView);
        } else if (viewType == VIEW_TYPE_NORMAL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_theme, parent, false);
            holder = new ViewHolder(v);
        } else {
            // VIEW_TYPE_AD
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_theme_ad, parent, false);
            holder = new AdViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header needs no binding because its holder wires itself up in its constructor.
        if (position == 0) {
// header view
        } else {
            ViewGroup.MarginLayoutParams params;
            if (holder instanceof AdViewHolder) {
                params = (GridLayoutManager.LayoutParams) (((AdViewHolder) holder).mCardView.getLayoutParams());
                if (mNativeAd != null) {
                }
                ((AdViewHolder) holder).mCardView.setLayoutParams(params);
                ((AdViewHolder) holder).mNativeAdCallToAction.setText(mNativeAd.getAdCallToAction());

                mNativeAd.getAdCoverImage();
                ((AdViewHolder) holder).mMediaView.setNativeAd(mNativeAd);

                // Add the AdChoices icon
                if (((AdViewHolder) holder).mAdChoicesView == null) {
                    ((AdViewHolder) holder).mAdChoicesView = new AdChoicesView(((AdViewHolder) holder).itemView.getContext(), mNativeAd, true);
                    ((FrameLayout) ((AdViewHolder) holder).itemView).addView(((AdViewHolder) holder).mAdChoicesView);
                }

                // Register the whole ad view to listen for clicks.
                mNativeAd.registerViewForInteraction(((AdViewHolder) holder).itemView);
            } else {
                // Converts the adapter position to a list index: with the ad, row 2 becomes index
                // 0; without it, row 1 becomes index 0. The ad branch skips this, so for the ad
                // the raw position 1 reaches the parity check.
                position -= mRetainedCount;
                // init data
                ((ViewHolder) holder).mRecommendIV.setImage(mItems.get(position).image);
                ((ViewHolder) holder).mRecommendIV.setTitle(mItems.get(position).name);
                params = (LinearLayout.LayoutParams) ((ViewHolder) holder).mRecommendIV.getLayoutParams();
            }

            // Worked case with the ad: the ad at position 1 is odd and so right, index 0 is left,
            // and index 1 is right. Without the ad, index 0 is even and so right, and index 1 is
            // left.
            boolean isRight;
            if (isAdViewLoaded) {
                isRight = position % 2 != 0;
            } else {
                isRight = position % 2 == 0;
            }
            // The early return leaves recycled views alone when their doubled margin is already on
            // the wanted side.
            if (isRight) {
                if (params.leftMargin == mMarginLeft * 2) {
                    return;
                }
                params.setMargins(mMarginLeft * 2, mMarginLeft, mMarginLeft, mMarginLeft);
            } else {
                if (params.rightMargin == mMarginLeft * 2) {
                    return;
                }
                params.setMargins(mMarginLeft, mMarginLeft, mMarginLeft * 2, mMarginLeft);
            }
            if (holder instanceof AdViewHolder) {
                ((AdViewHolder) holder).mCardView.setLayoutParams(params);
            } else {
                ((ViewHolder) holder).mRecommendIV.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row offset used by binding and clicks is raised here, so it takes effect when
        // RecyclerView next asks for the count.
        if (isAdViewLoaded) {
            mRetainedCount = 2;
        }
        // For example, 10 items plus a loaded ad give 12 rows, and a null list with no ad gives 1.
        return mItems == null ? mRetainedCount : mItems.size() + mRetainedCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position != 0) {
            // Position 1 is the ad only while isAdViewLoaded; every other non-zero position is a
            // theme row.
            position = isAdViewLoaded ? position == 1 ? VIEW_TYPE_AD : VIEW_TYPE_NORMAL : VIEW_TYPE_NORMAL;
        } else {
            position = VIEW_TYPE_HEADER;
        }
        return position;
    }

    // facebook ad
    public class AdViewHolder extends RecyclerView.ViewHolder {
        TextView mNativeAdCallToAction;

        FrameLayout mCardView;
        MediaView mMediaView;
        AdChoicesView mAdChoicesView;

        public AdViewHolder(View itemView) {
            super(itemView);
            // The card's params are later cast to GridLayoutManager.LayoutParams, which throws
            // unless ad_unit is the view the grid lays out.
            mCardView = (FrameLayout) itemView.findViewById(R.id.ad_unit);
            mMediaView = (MediaView) itemView.findViewById(R.id.native_ad_media);
            mNativeAdCallToAction = (TextView) itemView.findViewById(R.id.nativeAdCallToAction);

            if (null != mNativeAd) {
                mNativeAdCallToAction.setText(mNativeAd.getAdCallToAction());

                mNativeAd.getAdCoverImage();
                mMediaView.setNativeAd(mNativeAd);

                // Add the AdChoices icon
                if (mAdChoicesView == null) {
                    mAdChoicesView = new AdChoicesView(itemView.getContext(), mNativeAd, true);
                }
                ((FrameLayout) itemView).addView(mAdChoicesView);

                // Register the whole ad view to listen for clicks.
                mNativeAd.registerViewForInteraction(itemView);
                ViewGroup.MarginLayoutParams params = (GridLayoutManager.LayoutParams) (mCardView.getLayoutParams());
                // Falls back to 4dp when no theme holder has set the base gap yet.
                if (mMarginLeft == 0) {
                    mMarginLeft = DataTools.dp2px(itemView.getContext(), 4f);
                }
                // Applies the right-side margin up front, which matches what the parity check
                // gives for position 1 with the ad loaded.
                if (params.leftMargin != mMarginLeft * 2) {
                    params.setMargins(mMarginLeft * 2, mMarginLeft, mMarginLeft, mMarginLeft);
                    mCardView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Both click handlers map getAdapterPosition minus mRetainedCount back to an index in mItems.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SingleThemeView mRecommendIV;

        public ViewHolder(final View itemView) {
            super(itemView);
            mRecommendIV = (SingleThemeView) itemView.findViewById(R.id.iv_recommend);
            mRecommendIV.setOnActionClickListener(new SingleThemeView.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.button_action:
                            // TextUtils.isEmpty covers null too, so an item without a download URL
                            // ignores the action button.
                            if (TextUtils.isEmpty(mItems.get(getAdapterPosition() - mRetainedCount).downloadUrl)) {
                                return;
                            }
                            GooglePlay.startGooglePlayOrByBrowser(mContext, mItems.get(getAdapterPosition()
                                    - mRetainedCount).downloadUrl);
                            HashMap<String, String> itemMap = new HashMap<>();
                            // item_id is reported 1-based: list index 0 is sent as "1".
                            itemMap.put("item_id", String.valueOf(getAdapterPosition() - mRetainedCount + 1));
                            itemMap.put("name", mContext.getString(R.string.app_name));
                            Tracker.onEvent(mContext, "plugin_apk", "guess_outer_click", itemMap);
                            break;
                        default:
                            break;
                    }
                }
            });
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecommendIV.getLayoutParams();
            // Each new holder overwrites the shared base gap with the margin from inflation, read
            // before any bind has changed this view's params.
            mMarginLeft = params.leftMargin;
            mRecommendIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the card opens the detail screen only for items that have a package
                    // name.
                    Item item = mItems.get(getAdapterPosition() - mRetainedCount);
                    if (TextUtils.isEmpty(item.pkgName)) {
                        return;
                    }
                    mContext.startActivity(ThemeDetailActivity.newIntent(mContext, item));
                    HashMap<String, String> itemMap = new HashMap<>();
                    itemMap.put("item_id", String.valueOf(getAdapterPosition() - mRetainedCount + 1));
                    itemMap.put("name", mContext.getString(R.string.app_name));
                    Tracker.onEvent(mContext, "plugin_apk", "guess_click", itemMap);
                }
            });
        }
    }

    /**
     * A single handler serves both header buttons and dispatches on the view id.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public HeaderViewHolder(View headerView) {
            super(headerView);
            Button activateTV = (Button) headerView.findViewById(R.id.btn_active);
            activateTV.setText(R.string.activate);
            TextView moreThemeTV = (TextView) headerView.findViewById(R.id.btn_more_theme);

            activateTV.setOnClickListener(this);
            moreThemeTV.setOnClickListener(this);

            final ImageView keyboardShow = (ImageView) headerView.findViewById(R.id.keyboard_show);

            // sticker builds use their own keyboard preview image if present
            if(BuildConfig.STICKER){
                // getIdentifier looks the drawable up by name at runtime and returns 0 when none
                // exists; in that case the layout's image stays.
                int resId = mContext.getResources().getIdentifier("keyboard_preview", "drawable", mContext.getPackageName());

                if (resId != 0) {
                    keyboardShow.setImageResource(resId);
                }
            }
            // hide the preview while the banner ad may load
            if (BuildConfig.SHOW_AD && NetworkTools.isNetworkConnected(mContext)) {
                // The preview stays hidden while a banner might load and reappears after 5000 ms,
                // or sooner through the banner's loaded or failed callback.
                keyboardShow.setVisibility(View.INVISIBLE);
                keyboardShow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardShow.setVisibility(View.VISIBLE);
                    }
                }, 5000);
            }

            if(!isInflate){
                // Each header holder built here creates a new AdView, and the adView field keeps
                // the latest one for onDestroy.
                setAdmobBannerAd((LinearLayout) headerView);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_active:
                    // Activation runs only when setState has supplied a State, but the
                    // notification is cancelled either way.
                    if(mState != null) {
                        mState.action(mContext);
                        Tracker.onEvent(mContext,"plugin_apk", "active_click");
                    }
                    ActiveNotificationService.cancel(true);
                    break;
                case R.id.btn_more_theme:
                    Intent intent = new Intent(mContext, NavigationActivity.class);
                    mContext.startActivity(intent);
                    // After opening navigation, AdManager is asked to show the Ins_more unit with
                    // no listener.
                    AdManager.getInstance().showAd(AdConstants.AdUnit.Ins_more.ordinal(), null);
                    Tracker.onEvent(mContext,"plugin_apk", "more_click");
                    break;
            }
        }
    }

    /**
     * Takes the cached native ad from AdManager. If an ad row already exists it refreshes row 1;
     * otherwise it inserts a row at 1, which pushes every theme item down by one. An impression is
     * tracked each time a loaded ad is accepted.
     */
    public void onAdLoaded(){
        NativeAd nativeAd = AdManager.getInstance().getFbAd(AdConstants.AdUnit.Native_recommend.ordinal());
        if (null != nativeAd && nativeAd.isAdLoaded()) {
            mNativeAd = nativeAd;
            // The old flag is saved before setting it, because it decides between a change and an
            // insert notification.
            boolean isUpdateAdView = isAdViewLoaded;
            isAdViewLoaded = true;
            if (isUpdateAdView) {
                notifyItemChanged(1);
            } else {
                notifyItemInserted(1);
            }
            AdManager.getInstance().track("adNative", "impression",
                    AdManager.mAdMap.get(AdConstants.AdUnit.Native_recommend.ordinal()));
        }
    }

    private void setAdmobBannerAd(final ViewGroup headerView){
        adView = new AdView(mContext);
        // Index 1 makes the banner the second child of the header layout.
        headerView.addView(adView, 1);

        AdManager.getInstance().loadAdmobBannerAd(AdConstants.AdUnit.Banner_main.ordinal(), adView, new AdListener() {
            @Override
            public void onAdStartLoad(boolean isFirstLoad) {
            }

            @Override
            public void onAdLoaded() {
                // Showing the preview on load or failure keeps it from staying hidden until the
                // 5-second timer.
                headerView.findViewById(R.id.keyboard_show).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoadFailed() {
                headerView.findViewById(R.id.keyboard_show).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    public void onDestroy(){
        // adView stays null when no header holder was ever created.
        if(adView != null){
            adView.destroy();
        }
    }

    public void setState(State state) {
        mState = state;
    }
}
