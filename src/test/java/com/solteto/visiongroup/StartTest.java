package com.solteto.visiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import com.solteto.visiongroup.activities.IntroActivity;
import com.solteto.visiongroup.activities.SplashActivity;
import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsSplashThenIntroOnFirstLaunch() throws Exception {
        Activity splash = AppHost.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertNotNull(splash.findViewById(R.id.splashLayout));
        AppHost.waitFor("the intro", () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(IntroActivity.class, AppHost.follow(splash).getClass());
    }
}
