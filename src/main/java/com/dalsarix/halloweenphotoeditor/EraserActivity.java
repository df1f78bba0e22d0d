package com.dalsarix.halloweenphotoeditor;

import a1.ErrorReporter;
import a1.IdRes;
import a1.LayoutIds;
import a1.StringIds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import p0.DensityUtils;
import p0.ImageProcessor;

/**
 * Eraser screen of the ghost background feature. The photo from the intent data is fitted to the
 * screen and copied into a mutable bitmap; touching and dragging over it makes the pixels under the
 * finger transparent. Done hands the result to GhostEffectActivity through eraserBitmap.
 */
public class EraserActivity extends AppCompatActivity implements View.OnClickListener {

    /** The erased photo, read (and copied) by GhostEffectActivity.onCreate. */
    public static Bitmap eraserBitmap;

    private ImageView imageView;
    private Bitmap editableBitmap;
    private Canvas eraseCanvas;
    private Paint erasePaint;
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activityEraser);
        imageView = findViewById(IdRes.eraser_image_view);

        Bitmap photo = loadScreenFittedPhoto();
        if (photo == null) {
            Toast.makeText(this, getResources().getString(StringIds.toast_cannot_retrieve_selected_image), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        editableBitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        eraseCanvas = new Canvas(editableBitmap);
        imageView.setImageBitmap(editableBitmap);

        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // View coordinates to bitmap coordinates through the inverse of the image matrix.
                Matrix inverse = new Matrix();
                imageView.getImageMatrix().invert(inverse);
                float[] point = {event.getX(), event.getY()};
                inverse.mapPoints(point);
                // The brush is about 30 dp wide on screen, whatever the bitmap's scale.
                erasePaint.setStrokeWidth(inverse.mapRadius(DensityUtils.dpToPx(EraserActivity.this, 30)));

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        eraseCanvas.drawPoint(point[0], point[1], erasePaint);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        eraseCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
                        break;
                    default:
                        return true;
                }
                lastX = point[0];
                lastY = point[1];
                imageView.invalidate();
                return true;
            }
        });
    }

    /**
     * Decodes the intent's photo capped at the longer screen side, then fits it to the screen area
     * as GhostEditor does (display height minus 100 dp). Null when it cannot be read.
     */
    private Bitmap loadScreenFittedPhoto() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels - DensityUtils.dpToPx(this, 100);

        if (getIntent().getData() == null) {
            return null;
        }
        Bitmap bitmap = ImageProcessor.decodeUri(this, getIntent().getData(),
                Math.max(screenWidth, screenHeight), new ErrorReporter());
        if (bitmap == null) {
            return null;
        }
        return ImageProcessor.scaleBitmap(bitmap, screenWidth, screenHeight, new ErrorReporter());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.btn_back) {
            finish();
        } else if (v.getId() == IdRes.btn_done) {
            eraserBitmap = editableBitmap;
            startActivity(new Intent(this, GhostEffectActivity.class));
        }
    }
}
