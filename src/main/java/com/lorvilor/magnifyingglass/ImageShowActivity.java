/*
 * Loads the image whose URI arrives as the "uri" string extra, opening it through the content
 * resolver and putting the decoded bitmap into the layout's ImageView; if the stream cannot be
 * opened, the error is only logged and the view stays empty.
 */
package com.lorvilor.magnifyingglass;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo that MainActivity saved, whose URI comes as the string extra "uri".
 */
public class ImageShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        ImageView imageView = findViewById(R.id.imageView);
        Uri uri = Uri.parse(getIntent().getStringExtra("uri"));
        // The try-with-resources closes the stream once decoding is done. If a stream opens but
        // holds no decodable image, decodeStream returns null and the view is simply left without
        // a bitmap.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.e("ImageShowActivity", "Cannot open the photo " + uri, e);
        }
    }
}
