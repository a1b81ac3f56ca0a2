package com.lorvilor.magnifyingglass;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the photo that MainActivity saved, whose URI comes as the string extra "uri".
 */
public class ImageShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setImageURI(Uri.parse(getIntent().getStringExtra("uri")));
    }
}
