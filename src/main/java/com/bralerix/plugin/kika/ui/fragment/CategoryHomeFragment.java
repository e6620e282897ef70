/*
 * Home tab fragment that fetches the home page layout from the server and shows it in a two-column
 * grid. onCreateView sets up the recycler view, the adapter and a span lookup, then shows
 * progress. onActivityCreated calls fetch(), whose success callback stores the layout groups and
 * runs updateUI. updateUI flattens the groups through DataUtils.formatHomeLayoutData into adapter
 * rows, or shows an empty-data error. onResume, onPause and onDestroyView forward to the adapter,
 * so the adapter created in onCreateView must exist before they run.
 */
package com.bralerix.plugin.kika.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.plugin.R;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.LayoutItem;
import com.bralerix.plugin.kika.model.app.LayoutList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.ui.adapter.LayoutListAdapter;
import com.bralerix.plugin.kika.utils.DataUtils;
import com.bralerix.plugin.kika.widget.UltimateRecyclerView;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryHomeFragment extends BaseNavigationFragment {

    /**
     * Raw layout groups from the last successful fetch; null until the first response arrives.
     */
    private List<LayoutItem> mHomePageLayoutList;
    private LayoutListAdapter mCategoryHomeAdapter;

    public static CategoryHomeFragment newInstance() {
        return new CategoryHomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.category_fragment_home, container, false);
        mUltimateRecyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.home_list);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mUltimateRecyclerView.setLayoutManager(layoutManager);
        mCategoryHomeAdapter = new LayoutListAdapter();
        // Entries the adapter reports as single take one of the two spans, so two of them sit side
        // by side. Every other entry takes layoutManager.getSpanCount(), which is 2, and fills the
        // row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mCategoryHomeAdapter.isSingleItemView(position) ? 1 : layoutManager.getSpanCount();
            }
        });
        mUltimateRecyclerView.setAdapter(mCategoryHomeAdapter);

        // Progress stays visible until fetch() succeeds with data or reports an error.
        mUltimateRecyclerView.showProgress();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetching here rather than in onCreateView means the recycler view and adapter already
        // exist when the callback arrives.
        fetch();
    }

    /**
     * A null or empty formatted list is shown as an error. getString needs an attached fragment,
     * so the message is skipped once getContext() returns null.
     */
    private synchronized void updateUI() {
        List<LayoutItemEntry> dataList = DataUtils.formatHomeLayoutData(mHomePageLayoutList);
        if (dataList == null || dataList.size() == 0) {
            if (getContext() != null) {
                error(getString(R.string.empty_data));
            }
        } else {
            if (mCategoryHomeAdapter != null) {
                mCategoryHomeAdapter.setList(dataList);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mCategoryHomeAdapter.onResume();
    }

    @Override
    public void onPause() {
        mCategoryHomeAdapter.onPause();
        super.onPause();
    }

    @Override
    protected void fetch() {
        mUltimateRecyclerView.showProgress();
        Call<ResultData<LayoutList>> call = RequestManager.getInstance().api().fetchHomePage();
        call.enqueue(new RequestManager.Callback<ResultData<LayoutList>>() {
            @Override
            public void success(Response<ResultData<LayoutList>> response, ResultData<LayoutList> data) {
                // Replaces the stored groups and rebuilds every adapter row from them.
                mHomePageLayoutList = data.data.layoutList;
                updateUI();
            }

            @Override
            public void clientError(Response<ResultData<LayoutList>> response, RequestManager.Error error, String content) {
                // Client errors run the base callback's handling first; server errors go straight
                // to error() without it.
                super.clientError(response, error, content);
                error(content);
            }

            @Override
            public void serverError(Response<ResultData<LayoutList>> response, String content) {
                error(content);
            }

            @Override
            public void networkError(IOException e) {
                // Guarded because getString on a detached fragment throws IllegalStateException,
                // and the network callback may arrive after detach.
                if (getContext() != null) {
                    error(getString(R.string.connection_error_network));
                }
            }
        });
        // Hands the call to the base class through addRequest.
        addRequest(call);
    }

    @NonNull
    @Override
    public String getTitle() {
        return getString(R.string.title_home);
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.primary_color_home);
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before the base class tears down the view.
        mCategoryHomeAdapter.onDestroyView();
        super.onDestroyView();
    }
}
