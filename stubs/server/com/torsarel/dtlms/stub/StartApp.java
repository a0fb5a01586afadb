/*
 * Starts the program as a user would, on the stand-ins: the DTLMS service stand-in comes up,
 * FlashScreen is launched under Robolectric (the phone here) and followed to the screen it
 * opens, whose visible texts are printed and whose picture is saved as target/start-screen.png.
 * Run by the README's start command (mvn test -Dtest=StartApp).
 */
package com.torsarel.dtlms.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarel.dtlms.AppTest;
import com.torsarel.dtlms.activity.FlashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTest.phone();
        DtlmsStub stub = DtlmsStub.start();
        System.out.println("DTLMS service stand-in at " + stub.serviceUrl());
        System.out.println("FTP stand-in at 127.0.0.1:" + stub.ftpPort() + " over " + stub.ftpFolder);

        Activity splash = Robolectric.buildActivity(FlashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        System.out.println("Screen: " + screenClass.getSimpleName());
        print(root);
        Bitmap picture = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
        stub.stop();
    }

    private static void print(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // leaves out what is hidden or off the screen, such as the pager's other page
        if (view.getVisibility() != View.VISIBLE || at[0] >= 1080 || at[1] >= 2160 || at[0] + view.getWidth() <= 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
