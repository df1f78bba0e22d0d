package j0;

/** Callbacks of the rewarded and interstitial ads shown from the share screen. */
public interface ShareListener {
    void onRewardEarned();

    void onRewardedAdDismissed();

    void onInterstitialFailed();

    void onRewardedAdFailed(String msg);
}
