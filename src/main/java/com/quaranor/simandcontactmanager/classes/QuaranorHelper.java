package com.quaranor.simandcontactmanager.classes;

/**
 * Fixed keys and ids. No licence key or merchant id is held here, and the ad unit ids are
 * placeholders: no real ad is ever requested.
 */
public class QuaranorHelper {

    public static final String Inapp_PublicKey = null;

    public static final String MERCHANT_ID = null;

    public static final String remove_ads_sku = "remove_ads";

    public static final String roboto_font_path = "fonts/Roboto-Regular.ttf";

    public static final String ad_mob_native_ad_id = "native-ad-unit";

    public static final String admob_banner_ad_unit = "banner-ad-unit";

    public static final String admob_interstitial_ad_id = "interstitial-ad-unit";
}
