/*
 * Turns a flat list of LayoutItemEntry rows into RecyclerView rows, choosing a holder class and
 * layout from each entry's type: titles, single items, grid cards, horizontal groups, a ViewPager
 * slider that turns by itself, and native ad cells. Slider and ad holders are remembered in
 * mSliders and mAds when created, so onResume, onPause and onDestroyView can reach them whether or
 * not they are on screen. isSingleItemView tells, for a position, whether its row is a narrow one.
 * Every item click opens ThemeDetailActivity through openDetail.
 */
package com.bralerix.plugin.kika.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.plugin.R;
import com.bralerix.plugin.kika.common.notice.ObserverManager;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.ui.ThemeDetailActivity;
import com.bralerix.plugin.kika.ui.adapter.holder.RecommendViewItemBuilder;
import com.bralerix.plugin.kika.widget.EmojiArtFaceBookAdLoadingView;
import com.bralerix.plugin.kika.widget.SingleThemeView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list: one row view per LayoutItemEntry type. Grid cells (3) and ad cells (9) take one
 * of the two columns, every other row the full width. Slider and ad cells follow the page's
 * resume, pause and view destruction.
 */
public class LayoutListAdapter extends RecyclerView.Adapter<LayoutListAdapter.EntryHolder> {
    /**
     * Row type codes compared with LayoutItemEntry.type; 0 is LayoutItemEntry.TYPE_TITLE, and 2
     * has no holder, so onCreateViewHolder rejects it.
     */
    public static final int TYPE_SLIDER = 1;
    public static final int TYPE_GRID = 3;
    public static final int TYPE_SINGLE = 4;
    public static final int TYPE_ROW = 5;
    public static final int TYPE_GROUP_CARDS = 6;
    public static final int TYPE_GROUP_ICONS = 7;
    public static final int TYPE_ENTRY = 8;
    public static final int TYPE_AD = 9;

    /** ObserverManager code for "the native ad did not load". */
    public static final int NOTICE_AD_ERROR = 20001;
    /**
     * 3000 ms between slider page turns.
     */
    private static final long SLIDE_INTERVAL_MS = 3000L;

    /**
     * Starts empty; setList may swap in null, which getItemCount treats as no rows.
     */
    private List<LayoutItemEntry> mList = new ArrayList<>();
    /**
     * Every slider holder created so far, including recycled ones, until onDestroyView clears it.
     */
    private final List<SliderHolder> mSliders = new ArrayList<>();
    /**
     * Every ad holder created so far, kept for the same lifecycle calls.
     */
    private final List<AdHolder> mAds = new ArrayList<>();

    public LayoutListAdapter() {
    }

    public void setList(List<LayoutItemEntry> list) {
        // Kept by reference, so later changes to the caller's list show only after another notify.
        mList = list;
        notifyDataSetChanged();
    }

    public boolean isSingleItemView(int position) {
        int type = getItemViewType(position);
        // For example, an entry of type 3 or 9 gives true, and type 0 gives false.
        return type == TYPE_GRID || type == TYPE_AD;
    }

    /**
     * Restarts every slider timer and restarts the ad loading views that onPause cancelled.
     */
    public void onResume() {
        for (SliderHolder slider : mSliders) {
            slider.start();
        }
        for (AdHolder ad : mAds) {
            ad.resume();
        }
    }

    /**
     * Stops every slider timer and cancels running ad loading views, marking them to restart on
     * onResume.
     */
    public void onPause() {
        for (SliderHolder slider : mSliders) {
            slider.stop();
        }
        for (AdHolder ad : mAds) {
            ad.pause();
        }
    }

