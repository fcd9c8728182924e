/*
 * Finds the launcher activity through the package manager and builds it with Robolectric. It then
 * draws its decor view into a bitmap and saves that bitmap as a PNG.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app the way its host does, from the manifest's launcher activity, and writes a
 * screenshot of the first screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.app.TMW.dxy.tmw");
        // get(0) takes the first match and throws if the manifest declares no launcher activity.
        String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher).asSubclass(Activity.class)).setup().get();
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this relies on setup() having laid
        // the view out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // This is a relative path, so the target folder must already exist, or FileOutputStream
        // throws.
        File out = new File("target/first-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("First screen (" + launcher + "): " + out.getAbsolutePath());
        assertTrue(out.length() > 0);
    }
}
