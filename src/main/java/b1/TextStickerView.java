package b1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.dalsarix.halloweenphotoeditor.TouchListenerBuilder;

import p0.DensityUtils;
import z0.StickerView;

/**
 * A text sticker on the editor canvas showing a TextInfo: text sized to fit the box, colour and
 * alpha, shadow, background colour and alpha, and a font from the assets. Touches, selection
 * and deletion work as in StickerView; a double tap asks the listener to edit the text.
 */
public class TextStickerView extends FrameLayout {

    /** A StickerListener that is also told about double taps. */
    public interface TextStickerListener extends StickerView.StickerListener {
        void onDoubleTap();
    }

    private final TextView textView;
    private final View deleteHandle;
    private final GradientDrawable border;
    private final View.OnTouchListener gesture = new TouchListenerBuilder().enable(true);
    private final GestureDetector doubleTapDetector;
    private TextStickerListener listener;
    private TextInfo textInfo = new TextInfo();

    public TextStickerView(Context context) {
        super(context);
        int handleSize = DensityUtils.dpToPx(context, 24);

        textView = new AppCompatTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView, 8, 200, 1, TypedValue.COMPLEX_UNIT_SP);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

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

        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                return true;
            }
        });

        setBorderVisibility(false);
    }

    /** Shows info: its text and style, at its position, size and rotation. */
    public void setTextInfo(TextInfo info) {
        textInfo = info;
        setSize(info.getWidth(), info.getHeight());
        setX(info.getX());
        setY(info.getY());
        setRotation(info.getRotation());
        textView.setText(info.getText());
        textView.setTypeface(loadFont(info.getFontName()));
        textView.setTextColor(withAlpha(info.getTextColor(), Math.round(info.getTextAlpha() * 2.55f)));
        textView.setShadowLayer(info.getShadowProgress(), 0, 0, info.getShadowColor());
        textView.setBackgroundColor(info.getBgColor() == 0
                ? Color.TRANSPARENT : withAlpha(info.getBgColor(), info.getBgAlpha()));
    }

    /** The shown TextInfo with the view's current position, size and rotation. */
    public TextInfo getTextInfo() {
        ViewGroup.LayoutParams params = getLayoutParams();
        textInfo.setX(getX());
        textInfo.setY(getY());
        if (params != null) {
            textInfo.setWidth(params.width);
            textInfo.setHeight(params.height);
        }
        textInfo.setRotation(getRotation());
        return textInfo;
    }

    public void setTextListener(TextStickerListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        setForeground(visible ? border : null);
        deleteHandle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // In front before the double tap fires: the listener edits the canvas's last child.
            bringToFront();
            if (listener != null) {
                listener.onTouchDown(this);
            }
            setBorderVisibility(true);
        }
        doubleTapDetector.onTouchEvent(event);
        gesture.onTouch(this, event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            applyScaleToSize();
            if (action == MotionEvent.ACTION_UP && listener != null) {
                listener.onTouchUp(this);
            }
        }
        return true;
    }

    /** The asset font fontName, or the default font when it is empty or cannot be loaded. */
    private Typeface loadFont(String fontName) {
        if (fontName == null || fontName.isEmpty()) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(getContext().getAssets(), fontName);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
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
