package z0;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarix.halloweenphotoeditor.TouchListenerBuilder;

import p0.DensityUtils;
import u0.ImageLoader;

/**
 * An image sticker on the editor canvas. A touch brings it to the front and selects it (border
 * and delete handle shown); one finger drags it, two fingers scale and rotate it. The scale of a
 * gesture becomes the view's size when the fingers lift, so border and handle keep their size.
 */
public class StickerView extends FrameLayout {

    /** Told about touches and deletion of a sticker. */
    public interface StickerListener {
        void onDelete();

        void onTouchDown(View view);

        void onTouchUp(View view);

        void onTextUpdate(View view, String text);
    }

    private final ImageView imageView;
    private final View deleteHandle;
    private final GradientDrawable border;
    private final View.OnTouchListener gesture = new TouchListenerBuilder().enable(true);
    private StickerListener listener;
    private int alphaProg = 100;

    public StickerView(Context context) {
        super(context);
        int handleSize = DensityUtils.dpToPx(context, 24);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        border = new GradientDrawable();
        border.setStroke(DensityUtils.dpToPx(context, 1), Color.WHITE);

        TextView handle = new TextView(context);
        handle.setText("X");
        handle.setTextColor(Color.WHITE);
        handle.setGravity(Gravity.CENTER);
        handle.setBackgroundColor(Color.RED);
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        deleteHandle = handle;
        addView(deleteHandle, new LayoutParams(handleSize, handleSize, Gravity.TOP | Gravity.END));

        setBorderVisibility(false);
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

    public void setBorderVisibility(boolean visible) {
        setForeground(visible ? border : null);
        deleteHandle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** progress runs 0..100 (the alpha seek bars' range); the view's alpha is progress / 100. */
    public void setAlphaProg(int progress) {
        alphaProg = progress;
        setAlpha(progress / 100f);
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            bringToFront();
            // The listener may clear every border, so this one is shown after it.
            if (listener != null) {
                listener.onTouchDown(this);
            }
            setBorderVisibility(true);
        }
        gesture.onTouch(this, event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            applyScaleToSize();
            if (action == MotionEvent.ACTION_UP && listener != null) {
                listener.onTouchUp(this);
            }
        }
        return true;
    }

    private void delete() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (listener != null) {
            listener.onDelete();
        }
    }

    /** Turns the gesture's scale into width and height around the same centre. */
    private void applyScaleToSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        float scale = getScaleX();
        if (params == null || params.width <= 0 || params.height <= 0 || scale == 1f) {
            return;
        }
        int width = Math.round(params.width * scale);
        int height = Math.round(params.height * scale);
        setX(getX() + (params.width - width) / 2f);
        setY(getY() + (params.height - height) / 2f);
        setScaleX(1f);
        setScaleY(1f);
        setSize(width, height);
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
