package com.dalsarix.halloweenphotoeditor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Builds a touch listener that moves the view it is set on with one finger and scales and rotates
 * it with two. Touch points are taken in the parent's coordinates, so the view's own transform
 * does not disturb the gesture.
 */
public class TouchListenerBuilder {
    private static final float MIN_SCALE = 0.1f;

    /** A disabled listener ignores every touch and returns false. */
    public View.OnTouchListener enable(final boolean enabled) {
        return new View.OnTouchListener() {
            private float lastX;
            private float lastY;
            private float startDistance;
            private float startAngle;
            private float startScale;
            private float startRotation;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!enabled) {
                    return false;
                }
                MotionEvent e = MotionEvent.obtain(event);
                e.transform(view.getMatrix());
                e.offsetLocation(view.getLeft(), view.getTop());
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                    begin(view, e, -1);
                } else if (action == MotionEvent.ACTION_POINTER_UP) {
                    // The gesture goes on from the fingers that stay down.
                    begin(view, e, e.getActionIndex());
                } else if (action == MotionEvent.ACTION_MOVE) {
                    boolean twoFingers = e.getPointerCount() >= 2;
                    float x = twoFingers ? (e.getX(0) + e.getX(1)) / 2 : e.getX(0);
                    float y = twoFingers ? (e.getY(0) + e.getY(1)) / 2 : e.getY(0);
                    if (twoFingers && startDistance > 0) {
                        float scale = Math.max(MIN_SCALE,
                                startScale * distance(e, 0, 1) / startDistance);
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        view.setRotation(startRotation + angle(e, 0, 1) - startAngle);
                    }
                    view.setX(view.getX() + x - lastX);
                    view.setY(view.getY() + y - lastY);
                    lastX = x;
                    lastY = y;
                }
                e.recycle();
                return true;
            }

            /** Takes the first two pointers other than skip as the new start of the gesture. */
            private void begin(View view, MotionEvent e, int skip) {
                int first = -1;
                int second = -1;
                for (int i = 0; i < e.getPointerCount(); i++) {
                    if (i == skip) {
                        continue;
                    }
                    if (first < 0) {
                        first = i;
                    } else if (second < 0) {
                        second = i;
                    }
                }
                if (first < 0) {
                    return;
                }
                if (second < 0) {
                    lastX = e.getX(first);
                    lastY = e.getY(first);
                    startDistance = 0;
                } else {
                    lastX = (e.getX(first) + e.getX(second)) / 2;
                    lastY = (e.getY(first) + e.getY(second)) / 2;
                    startDistance = distance(e, first, second);
                    startAngle = angle(e, first, second);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
            }
        };
    }

    private static float distance(MotionEvent e, int a, int b) {
        return (float) Math.hypot(e.getX(b) - e.getX(a), e.getY(b) - e.getY(a));
    }

    private static float angle(MotionEvent e, int a, int b) {
        return (float) Math.toDegrees(Math.atan2(e.getY(b) - e.getY(a), e.getX(b) - e.getX(a)));
    }
}
