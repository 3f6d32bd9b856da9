/*
 * Boots the app outside the normal tests. If system properties give an email, it signs in first,
 * then starts the launcher activity named in the manifest. It keeps building whatever activity the
 * current one started until none is queued. The last window is laid out at 480 by 800, drawn into
 * a bitmap, saved as target/screen.png, and every visible text on it is printed. GraphicsMode
 * NATIVE is what makes the draw produce real pixels under Robolectric.
 */
package com.zentedor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a test; README: mvn test -Dtest=StartApp): boots the manifest's launcher
 * activity under Robolectric against the backoffice stand-in, follows the screens it opens, saves
 * a PNG of the last one to target/screen.png and prints the texts on it. With -Dstart.email and
 * -Dstart.password the user signs in first, so the launcher goes on to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("start.email");
        // With no start.email there is no sign-in, and start.password defaults to empty when only
        // the email is given.
        if (email != null) {
            TestSupport.signIn(email, System.getProperty("start.password", ""));
        }
        // The launch intent comes from the package manager, so the first activity is whichever one
        // the manifest marks as launcher.
        Intent launch = AdlApplication.getContext().getPackageManager()
                .getLaunchIntentForPackage(AdlApplication.getContext().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next;
        // Each queued intent is consumed once; the loop ends at a null intent or one without a
        // component, such as an implicit intent, so the last activity built is the one drawn.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        TestSupport.waitUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the same 480 by 800 size for the layout as for the bitmap; without
        // measure and layout the decor view would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Depth-first walk; a view that is not VISIBLE returns before its children are visited, so a
     * hidden parent hides its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint instead, so input fields show what they ask for;
            // Buttons are TextViews and print too.
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
