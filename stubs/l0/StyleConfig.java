// Stand-in for the ad service's native ad style settings: it only carries the values the share
// screen sets.
package l0;

/**
 * Plain stand-in for the style of a native ad.
 */
public class StyleConfig {

    /** The fields ShareImageActivity fills in. */
    public static class Builder {
        public int backgroundColor;
        public String headlineFont;
        public int headlineColor;
        public int bodyColor;
        public String buttonFont;
        public int buttonTextColor;
    }
}
