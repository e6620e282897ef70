package com.bralerix.plugin.kika.model.app;

import java.io.Serializable;

/**
 * One theme, sticker or ad slot from the theme API. Serializable so it can travel in an Intent.
 */
public class Item implements Serializable {
    /**
     * No serialVersionUID is declared, so any field change alters the computed one.
     */
    public String key;
    public String name;
    public String pkgName;
    public String image;
    public String downloadUrl;
}
