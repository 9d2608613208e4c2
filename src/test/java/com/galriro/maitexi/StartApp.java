/*
 * Launches the manifest's launcher activity under Robolectric and lets the app move on by itself
 * for 30 rounds of AppSteps.idle(100), swapping in each activity that the shown screen starts
 * while it is finishing. The final screen's decor view then goes to print, which lists its visible
 * texts, and to screenshot, which draws it with any dialog still showing into a PNG. Between the
 * two it reads the GalriRoTaxi_Config preferences and reports how many entries each stored JSON
 * array holds.
 */
package com.galriro.maitexi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app through its manifest under Robolectric, with the
 * back-end replacement that ServerListener started and a location fix in Shenzhen, lets the app's
 * own flow run for a few seconds, prints the texts on the screen shown and the start-up config the
 * app stored, and writes its screenshot to target/screenshots/start.png. Its name matches no Surefire pattern: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Back-end replacement: " + System.getProperty("maitexi.server"));
        AppSteps.locate(22.5431, 114.0579);

        // The launch intent comes from the package manager, so the activity started is the
        // launcher one that the manifest declares; its class is loaded by name from the intent's
        // component.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // getNextStartedActivity removes the intent from the queue whether or not it is followed.
        // A screen that starts another but stays open is therefore kept as the shown one, and its
        // started activity is dropped.
        for (int step = 0; step < 30; step++) {
            AppSteps.idle(100);
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null && shown.isFinishing()) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        AppSteps.idle(100);
        // The latest dialog may already have been dismissed, so both uses below check isShowing
        // first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(screen);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        SharedPreferences config = app.getSharedPreferences("GalriRoTaxi_Config", Context.MODE_PRIVATE);
        // Each key falls back to "[]" and the URL to "(none)", so an app that stored nothing
        // prints zero counts instead of failing to parse JSON.
        System.out.println("Start-up config stored from " + config.getString("MCT_CONFIG_URL", "(none)") + ": "
                + new JSONArray(config.getString("MCT_CONFIG_NATION", "[]")).length() + " countries, "
                + new JSONArray(config.getString("MCT_CONFIG_AREA", "[]")).length() + " phone areas, "
                + new JSONArray(config.getString("MCT_CONFIG_CITY", "[]")).length() + " cities, "
                + new JSONArray(config.getString("MCT_CONFIG_CAR", "[]")).length() + " vehicles");
        System.out.println("Screenshot: " + screenshot(screen, dialog).getAbsolutePath());
    }

    /**
     * Depth-first walk. An invisible or gone view returns before the ViewGroup branch, so none of
     * its children are printed either.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * The bitmap takes the decor view's pixel size, which must be above zero for createBitmap, so
     * the view must already be laid out. A showing dialog is drawn over it, centred by half the
     * size difference: a 720x1280 screen and a 600x400 dialog give an offset of (60, 440).
     */
    private static File screenshot(View screen, Dialog dialog) throws Exception {
        // Idling the main looper first runs pending layout and drawing work, so both views are
        // drawn as they would now appear.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File out = new File("target/screenshots/start.png");
        // The path is relative to the working directory; mkdirs creates target/screenshots if it
        // is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
