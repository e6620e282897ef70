package com.zendanex.adsdk.nativeads;

public class ADFactory {

	/**
	 * What an ad request asks for: the oid (the ad placement of the app) and, for the third-party
	 * sources, the unit ids to use when KoalaThirdSDKAdData maps none for the oid.
	 */
	public static class ADRequestSetting {
		private String oid;
		private String facebookAdUnitId;
		private String admobAdUnitId;
		/**
		 * adSource is added to the ad server query without URL encoding, so it must hold only
		 * URL-safe characters.
		 */
		private String adSource;

		/**
		 * Only oid is required; the unit ids and the source stay null until they are set.
		 */
		public ADRequestSetting(String oid) {
			this.oid = oid;
		}

		public String getOid() {
			return oid;
		}

		public String getFacebookAdUnitId() {
			return facebookAdUnitId;
		}

		public void setFacebookAdUnitId(String facebookAdUnitId) {
			this.facebookAdUnitId = facebookAdUnitId;
		}

		public String getAdmobAdUnitId() {
			return admobAdUnitId;
		}

		public void setAdmobAdUnitId(String admobAdUnitId) {
			this.admobAdUnitId = admobAdUnitId;
		}

		public String getAdSource() {
			return adSource;
		}

		public void setAdSource(String adSource) {
			this.adSource = adSource;
		}
	}
}
