/*
 * Base for navigation pages: subclasses fetch their data, record each Retrofit call through
 * addRequest, and report failures through error. error puts the list widget into its error state
 * with a retry button that runs fetch again. The recorded calls are cancelled and forgotten when
 * the view is destroyed, so each new view starts with an empty list.
 */
package com.bralerix.plugin.kika.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.plugin.kika.widget.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * A page of the navigation screen: fetches its data, keeps its requests so they can be cancelled
 * with its views, and shows errors with a way to fetch again.
 */
public abstract class BaseNavigationFragment extends Fragment {

    /**
     * Assigned by subclasses; error does nothing while it is still null.
     */
    protected UltimateRecyclerView mUltimateRecyclerView;

    private final List<Call<?>> mRequests = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected abstract void fetch();

    protected void error(String message) {
        if (mUltimateRecyclerView != null) {
            mUltimateRecyclerView.showError(message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetch();
                }
            });
        }
    }

    protected void addRequest(Call<?> call) {
        mRequests.add(call);
    }

    @NonNull
    public abstract String getTitle();

    public abstract int getPrimaryColor();

    @Override
    public void onDestroyView() {
        // Every recorded call is cancelled before the views go away, and clearing afterwards keeps
        // the list from growing across view re-creations.
        for (Call<?> call : mRequests) {
            call.cancel();
        }
        mRequests.clear();
        super.onDestroyView();
    }
}
