/*
 * Re-exports colour resource ids from the app's generated R class as int constants; TabHost
 * colours its tabs with tabNormal and tabSelected.
 */
package a1;

import com.dalsarix.halloweenphotoeditor.R;

/** Colour resource ids. */
public final class ColorRes {
    public static final int adBackground = R.color.adBackground;
    public static final int adText = R.color.adText;
    public static final int tabNormal = R.color.tabNormal;
    public static final int tabSelected = R.color.tabSelected;

    private ColorRes() {
    }
}
