/*
 * Re-exports layout resource ids from the generated R class as int constants that screens pass to
 * setContentView. Names mix camelCase and underscore spellings, so each must be matched exactly.
 */
package a1;

import com.dalsarix.halloweenphotoeditor.R;

/** Layout resource ids by the names the screens use. */
public final class LayoutIds {
    public static final int activityMain = R.layout.activity_main;
    public static final int activityEraser = R.layout.activity_eraser;
    public static final int activityGallery = R.layout.activity_gallery;
    public static final int activityShareImage = R.layout.activity_share_image;
    public static final int activityText = R.layout.activity_text;
    public static final int activity_ghost_effect = R.layout.activity_ghost_effect;
    public static final int dialogExit = R.layout.dialog_exit;
    public static final int dialogImageSource = R.layout.dialog_image_source;
    public static final int dialogRemoveWatermark = R.layout.dialog_remove_watermark;
    public static final int main_editor = R.layout.main_editor;

    /**
     * Private constructor keeps this a constants-only holder that is never instantiated.
     */
    private LayoutIds() {
    }
}
