/*
 * Re-exports two style resource ids from the generated R class as int constants.
 */
package a1;

import com.dalsarix.halloweenphotoeditor.R;

/** Style resource ids. */
public final class StyleRes {
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int exitDialogTheme = R.style.exitDialogTheme;

    private StyleRes() {
    }
}
