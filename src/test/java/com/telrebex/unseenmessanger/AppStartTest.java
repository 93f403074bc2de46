/*
 * Starts MainActivity with two installed chat packages and no listener access, then checks the tab
 * strip. It then renders the window into a fixed-size bitmap with native graphics and checks both
 * the rendered texts and the dialog left open.
 */
package com.telrebex.unseenmessanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.telrebex.unseenmessanger.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The app as a phone's launcher starts it. Also the README's start command: it saves a picture of
 * the screen as target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensMainActivityWithAllTabInFrontOfEachInstalledSelectedApp() throws Exception {
        TestApps.startWithTwoApps();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // One all tab plus one tab for each installed, selected package.
        assertEquals(3, tabs.getTabCount());
        assertEquals("all", tabs.getTabAt(0).getText());
        // The two app tabs are compared as a set, so their order is not pinned.
        assertEquals(new HashSet<>(Arrays.asList("WhatsApp", "Messenger")),
                new HashSet<>(Arrays.asList(tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString())));

        View screen = activity.getWindow().getDecorView();
        // The window is measured and laid out by hand at the bitmap's size, so the draw fills the
        // whole picture.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        // Runs queued main-thread work before drawing, so the picture shows its results.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is missing.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
        System.out.println("Texts on screen: " + TestApps.texts(screen));
        // With no stored messages, the all tab shows its empty text.
        assertTrue(TestApps.texts(screen).contains("All " + activity.getString(R.string.no_result)));
        System.out.println("Dialog: " + TestApps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // Listener access is never granted here, so a dialog is still up over the screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
