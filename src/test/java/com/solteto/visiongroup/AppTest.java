package com.solteto.visiongroup;

import com.google.firebase.FirebaseApp;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every job test: the stand-in on fresh seed data before; after, its activities ended and Firebase's static state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startHost() throws Exception {
        AppHost.start();
    }

    @After
    public void stopApp() {
        AppHost.stopAll();
        AppHost.stopPicasso();
        FirebaseApp.clearInstancesForTest();
    }
}
