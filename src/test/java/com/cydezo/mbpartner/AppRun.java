package com.cydezo.mbpartner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: launch as the launcher does, log in, run the main looper. */
final class AppRun {
    static final String JAN = "jan.kowalski", ANNA = "anna.nowak";

    /** The device starts the app's content providers, then the launcher starts ActivityMain. */
    static ActivityMain launch() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.cydezo.mbpartner.firebaseinitprovider");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
    }

    /** Fills in and sends the login screen that ActivityMain started, and hands its result back. */
    static ActivityLogin login(ActivityMain main, String login, String password) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class, started.intent).setup().get();
        ((TextView) screen.findViewById(R.id.login)).setText(login);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.buttonLogin).performClick();
        until(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (screen.isFinishing())
            shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        return screen;
    }

    /** A first start, logged in as that account, once the amounts screen has synced. */
    static ActivityMain loggedIn(String login, String password) {
        ActivityMain main = launch();
        login(main, login, password);
        until(() -> UserProfile.loadFromFile(main) != null);
        return main;
    }

    /** Runs the main looper until the condition holds; loopj's answers arrive from its own threads. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(30); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the device's frames for two seconds: the clock moves and the window is drawn, which is
     * what moves the drawer (computeScroll) and the animations to their end.
     */
    static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 120; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Opens the drawer with navButton and picks the item, as a user does. */
    static Fragment pick(ActivityMain main, int item) {
        main.findViewById(R.id.navButton).performClick();
        settle(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(main);
        return content(main);
    }

    static Fragment content(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether any view of the activity's window shows this text (snackbars, toasts aside). */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
