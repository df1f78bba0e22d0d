// Stand-in for the ad service's banner handle: there is no banner, so every call does nothing.
package l0;

/**
 * Plain stand-in for the banner returned by AdController.loadBanner.
 */
public class AdBanner {

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public void remove() {
    }
}
