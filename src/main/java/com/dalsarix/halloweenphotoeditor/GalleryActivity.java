/*
 * Lists the files saved under the public Pictures folder in a three-column grid and opens
 * ShareImageActivity on the tapped one. onCreate builds the Uri list once through listSavedPhotos
 * and hands it to a UriAdapter, which decodes each thumbnail as it binds.
 */
package com.dalsarix.halloweenphotoeditor;

import a1.IdRes;
import a1.LayoutIds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Saved photos: the files in Pictures/Halloween Photo Editor, newest first. A tap opens the share
 * screen on that file.
 */
public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activityGallery);

        RecyclerView galleryList = findViewById(IdRes.gallery_list);
        galleryList.setLayoutManager(new GridLayoutManager(this, 3));
        // The folder is read only here, so pictures saved while this screen stays open appear only
        // once it is created again.
        UriAdapter adapter = new UriAdapter(this, listSavedPhotos());
        adapter.setSelectListener(new UriAdapter.UriSelectListener() {
            @Override
            public void onItemSelected(int position, Uri uri) {
                Intent intent = new Intent(GalleryActivity.this, ShareImageActivity.class);
                intent.setData(uri);
                // Passes this screen's name under the key FromActivity together with the file Uri.
                intent.putExtra("FromActivity", "GalleryActivity");
                startActivity(intent);
            }
        });
        galleryList.setAdapter(adapter);
    }

    /**
     * The files of the save folder as file Uris, by lastModified then name, both descending.
     * Empty when the folder is missing or empty.
     */
    private List<Uri> listSavedPhotos() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Halloween Photo Editor");
        List<Uri> uris = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, which shows an empty
        // grid.
        File[] files = folder.listFiles();
        if (files == null) {
            return uris;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared before a to put newest first; on equal times names also go
                // descending, so b.jpg comes before a.jpg.
                int byDate = Long.compare(b.lastModified(), a.lastModified());
                return byDate != 0 ? byDate : b.getName().compareTo(a.getName());
            }
        });
        for (File file : files) {
            // Subfolders are left out, but every plain file is listed whatever its type.
            if (file.isFile()) {
                uris.add(Uri.fromFile(file));
            }
        }
        return uris;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other clicks do nothing.
        if (v.getId() == IdRes.btn_back) {
            finish();
        }
    }
}
