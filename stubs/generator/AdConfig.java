/*
 * Stand-in for the ad SDK's splash-ad configuration: ad unit ids, logo and banner art, the
 * permissions the splash asks for, and whether the ad always shows. A plain holder.
 */
package generator;

public class AdConfig {
    public String bannerId;
    public String interstitialId;
    public int logoRes;
    public int bannerRes;
    public String[] permissions;
    public boolean alwaysShowAd;
}
