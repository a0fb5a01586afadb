/*
 * Universal Image Loader listener that plays a 500 ms fade-in when an image finishes loading, but
 * only the first time its URI is seen. Later loads of the same URI show with no animation.
 */
package com.torsarel.dtlms.activity.Inward_View;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// Fades an image in only the first time its URI is displayed
public class ImageFadeListener extends SimpleImageLoadingListener {

    /**
     * Static, so every instance shares one record of faded URIs. The list is synchronized for
     * concurrent callers, and contains() scans it in full, so each check costs more as distinct
     * URIs build up.
     */
    static final List<String> displayedImageUris = Collections.synchronizedList(
            new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {

        // A load with no bitmap is neither animated nor recorded, so the next successful load of
        // that URI still fades in.
        if (loadedBitmap != null) {

            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedImageUris.contains(imageUri);

            if (firstDisplay) {

                FadeInBitmapDisplayer.animate(imageView, 500);

                displayedImageUris.add(imageUri);
            }
        }
    }
}
