/*
 * One stored sticker; Gson fills stickerKey from the saved JSON list.
 */
package com.bralerix.plugin.kika.model.app;

public class Sticker {
    public String stickerKey;
}
