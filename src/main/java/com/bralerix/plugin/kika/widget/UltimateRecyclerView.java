/*
 * Wraps a RecyclerView, a progress view and an error view inflated from one layout, and shows
 * exactly one of them at a time through show. Callers switch to progress or error themselves; the
 * list comes back by itself when the adapter, watched through mDataObserver, reports a full change
 * or an insertion while it has at least one row.
 */
package com.bralerix.plugin.kika.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralerix.plugin.R;

/**
 * A RecyclerView with a progress state and an error state (message and a retry button). The list
 * shows once its adapter has rows.
 */
public class UltimateRecyclerView extends FrameLayout {

    private RecyclerView mRecyclerView;
    private View mProgress;
    private View mError;
    private TextView mErrorMessage;
    private View mRetry;

    /**
     * Only full changes and insertions are observed; removals and item updates leave the current
     * state as it is.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showListIfAny();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showListIfAny();
        }
    };

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ultimate_recycler_view, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.ultimate_list);
        mProgress = findViewById(R.id.ultimate_progress);
        mError = findViewById(R.id.ultimate_error);
        mErrorMessage = (TextView) findViewById(R.id.ultimate_error_message);
        mRetry = findViewById(R.id.ultimate_retry);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Moves the observer from the old adapter to the new one, so a replaced adapter can no
        // longer switch this view, and setting the same adapter again does not register it twice.
        RecyclerView.Adapter old = mRecyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mDataObserver);
        }
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void showProgress() {
        show(mProgress);
    }

    /**
     * Shows the message; the retry button runs onRetry.
     */
    public void showError(String message, OnClickListener onRetry) {
        mErrorMessage.setText(message);
        // Replaces any earlier retry listener, so only the latest caller's action runs.
        mRetry.setOnClickListener(onRetry);
        show(mError);
    }

    private void showListIfAny() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // With zero items nothing changes, so an empty result leaves a shown progress or error in
        // place.
        if (adapter != null && adapter.getItemCount() > 0) {
            show(mRecyclerView);
        }
    }

    private void show(View view) {
        // All three views are set on each call, so showing one always hides the other two.
        mRecyclerView.setVisibility(view == mRecyclerView ? VISIBLE : GONE);
        mProgress.setVisibility(view == mProgress ? VISIBLE : GONE);
        mError.setVisibility(view == mError ? VISIBLE : GONE);
    }
}
