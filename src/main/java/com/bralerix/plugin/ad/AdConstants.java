package com.bralerix.plugin.ad;

public class AdConstants {

    /** Ordinals travel in intents and key the ad maps, so the order must stay. */
    public enum AdUnit {
        Ins_splash, Ins_active, Ins_more, Ins_locker,
        Native_recommend, Native_back, Native_home,
        Banner_main, Banner_detail, Banner_locker
    }

    /**
     * The two networks an Ad keeps unit ids and ad objects for.
     */
    public enum AdType {
        Facebook, Admob
    }

    /** The default strategy (ordinal 0) loads native ads only for the native units. */
    public enum AdStrategy {
        Normal, Native_ins
    }
}
