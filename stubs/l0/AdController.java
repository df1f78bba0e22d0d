// Stand-in for the ad service's controller (banner, interstitial, native, promo and rewarded ads).
// This build has no ad service: nothing is loaded or shown, containers stay empty, the interstitial
// step passes straight on and a rewarded ad always fails without a reward.
package l0;

import a1.ErrorReporter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import j0.ActionListener;
import j0.ShareListener;

/**
 * Plain stand-in for the ad controller that HalloweenApplication builds and the screens call.
 */
public class AdController {
    public static Builder builder(Context context, boolean premium, String packageName) {
        return new Builder();
    }

    /** Takes the ad ids and the error reporter; the stand-in keeps none of them. */
    public static class Builder {
        public Builder setBannerId(String id) {
            return this;
        }

        public Builder setInterstitialId(String id) {
            return this;
        }

        public Builder setNativeId(String id) {
            return this;
        }

        public Builder setRewardedId(String id) {
            return this;
        }

        public Builder setErrorReporter(ErrorReporter reporter) {
            return this;
        }

        public AdController build() {
            return new AdController();
        }
    }

    public void loadPromoAd(Activity activity) {
    }

    public boolean isPromoAdReady() {
        return false;
    }

    public void setPremium(boolean premium) {
    }

    /** Leaves the container empty. */
    public AdBanner loadBanner(ViewGroup container) {
        return new AdBanner();
    }

    /** Leaves the container empty. */
    public void showNativeAd(ViewGroup container, boolean large) {
    }

    /** Leaves the container empty. */
    public void showStyledNativeAd(Activity activity, ViewGroup container, StyleConfig.Builder style) {
    }

    public void showPromoAd(Activity activity) {
    }

    /** Shows nothing and goes on to the next step at once. */
    public void showInterstitial(Activity activity, ActionListener listener) {
        if (listener != null) {
            listener.openShareScreen();
        }
    }

    /** There is no ad to watch: reports the failure and never grants a reward. */
    public void showRewardedAd(Activity activity, boolean showLoading, ShareListener listener) {
        if (listener != null) {
            listener.onRewardedAdFailed("No rewarded ad available");
        }
    }
}
