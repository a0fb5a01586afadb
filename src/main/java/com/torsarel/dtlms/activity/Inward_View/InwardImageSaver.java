package com.torsarel.dtlms.activity.Inward_View;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a plate photo that the camera took: writes it, compressed, into the screen's photo
 * folder, from where it is previewed and uploaded.
 */
public class InwardImageSaver {

    public InwardImageSaver(Activity activity) {
    }

    /**
     * Reads the picture at source and writes it at quality (0-100) as dir/name (which may be the
     * source itself) in the given format, JPEG when null. Returns the path written.
     */
    public String compressImage(int quality, String source, String dir, String name,
                                Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            throw new IOException("Cannot read the picture " + source);
        }
        File out = new File(dir, name);
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format, quality, stream);
        } finally {
            stream.close();
        }
        return out.getPath();
    }
}
