package b1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import z0.CanvasItemView;
import z0.StickerView;

/**
 * A text sticker on the editor canvas showing a TextInfo: text sized to fit the box, colour and
 * alpha, shadow, background colour and alpha, and a font from the assets. Touches, selection
 * and deletion are CanvasItemView's; a double tap asks the listener to edit the text.
 */
public class TextStickerView extends CanvasItemView {

    /** A StickerListener that is also told about double taps. */
    public interface TextStickerListener extends StickerView.StickerListener {
        void onDoubleTap();
    }

    private final TextView textView;
    private final GestureDetector doubleTapDetector;
    private TextInfo textInfo = new TextInfo();

    public TextStickerView(Context context) {
        this(context, new AppCompatTextView(context));
    }

    private TextStickerView(Context context, TextView textView) {
        super(context, textView);
        this.textView = textView;
        textView.setGravity(Gravity.CENTER);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView, 8, 200, 1, TypedValue.COMPLEX_UNIT_SP);

        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    ((TextStickerListener) listener).onDoubleTap();
                }
                return true;
            }
        });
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

    @Override
    protected void onItemTouch(MotionEvent event) {
        doubleTapDetector.onTouchEvent(event);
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
}
