/*
 * show checks its inputs and the item's verification, then posts showPrompt to the root view.
 * showPrompt builds a focusable popup with the item's icon, title, description and two buttons,
 * and centres it over the root view. The OK button calls open, which goes to the store for market
 * items or to the browser for url items, and then dismisses; for any other open type it only
 * dismisses. A positive duration adds a timed dismiss.
 */
package com.elrotix.app;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerix.plugin.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.elrotix.app.models.PushMsgContentElroTixList;

/**
 * The smart-cross prompt: shows one recommended item over the given root view.
 */
public class ElroTix {

    /**
     * Values of item.getOpen_type that open chooses between; any other value makes OK only close
     * the prompt.
     */
    private static final int OPEN_TYPE_MARKET = 1;
    private static final int OPEN_TYPE_URL = 2;

    /**
     * Shows nothing for an item that fails its verification. The prompt is posted to the root view,
     * so it appears once the view is attached to its window.
     */
    public static void show(final Activity activity, final PushMsgContentElroTixList item, final View rootView) {
        if (activity == null || item == null || rootView == null || !item.verification()) {
            LOG.e("ElroTix: nothing to show");
            return;
        }
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted runnable, because the activity may start finishing
                // between the post and the run; in that case no prompt is shown.
                if (!activity.isFinishing()) {
                    showPrompt(activity, item, rootView);
                }
            }
        });
    }

    private static void showPrompt(final Activity activity, final PushMsgContentElroTixList item, View rootView) {
        View content = LayoutInflater.from(activity).inflate(R.layout.elrotix_prompt, null);
        // The last argument makes the popup focusable, so it takes touch and key focus from the
        // window beneath it.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ((TextView) content.findViewById(R.id.elrotix_title)).setText(item.getTitle());
        ((TextView) content.findViewById(R.id.elrotix_description)).setText(item.getDescription());
        // The bundled icon shows while the image loads and stays if the load fails.
        Glide.with(activity).load(item.getIcon()).placeholder(R.drawable.ic_icon).error(R.drawable.ic_icon)
                .into((ImageView) content.findViewById(R.id.elrotix_icon));

        Button ok = (Button) content.findViewById(R.id.elrotix_ok);
        Button cancel = (Button) content.findViewById(R.id.elrotix_cancel);
        // The layout's words stay when the item names no button text.
        if (!TextUtils.isEmpty(item.getBtn_ok())) {
            ok.setText(item.getBtn_ok());
        }
        if (!TextUtils.isEmpty(item.getBtn_cancel())) {
            cancel.setText(item.getBtn_cancel());
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(activity, item);
                popup.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        // Shown with no offset from the centre of the window that holds rootView.
        popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // duration is in seconds; 0 keeps the prompt until a button is pressed.
        if (item.getDuration() > 0) {
            // For example, a duration of 5 dismisses after 5000 ms, unless a button closed the
            // popup first, which isShowing checks.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            }, item.getDuration() * 1000L);
        }
    }

    private static void open(Activity activity, PushMsgContentElroTixList item) {
        if (item.getOpen_type() == OPEN_TYPE_MARKET) {
            String id = item.getPkgname();
            if (!TextUtils.isEmpty(item.getReferrer())) {
                // The referrer is URL-encoded and appended to the store target, so for referrer
                // a=b the id becomes pkg&referrer=a%3Db.
                id += "&referrer=" + Uri.encode(item.getReferrer());
            }
            AppUtils.gotoGooglePlay(activity, id);
        } else if (item.getOpen_type() == OPEN_TYPE_URL) {
            AppUtils.openBrowser(activity, item.getAd_url());
        }
    }
}
