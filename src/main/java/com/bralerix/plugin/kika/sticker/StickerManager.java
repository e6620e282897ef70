/*
 * Reads the saved stickers from the "sticker" preferences file, where they sit as one JSON array
 * under local_stickers, and turns them back into Sticker objects with Gson.
 */
package com.bralerix.plugin.kika.sticker;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralerix.plugin.kika.model.app.Sticker;
import com.bralerix.plugin.managers.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded stickers, kept as a JSON list in SharedPreferences.
 */
public class StickerManager {
    private static final String PREFS = "sticker";
    private static final String KEY_LOCAL_STICKERS = "local_stickers";

    private static StickerManager sInstance;

    public static synchronized StickerManager getInstance() {
        if (sInstance == null) {
            sInstance = new StickerManager();
        }
        return sInstance;
    }

    /**
     * Never null; empty when nothing was downloaded.
     */
    public List<Sticker> loadLocalStickerFromSharedPreferences() {
        SharedPreferences sp = App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key reads as "[]", which Gson turns into an empty list.
        List<Sticker> stickers = new Gson().fromJson(sp.getString(KEY_LOCAL_STICKERS, "[]"),
                new TypeToken<List<Sticker>>() {
                }.getType());
        // Gson yields null for an empty stored string; that case gets a new empty list.
        return stickers == null ? new ArrayList<Sticker>() : stickers;
    }
}
