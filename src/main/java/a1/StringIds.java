/*
 * Gathers string resource ids from the generated R class as int constants. Each value is a
 * resource id rather than the text itself, so callers resolve it with getString or hand it to an
 * API that accepts a string resource.
 */
package a1;

import com.dalsarix.halloweenphotoeditor.R;

/** String resource ids. */
public final class StringIds {
    public static final int appName = R.string.appName;
    /**
     * bannerAdId, interstitialAdId, nativeAdId and rewardedAdId are plain string resource ids as
     * well; the strings they name are read at runtime, not held in code.
     */
    public static final int bannerAdId = R.string.bannerAdId;
    public static final int feedbackBody = R.string.feedbackBody;
    public static final int feedbackEmail = R.string.feedbackEmail;
    public static final int image_choose_source = R.string.image_choose_source;
    public static final int image_not_selected_message = R.string.image_not_selected_message;
    public static final int image_saved_in = R.string.image_saved_in;
    public static final int interstitialAdId = R.string.interstitialAdId;
    public static final int moreAppsAdLabel = R.string.moreAppsAdLabel;
    public static final int moreAppsUrl = R.string.moreAppsUrl;
    public static final int nativeAdId = R.string.nativeAdId;
    public static final int noEmailClient = R.string.noEmailClient;
    public static final int permission_open_settings = R.string.permission_open_settings;
    public static final int permission_settings_message = R.string.permission_settings_message;
    public static final int progress_message = R.string.progress_message;
    public static final int rewardedAdId = R.string.rewardedAdId;
    public static final int savingImage = R.string.savingImage;
    public static final int selectPicture = R.string.selectPicture;
    /**
     * shareTextPrefix and shareTextSuffix are two separate resources, so a caller building the
     * share text has to fetch both.
     */
    public static final int shareTextPrefix = R.string.shareTextPrefix;
    public static final int shareTextSuffix = R.string.shareTextSuffix;
    public static final int tab_borders = R.string.tab_borders;
    public static final int tab_frames = R.string.tab_frames;
    public static final int tab_glasses = R.string.tab_glasses;
    public static final int tab_hats = R.string.tab_hats;
    public static final int tab_masks = R.string.tab_masks;
    public static final int tab_stickers = R.string.tab_stickers;
    public static final int title_camera = R.string.title_camera;
    public static final int title_finger = R.string.title_finger;
    public static final int title_flip = R.string.title_flip;
    public static final int title_galerie = R.string.title_galerie;
    public static final int title_hand_bag = R.string.title_hand_bag;
    public static final int title_jewellery = R.string.title_jewellery;
    public static final int title_sticker = R.string.title_sticker;
    /**
     * EraserActivity shows this in a short toast when the intent has no data or its photo cannot
     * be decoded, then finishes.
     */
    public static final int toast_cannot_retrieve_selected_image = R.string.toast_cannot_retrieve_selected_image;
    public static final int toast_saving_image = R.string.toast_saving_image;
    public static final int toast_image_not_saved = R.string.toast_image_not_saved;

    /**
     * Private constructor: the class holds only constants and is never instantiated.
     */
    private StringIds() {
    }
}
