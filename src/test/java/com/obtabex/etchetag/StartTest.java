/*
 * Checks the start path a user takes: the manifest's launcher entry resolves to ActivityHOME, and
 * on a fresh install that screen finishes itself and opens the enrolment screen,
 * ActivityLaunchConfiguration.
 */
package com.obtabex.etchetag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.Home.ActivityLaunchConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The program as its users start it: the launcher activity of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensEnrolment() {
        // Robolectric builds the application class named in the manifest, so this confirms that
        // the test runs on the app's own application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DomatelMobileApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The launcher query is limited to this package; get(0) throws rather than failing the
        // assertion when nothing matches.
        assertEquals(ActivityHOME.class.getName(), found.get(0).activityInfo.name);

        ActivityHOME home = Robolectric.buildActivity(ActivityHOME.class, launcher).create().get();
        // With nothing enrolled, ActivityHOME finishes during create. Robolectric records the
        // activity it starts instead of launching it, so getNextStartedActivity reads it back.
        assertTrue(home.isFinishing());
        assertEquals(ActivityLaunchConfiguration.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
