package j0;

/** The step that follows the interstitial ad: opening the share screen. */
public interface ActionListener {
    void openShareScreen();
}