    /**
     * Stops and releases every tracked holder, then forgets them; holders made after this are
     * tracked afresh.
     */
    public void onDestroyView() {
        for (SliderHolder slider : mSliders) {
            slider.stop();
        }
        for (AdHolder ad : mAds) {
            ad.destroy();
        }
        mSliders.clear();
        mAds.clear();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's type is the view type, so rows of one type share recycled holders.
        return mList.get(position).type;
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 4 and 5 share ItemHolder with different layouts, 8 reuses TitleHolder, and 6 and 7
        // differ only in cell layout; slider and ad holders are recorded as they are made.
        switch (viewType) {
            case LayoutItemEntry.TYPE_TITLE:
                return new TitleHolder(inflater.inflate(R.layout.layout_list_title, parent, false));
            case TYPE_SLIDER:
                SliderHolder slider = new SliderHolder(inflater.inflate(R.layout.layout_list_slider, parent, false));
                mSliders.add(slider);
                return slider;
            case TYPE_GRID:
                return new GridHolder(inflater.inflate(R.layout.layout_list_grid, parent, false));
            case TYPE_SINGLE:
                return new ItemHolder(inflater.inflate(R.layout.layout_list_single, parent, false));
            case TYPE_ROW:
                return new ItemHolder(inflater.inflate(R.layout.layout_list_row, parent, false));
            case TYPE_GROUP_CARDS:
                return new GroupHolder(inflater.inflate(R.layout.layout_list_group, parent, false),
                        R.layout.layout_list_group_card);
            case TYPE_GROUP_ICONS:
                return new GroupHolder(inflater.inflate(R.layout.layout_list_group, parent, false),
                        R.layout.layout_list_group_icon);
            case TYPE_ENTRY:
                return new TitleHolder(inflater.inflate(R.layout.layout_list_entry, parent, false));
            case TYPE_AD:
                AdHolder ad = new AdHolder(inflater.inflate(R.layout.layout_list_ad, parent, false));
                mAds.add(ad);
                return ad;
            default:
                // For example, an entry of type 2 ends here.
                throw new IllegalArgumentException("row type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        holder.bind(mList.get(position));
    }

    /**
     * Shared by single items, group cells and slider pages: sets the name, loads the image and
     * makes the whole view open the item's detail page.
     */
    private static void showItem(final Item item, View view, ImageView image, TextView name) {
        name.setText(item.name);
        loadImage(image, item.image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(v.getContext(), item);
            }
        });
    }

    private static void loadImage(ImageView image, String url) {
        // The placeholder colour shows until the image arrives.
        Glide.with(image.getContext()).load(url).placeholder(R.color.kika_image_placeholder).into(image);
    }

    private static void openDetail(Context context, Item item) {
        // Uses the clicked view's context to start the detail screen.
        context.startActivity(ThemeDetailActivity.newIntent(context, item));
    }

    abstract static class EntryHolder extends RecyclerView.ViewHolder {
        EntryHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(LayoutItemEntry entry);
    }

    /** The group title (type 0), or the group's own entry row (type 8, which shows no items). */
    static class TitleHolder extends EntryHolder {
        final TextView mTitle;

        TitleHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.layout_title);
        }

        @Override
        void bind(LayoutItemEntry entry) {
            // Types 0 and 8 both read the group, so such entries must carry one.
            mTitle.setText(entry.group.title);
        }
    }

    /** One item: image and name; a click opens its detail page (types 4 and 5). */
    static class ItemHolder extends EntryHolder {
        final ImageView mImage;
        final TextView mName;

        ItemHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.layout_image);
            mName = (TextView) itemView.findViewById(R.id.layout_name);
        }

        @Override
        void bind(LayoutItemEntry entry) {
            // Only the first item is shown, so the entry needs at least one.
            showItem(entry.items.get(0), itemView, mImage, mName);
        }
    }

    /** A theme card in the two-column grid (type 3). */
    static class GridHolder extends EntryHolder {
        final SingleThemeView mTheme;

        GridHolder(View itemView) {
            super(itemView);
            mTheme = (SingleThemeView) itemView.findViewById(R.id.layout_theme);
        }

        @Override
        void bind(LayoutItemEntry entry) {
            final Item item = entry.items.get(0);
            mTheme.setImage(item.image);
            mTheme.setTitle(item.name);
            // The card and its action button both open the same detail page.
            mTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(v.getContext(), item);
                }
            });
            mTheme.setOnActionClickListener(new SingleThemeView.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(v.getContext(), item);
                }
            });
        }
    }

    /** A whole group in one row: a title over a scrolling strip of cards or icons (types 6, 7). */
    static class GroupHolder extends EntryHolder {
        final TextView mTitle;
        final LinearLayout mItems;
        final int mCellLayout;

        GroupHolder(View itemView, int cellLayout) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.layout_title);
            mItems = (LinearLayout) itemView.findViewById(R.id.layout_group_items);
            mCellLayout = cellLayout;
        }

        @Override
        void bind(LayoutItemEntry entry) {
            mTitle.setText(entry.group.title);
            // An empty or null title hides the view so it takes no space.
            mTitle.setVisibility(TextUtils.isEmpty(entry.group.title) ? View.GONE : View.VISIBLE);
            // A recycled holder still holds the previous group's cells, so they are removed first.
            mItems.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (Item item : entry.items) {
                // Inflated against mItems without attaching, so the cell gets its layout params;
                // it is added after it is filled.
                View cell = inflater.inflate(mCellLayout, mItems, false);
                showItem(item, cell, (ImageView) cell.findViewById(R.id.layout_image),
                        (TextView) cell.findViewById(R.id.layout_name));
                mItems.addView(cell);
            }
        }
    }

    /** The group's items as pages that turn by themselves while the page is resumed (type 1). */
    static class SliderHolder extends EntryHolder {
        final ViewPager mPager;
        /**
         * Starts empty; replaced by the entry's list on each bind.
         */
        List<Item> mItems = new ArrayList<>();

        final Runnable mNext = new Runnable() {
            @Override
            public void run() {
                // With 3 items the pages go 0, 1, 2, 0 and so on; with 0 or 1 items the page
                // stays, but the task still reposts itself every interval.
                int count = mItems.size();
                if (count > 1) {
                    mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
                }
                mPager.postDelayed(this, SLIDE_INTERVAL_MS);
            }
        };

        SliderHolder(View itemView) {
            super(itemView);
            mPager = (ViewPager) itemView.findViewById(R.id.layout_slider);
        }

        @Override
        void bind(LayoutItemEntry entry) {
            mItems = entry.items;
            // A fresh adapter on each bind replaces the pages of the previous entry.
            mPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return mItems.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page view is itself the key returned by instantiateItem.
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View page = LayoutInflater.from(container.getContext())
                            .inflate(R.layout.layout_list_slider_page, container, false);
                    showItem(mItems.get(position), page, (ImageView) page.findViewById(R.id.layout_image),
                            (TextView) page.findViewById(R.id.layout_name));
                    // The page adds itself to the container here, as PagerAdapter expects, and
                    // destroyItem removes it.
                    container.addView(page);
                    return page;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            // Binding starts the timer without waiting for onResume.
            start();
        }

        void start() {
            // Any pending turn is removed first, so repeated binds or resumes never run two timers
            // at once.
            stop();
            mPager.postDelayed(mNext, SLIDE_INTERVAL_MS);
        }

        void stop() {
            mPager.removeCallbacks(mNext);
        }
    }

    /**
     * The native ad cell (type 9), built by RecommendViewItemBuilder: its loading view, then the
     * ad, or the error notice when the builder reports that none loaded.
     */
    static class AdHolder extends EntryHolder implements ObserverManager.Observer {
        final ViewGroup mContainer;
        final RecommendViewItemBuilder mBuilder = new RecommendViewItemBuilder();
        EmojiArtFaceBookAdLoadingView mLoading;
        /**
         * True only after pause cancelled a running loading view, so resume knows to restart it.
         */
        boolean mLoadingPaused;

        AdHolder(View itemView) {
            super(itemView);
            mContainer = (ViewGroup) itemView.findViewById(R.id.layout_ad_container);
        }

        @Override
        void bind(LayoutItemEntry entry) {
            // A holder that already has its ad view keeps it on a later bind, so the ad is built
            // and the observer added once until destroy empties the container.
            if (mContainer.getChildCount() > 0) {
                return;
            }
            // Every ad cell registers, so one NOTICE_AD_ERROR reaches all of them.
            ObserverManager.getInstance().addObserver(this);
            View adView = mBuilder.build(itemView.getContext());
            // The builder's view must hold a load_container of this type, or the cast fails.
            mLoading = (EmojiArtFaceBookAdLoadingView) adView.findViewById(R.id.load_container);
            mContainer.addView(adView);
        }

        @Override
        public void onNotify(int what, long arg1, long arg2, Object obj) {
            // Acts only while the loading view is running or was paused by pause; arg1, arg2 and
            // obj are not read.
            if (what == NOTICE_AD_ERROR && mLoading != null && (mLoading.isRunning() || mLoadingPaused)) {
                // Cleared so a later resume does not restart the loader over the error text.
                mLoadingPaused = false;
                mLoading.cancel();
                mLoading.setText(R.string.kika_ad_error);
            }
        }

        void pause() {
            if (mLoading != null && mLoading.isRunning()) {
                mLoading.cancel();
                mLoadingPaused = true;
            }
        }

        void resume() {
            if (mLoadingPaused) {
                mLoadingPaused = false;
                mLoading.start();
            }
        }

        void destroy() {
            // ObserverManager would otherwise keep notifying, and holding, this holder.
            ObserverManager.getInstance().removeObserver(this);
            mBuilder.clear();
            // An empty container lets a later bind build a new ad.
            mContainer.removeAllViews();
            mLoading = null;
        }
    }
}
