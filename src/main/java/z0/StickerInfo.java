/*
 * A plain holder with no checks or defaults beyond zero and null. StickerView.setComponentInfo
 * reads one to size, place, rotate and fill a single sticker view on the canvas.
 */
package z0;

import android.net.Uri;

/**
 * Position, size, rotation and image of one sticker on the editor canvas. The image is the
 * drawable resource, or the image at imageUri when drawableRes is 0.
 */
public class StickerInfo {
    /**
     * Left and top of the sticker view in canvas pixels, handed to View.setX and View.setY.
     */
    private float x;
    private float y;
    /**
     * Become the view's layout width and height in pixels through CanvasItemView.setSize.
     */
    private int width;
    private int height;
    /**
     * Degrees, as View.setRotation takes them.
     */
    private float rotation;
    /**
     * A non-zero value wins over imageUri; when this is 0 and imageUri is null, setComponentInfo
     * leaves the shown image as it was.
     */
    private int drawableRes;
    private Uri imageUri;
    private String type;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
