package z0;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsarix.halloweenphotoeditor.TouchListenerBuilder;

import p0.DensityUtils;

/**
 * What image and text stickers share on the editor canvas: a border and a delete handle shown
 * while selected, and touches. A touch brings the item to the front and selects it; one finger
 * drags it, two fingers scale and rotate it. The scale of a gesture becomes the view's size when
 * the fingers lift, so border and handle keep their size.
 */
public abstract class CanvasItemView extends FrameLayout {

    private final View deleteHandle;
    private final GradientDrawable border;
    private final View.OnTouchListener gesture = new TouchListenerBuilder().enable(true);
    protected StickerView.StickerListener listener;

    /** content fills the item, under the delete handle. */
    protected CanvasItemView(Context context, View content) {
        super(context);
        int handleSize = DensityUtils.dpToPx(context, 24);
        content.setPadding(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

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

    public void setBorderVisibility(boolean visible) {
        setForeground(visible ? border : null);
        deleteHandle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Sees every touch after the item came to the front; nothing by default. */
    protected void onItemTouch(MotionEvent event) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // In front before the listener hears of it: the editor edits the canvas's last child.
            bringToFront();
            // The listener may clear every border, so this one is shown after it.
            if (listener != null) {
                listener.onTouchDown(this);
            }
            setBorderVisibility(true);
        }
        onItemTouch(event);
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

    protected void setSize(int width, int height) {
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
