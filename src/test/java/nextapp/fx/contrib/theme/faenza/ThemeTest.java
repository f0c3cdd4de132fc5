/*
 * Checks that the app's launcher intent targets Theme and that Theme, built from that intent
 * through its start-up lifecycle, ends up titled Faenza Icons.
 */
package nextapp.fx.contrib.theme.faenza;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void launcherOpensThemeTitledWithAppName() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Compares the manifest's launcher component first, so a wrong launcher entry fails here
        // before the activity is built.
        assertEquals(Theme.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(Theme.class, launch).setup().get();
        assertEquals("Faenza Icons", activity.getTitle().toString());
    }
}
