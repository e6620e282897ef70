/* Stand-in for the Facebook Audience Network SDK (not served here): only the members this app calls. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

/** A loaded ad is a plain placeholder: fixed texts, a solid icon, no network. */
public class NativeAd implements Ad {

    public static class Image {
        private final int color;

        Image(int color) {
            this.color = color;
        }
    }

    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private List<View> registered = Collections.emptyList();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdSettings.deliver(this, placementId, adListener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        // This stub returns fixed text, whereas the Audience Network SDK returns the title of the
        // ad it fetched.
        return loaded ? "Sample ad" : null;
    }

    public String getAdBody() {
        return loaded ? "A placeholder ad for " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(Color.rgb(0x3b, 0x59, 0x98)) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(Color.rgb(0x8b, 0x9d, 0xc3)) : null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            // This stub fills the view with a solid colour, whereas the Audience Network SDK
            // downloads the image from its URL.
            imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(image.color));
        }
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        registered = clickableViews;
        for (View v : clickableViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
        }
        registered = Collections.emptyList();
    }

    @Override
    public String toString() {
        return "NativeAd{" + placementId + ", loaded=" + loaded + "}";
    }
}
