/*
 * Declares an Android Activity subclass that adds nothing beyond Activity itself.
 */
package nextapp.fx.contrib.theme.faenza;

import android.app.Activity;

public class Theme extends Activity {

    /**
     * A public no-argument constructor lets Android instantiate the activity.
     */
    public Theme() {
        super();
    }
}
