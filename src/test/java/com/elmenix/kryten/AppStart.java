/*
 * Starts the app from its launcher under Robolectric with native graphics, steps the main thread
 * for the time in the kryten.run.millis property (5000 ms by default), then prints the class of
 * the top activity and every visible non-empty text in its view tree, and draws its decor view
 * into a PNG at the kryten.screenshot path (target/screenshot.png by default).
 */
package com.elmenix.kryten;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): starts the portal stand-in and the app from its launcher,
 * lets it run, then prints the screen it lands on with its texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test public void start() throws Exception {
        AppHost host = new AppHost().launch().run(Long.getLong("kryten.run.millis", 5000));
        Activity screen = host.current();
        System.out.println("Landed on: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Math.max(1, ...) keeps the bitmap at least one pixel wide and high, since createBitmap
        // rejects a zero size, which a window not yet laid out reports.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String file = System.getProperty("kryten.screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View v) {
        // An invisible or gone view is skipped together with its whole subtree, so texts under a
        // hidden container are never printed.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
