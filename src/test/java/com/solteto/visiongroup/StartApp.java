package com.solteto.visiongroup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * The start example, not a test: `mvn -B test -Dtest=StartApp` starts the stand-in backend, does the host's
 * part (Firebase's init provider, the permissions a user grants), launches the manifest's launcher activity,
 * lets its looper run and prints the screen the app reaches and the texts it shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        AppHost.grantPermissions();
        Activity screen = AppHost.launch();
        print(screen);
        Activity splash = screen;
        AppHost.waitFor("the app to leave the splash", () -> shadowOf(splash).peekNextStartedActivity() != null
                || AppHost.shown(splash, "Update your app") != null);
        if (shadowOf(splash).peekNextStartedActivity() != null) screen = AppHost.follow(splash);
        print(screen);
    }

    static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        View update = AppHost.shown(screen, "Update your app");
        if (update != null) texts.add(((TextView) update).getText().toString());
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "  texts: " + texts);
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
