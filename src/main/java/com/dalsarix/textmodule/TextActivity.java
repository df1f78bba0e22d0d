package com.dalsarix.textmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import a1.IdRes;
import a1.LayoutIds;

/**
 * Edits the text of a text sticker. Shows the "text" extra in an EditText; the done button
 * returns RESULT_OK with every received extra plus the edited "text". Back leaves the default
 * RESULT_CANCELED.
 */
public class TextActivity extends AppCompatActivity {
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityText);
        textInput = findViewById(IdRes.text_input);
        String text = getIntent().getStringExtra("text");
        if (text != null) {
            textInput.setText(text);
            textInput.setSelection(text.length());
        }
    }

    /** Routed from the layout with android:onClick. */
    public void onClick(View view) {
        if (view.getId() == IdRes.btn_done) {
            Intent result = new Intent();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                result.putExtras(extras);
            }
            result.putExtra("text", textInput.getText().toString());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
