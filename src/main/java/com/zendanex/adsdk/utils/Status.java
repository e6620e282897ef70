package com.zendanex.adsdk.utils;

/**
 * Flags of an upload body, written by ADData.PreSendWrap into the header before the payload.
 */
public class Status {
	public static final int ENCRYPT_NOT = 0;

	/**
	 * The defaults are not encrypted and not compressed. The header reports encrypt as this int
	 * and compress as 0 or 1.
	 */
	private int encrypted = ENCRYPT_NOT;
	private boolean compressed = false;

	public Status() {
	}

	public int getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(int encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}
}
