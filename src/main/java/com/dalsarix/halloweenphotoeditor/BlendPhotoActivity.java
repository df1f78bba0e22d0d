package com.dalsarix.halloweenphotoeditor;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Camera blend step: opens GhostEditor on the camera photo it gets as data, with the sticker
 * action, and closes.
 */
public class BlendPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, GhostEditor.class);
        intent.setData(getIntent().getData());
        intent.putExtra("currentAction", GhostEditor.ACTION_STICKER);
        startActivity(intent);
        finish();
    }
}
