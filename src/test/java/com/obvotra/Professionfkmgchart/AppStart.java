/*
 * Boots the app under Robolectric from its manifest launch intent and prints the resulting view
 * tree. It writes one indented line per view, with the view's id name, its text and the state of
 * its picture. The single test resolves the launcher activity class by name and drives it to
 * resumed. It then hands the content root to print, which recurses depth first.
 */
package com.obvotra.Professionfkmgchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, standing in for the Android host, creates the manifest's Application,
 * launches the activity of the launcher filter and prints what that screen holds, with Glide
 * loading on the main thread so that the pictures are set by then.
 * Run with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Pictures.loadInline();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity. A
        // package without a launcher filter leaves launch null, which fails on the line above.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume and makes the window visible, so the printed tree
        // is the screen as first shown.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(app.getClass().getName() + " started " + launcher.getName());
        // android.R.id.content holds the activity's own layout, so the walk skips the window
        // decor.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // A view without an id prints only its class name. Otherwise the resource entry name
        // follows, for example ImageView #whats_img.
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image == null) {
                line.append(" no image");
            } else if (shadowOf(image).getCreatedFromResId() > 0) {
                line.append(" image @drawable/")
                        .append(view.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId()));
            } else if (image instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                line.append(" image loaded, ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append(" px");
            }
        }
        System.out.println(line);
        // Children print after their parent, indented by two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
