package z0;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import u0.ImageLoader;

/**
 * An image sticker on the editor canvas: a drawable, or the image at a Uri. Touches, selection
 * and deletion are CanvasItemView's.
 */
public class StickerView extends CanvasItemView {

    /** Told about touches and deletion of a sticker. */
    public interface StickerListener {
        void onDelete();

        void onTouchDown(View view);

        void onTouchUp(View view);

        void onTextUpdate(View view, String text);
    }

    private final ImageView imageView;
    private int alphaProg = 100;

    public StickerView(Context context) {
        this(context, new ImageView(context));
    }

    private StickerView(Context context, ImageView imageView) {
        super(context, imageView);
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /** Takes size, position and rotation from info and shows its drawable or its image Uri. */
    public void setComponentInfo(StickerInfo info) {
        setSize(info.getWidth(), info.getHeight());
        setX(info.getX());
        setY(info.getY());
        setRotation(info.getRotation());
        if (info.getDrawableRes() != 0) {
            imageView.setImageResource(info.getDrawableRes());
        } else if (info.getImageUri() != null) {
            imageView.setImageBitmap(ImageLoader.load(info.getImageUri(), getContext()));
        }
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /** progress runs 0..100 (the alpha seek bars' range); the view's alpha is progress / 100. */
    public void setAlphaProg(int progress) {
        alphaProg = progress;
        setAlpha(progress / 100f);
    }

    public int getAlphaProg() {
        return alphaProg;
    }
}
