/*
 * Shows one image loaded by URL with Universal Image Loader, taking the window title and the URL
 * from the TITLE and URL intent extras. The constructor prepares a fade listener. onCreate builds
 * display options (placeholder drawables, memory and disk caching, EXIF handling, rounded corners
 * of radius 20), installs them as defaults on the shared ImageLoader and starts the load. Any
 * exception during setup is logged, shown as a toast and ends the activity.
 */
package com.torsarel.dtlms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Inward_View.ImageFadeListener;
import com.torsarel.dtlms.app.ErrorLogger;

@SuppressWarnings("deprecation")
public class viewimage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.viewimage);
            Bundle extras = getIntent().getExtras();
            // getExtras returns null when the intent has no extras; the resulting exception lands
            // in the catch below and closes the screen.
            setTitle(extras.getString("TITLE"));
            String imageUrl = extras.getString("URL");
            ImageView imageView = (ImageView) findViewById(R.id.imFinal);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.ic_stub);
            builder.showImageForEmptyUri(R.drawable.ic_empty);
            builder.showImageOnFail(R.drawable.ic_error);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.displayer(new RoundedBitmapDisplayer(20));
            displayOptions = builder.build();

            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
            configBuilder.defaultDisplayImageOptions(displayOptions);
            ImageLoaderConfiguration config = configBuilder.build();
            // The singleton must be initialised with a configuration before displayImage is called
            // on it.
            ImageLoader.getInstance().init(config);
            ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions, imageListener);
        } catch (Exception exp) {
            ErrorLogger.logError(this, "viewimage", "onCreate", exp);
            // A fixed text stands in when the exception has no message, so the toast always has
            // something to show.
            String errorText = (exp.getMessage() == null) ? "Exception raised is null" : exp.getMessage();
            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * displayOptions is assigned in onCreate, and imageListener in the constructor, so it already
     * exists when onCreate passes it to displayImage.
     */
    DisplayImageOptions displayOptions;
    ImageLoadingListener imageListener;

    public viewimage() {
        ImageLoader.getInstance();
        imageListener = new ImageFadeListener();
    }
}
