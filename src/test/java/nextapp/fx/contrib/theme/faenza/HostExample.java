/*
 * Plays the host under Robolectric: it starts the app from its launcher intent, then finds the
 * installed application carrying the module meta-data and reads the theme list that meta-data
 * points to. One theme is chosen by system property, and its icons file is read, following
 * includes, into an ordered map. Each requested icon name is then resolved to a drawable at a
 * shipped size and printed. readModule must run before readIcons, because the icons resource ids
 * come from the theme list.
 */
package nextapp.fx.contrib.theme.faenza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the host file manager, which is not part of this project: it plays the host's part under
 * Robolectric, as the launcher and as the file manager that loads this plug-in's module and icon themes.
 * Run: mvn -q test -Dtest=HostExample -Dtheme="Faenza Blue" -Dicons=folder_music,addressbook -Dsize=100
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Meta-data key whose int value is the resource id of the module's theme list XML; findModule
     * picks the application by this key's presence.
     */
    static final String MODULE_META_DATA = "nextapp.fx.module";
    /**
     * Must stay ascending, since pickSize returns the first entry that fits; drawables are named
     * "i" + size + "_" + image.
     */
    static final int[] SIZES = {64, 144, 288};

    /** An icon theme as the module lists it: its name and its icons file. */
    static final class IconTheme {
        final String name;
        /**
         * Resource id of the theme's icons XML, 0 when the element has no resource attribute.
         */
        final int resource;

        IconTheme(String name, int resource) {
            this.name = name;
            this.resource = resource;
        }
    }

    /** What a theme gives for an icon name: the image it shows, and its label or null. */
    static final class Icon {
        /**
         * Drawable base name, equal to the icon name when the icon element gives no image
         * attribute.
         */
        final String image;
        final String label;

        Icon(String image, String label) {
            this.image = image;
            this.label = label;
        }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();

        // getLaunchIntentForPackage returns null when the package has no launcher activity, so the
        // next line would then throw.
        Intent launch = packageManager.getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launched = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through its start-up lifecycle, so the title read below is the
        // one it ends up with.
        Activity activity = Robolectric.buildActivity(launched, launch).setup().get();
        System.out.println("Launcher opens " + activity.getClass().getName() + ", titled \"" + activity.getTitle() + "\"");

        // Null when no installed application has the meta-data key, and the next line then throws.
        ApplicationInfo module = findModule(packageManager);
        Resources resources = packageManager.getResourcesForApplication(module);
        List<IconTheme> themes = readModule(resources, module.metaData.getInt(MODULE_META_DATA));
        List<String> names = new ArrayList<>();
        System.out.println("Module of " + module.packageName + " offers:");
        for (IconTheme theme : themes) {
            System.out.println("  " + theme.name);
            names.add(theme.name);
        }

        // The default names.get(0) is evaluated even when the property is set, so an empty theme
        // list throws here either way.
        String wanted = System.getProperty("theme", names.get(0));
        if (!names.contains(wanted)) {
            System.out.println("Unknown theme \"" + wanted + "\"; the themes are: " + String.join(", ", names));
            return;
        }
        // names and themes are filled in the same order, so an index in one picks the matching
        // entry in the other; with duplicate names the first wins.
        IconTheme chosen = themes.get(names.indexOf(wanted));
        Map<String, Icon> icons = readIcons(resources, chosen.resource, new LinkedHashMap<String, Icon>());
        // Integer.getInteger falls back to 64 when the property is absent or not a number; for
        // example 100 becomes 144.
        int size = pickSize(Integer.getInteger("size", 64));
        System.out.println("Theme \"" + chosen.name + "\", " + icons.size() + " icons, at " + size + " px:");
        // An absent property splits to a single empty string, and pieces like the middle of "a,,b"
        // are empty too; both are skipped.
        for (String name : System.getProperty("icons", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            Icon icon = icons.get(name);
            if (icon == null) {
                System.out.println("  " + name + ": not in the theme, the host keeps its own icon");
                continue;
            }
            // For example size 144 and image folder_music give i144_folder_music; a missing name
            // gives id 0, and getDrawable then throws.
            int id = resources.getIdentifier("i" + size + "_" + icon.image, "drawable", module.packageName);
            Drawable drawable = resources.getDrawable(id, null);
            System.out.println("  " + name + ": " + resources.getResourceEntryName(id) + " " + drawable.getIntrinsicWidth()
                    + "x" + drawable.getIntrinsicHeight() + (icon.label == null ? "" : ", label \"" + icon.label + "\""));
        }
    }

    /** The installed application that offers a module, as the host finds it. */
    static ApplicationInfo findModule(PackageManager packageManager) {
        // Without GET_META_DATA the metaData bundles are left null; the first matching application
        // in the manager's order wins.
        for (ApplicationInfo application : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (application.metaData != null && application.metaData.containsKey(MODULE_META_DATA)) {
                return application;
            }
        }
        return null;
    }

    static List<IconTheme> readModule(Resources resources, int id) throws Exception {
        List<IconTheme> themes = new ArrayList<>();
        XmlResourceParser parser = resources.getXml(id);
        // Each icons start tag adds one theme in document order; all other events and tags are
        // skipped.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("icons")) {
                themes.add(new IconTheme(text(resources, parser, "name"), parser.getAttributeResourceValue(null, "resource", 0)));
            }
        }
        parser.close();
        return themes;
    }

    /** Reads an icons file into the map, following its includes in order. */
    static Map<String, Icon> readIcons(Resources resources, int id, Map<String, Icon> icons) throws Exception {
        XmlResourceParser parser = resources.getXml(id);
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("include")) {
                // The included file writes into the same map at the point of the include, so icon
                // elements after it override its entries.
                readIcons(resources, parser.getAttributeResourceValue(null, "resource", 0), icons);
            } else if (parser.getName().equals("icon")) {
                String name = parser.getAttributeValue(null, "name");
                String image = parser.getAttributeValue(null, "image");
                // Putting a name again replaces its Icon but keeps the position it first took in
                // the LinkedHashMap's order.
                icons.put(name, new Icon(image == null ? name : image, text(resources, parser, "label")));
            }
        }
        parser.close();
        return icons;
    }

    /** The smallest size the themes ship that is at least the one asked for, or the largest. */
    static int pickSize(int size) {
        // For example 64 gives 64, 65 gives 144, and 300 matches nothing and falls through to 288.
        for (int shipped : SIZES) {
            if (shipped >= size) {
                return shipped;
            }
        }
        return SIZES[SIZES.length - 1];
    }

    /** An attribute that may be a string resource or plain text; null when absent. */
    private static String text(Resources resources, XmlResourceParser parser, String attribute) {
        // Returns 0 when the attribute is absent or is not a resource reference; the raw value is
        // then used, or null when absent.
        int id = parser.getAttributeResourceValue(null, attribute, 0);
        return id != 0 ? resources.getString(id) : parser.getAttributeValue(null, attribute);
    }
}
