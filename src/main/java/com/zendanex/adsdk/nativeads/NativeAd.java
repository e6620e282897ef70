package com.zendanex.adsdk.nativeads;

import com.zendanex.adsdk.constants.ADDataConstants;

import org.json.JSONObject;

/**
 * One ad of the SDK: from the ad resource server (fromJson), or a placeholder for a third-party
 * interstitial that carries only its oid.
 */
public class NativeAd {
	private String oid;
	private String id;
	private String custome;
	private String pkgname;
	private String icon;
	/**
	 * title and description start empty, so they are never null on a placeholder ad.
	 */
	private String title = "";
	private String description = "";
	private String link;

	public NativeAd() {
	}

	/**
	 * An ad as the server sends it: {"adid", "title", "desc", "icon", "pkg", "link", "extra"}; the oid
	 * is the one it was asked for.
	 */
	static NativeAd fromJson(String oid, JSONObject json) {
		NativeAd ad = new NativeAd();
		ad.oid = oid;
		// optString gives "" for a missing key, so id, pkgname, link and custome are empty rather
		// than null. description and icon fall back to defaults instead.
		ad.id = json.optString(ADDataConstants.AD_ID);
		ad.title = json.optString(ADDataConstants.AD_TITLE);
		ad.description = json.optString(ADDataConstants.AD_DESC, ADDataConstants.DEFAULT_AD_DESCRIPTION);
		ad.icon = json.optString("icon", ADDataConstants.DEFAULT_ICON_URL);
		ad.pkgname = json.optString("pkg");
		ad.link = json.optString("link");
		ad.custome = json.optString(ADDataConstants.CUSTOME);
		return ad;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getId() {
		return id;
	}

	public String getCustome() {
		return custome;
	}

	public String getPkgname() {
		return pkgname;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** Where a click goes: a Play link (market:// or play.google.com) or a web page; may be empty. */
	public String getLink() {
		return link;
	}
}
