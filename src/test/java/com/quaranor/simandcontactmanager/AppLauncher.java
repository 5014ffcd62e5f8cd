/*
 * Runs the app once under Robolectric, as a single test, and reports what its first screen shows.
 * It first registers the two provider classes under the contacts and SIM authorities, so the app's
 * queries get answers. It then finds the launcher activity through the package manager and drives
 * it through setup. Finally it walks the view tree and prints each visible, non-empty text, and
 * under native graphics it also renders the window into a PNG.
 */
package com.quaranor.simandcontactmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaranor.simandcontactmanager.host.ContactsProviderStub;
import com.quaranor.simandcontactmanager.host.SimContactsProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start: does the host's part under Robolectric (the phone's contacts and SIM providers),
 * starts the manifest's launcher activity and prints the texts its screen shows. With the native
 * graphics mode (x86 only) it also saves target/home-screen.png. Run: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // Registration comes before the activity is built, so any query made while the activity is
        // created already reaches these classes.
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        Robolectric.setupContentProvider(SimContactsProviderStub.class, "icc");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the manifest's launcher entry, so this follows whatever
        // activity is declared as the entry point.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and laid out before it is printed or drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getName() + " (" + RuntimeEnvironment.getApplication().getClass().getName() + ")");
        print(screen);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/home-screen.png");
        } else {
            System.out.println("No PNG: the pinned native runtime cannot draw on this machine (" + System.getProperty("os.arch") + ")");
        }
    }

    /**
     * Walks the tree depth-first, parent before children. A hidden view cuts off its whole
     * subtree, and empty TextViews are skipped so blank labels print no lines.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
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
