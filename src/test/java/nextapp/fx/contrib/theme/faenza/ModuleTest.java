/*
 * Checks the module's resources through HostExample's own reading code: before each test it finds
 * the module and reads its theme list. The tests require the meta-data to point at
 * nextapp_fx_module listing six themes in colour order. Every theme must resolve 131 icons that
 * have drawables at each shipped size. Folder icons take colour-prefixed images, while the other
 * 98 are the same in every theme. Every field of R's drawable, string and xml classes must name
 * its own resource.
 */
package nextapp.fx.contrib.theme.faenza;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nextapp.fx.contrib.theme.faenza.HostExample.Icon;
import nextapp.fx.contrib.theme.faenza.HostExample.IconTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    /**
     * Order must match the module's theme order; index 0 is the base theme, whose resource and
     * images carry no colour.
     */
    private static final String[] COLOURS = {"Beige", "Blue", "Green", "Orange", "Silver", "Steel"};

    private ApplicationInfo module;
    private Resources resources;
    private List<IconTheme> themes;

    @Before
    public void readModule() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        module = HostExample.findModule(packageManager);
        resources = packageManager.getResourcesForApplication(module);
        themes = HostExample.readModule(resources, module.metaData.getInt(HostExample.MODULE_META_DATA));
    }

    @Test
    public void metaDataLeadsToTheSixThemesInOrder() {
        assertEquals("nextapp_fx_module", resources.getResourceEntryName(module.metaData.getInt(HostExample.MODULE_META_DATA)));
        assertEquals(COLOURS.length, themes.size());
        for (int i = 0; i < COLOURS.length; i++) {
            assertEquals("Faenza " + COLOURS[i], themes.get(i).name);
            // For example index 1 expects icons_faenza_blue, index 0 plain icons_faenza.
            assertEquals(i == 0 ? "icons_faenza" : "icons_faenza_" + COLOURS[i].toLowerCase(),
                    resources.getResourceEntryName(themes.get(i).resource));
        }
    }

    @Test
    public void everyThemeShowsAllIconsAtEachSizeWithFoldersInItsColour() throws Exception {
        // Null until the first theme sets the non-folder entries the later themes must equal.
        Map<String, String> shared = null;
        for (int i = 0; i < themes.size(); i++) {
            Map<String, Icon> icons = HostExample.readIcons(resources, themes.get(i).resource, new LinkedHashMap<String, Icon>());
            assertEquals(131, icons.size());
            Map<String, String> others = new LinkedHashMap<>();
            for (Map.Entry<String, Icon> entry : icons.entrySet()) {
                Icon icon = entry.getValue();
                if (entry.getKey().startsWith("folder")) {
                    // For example the Blue theme maps folder_music to vblue_folder_music, while
                    // Beige keeps folder_music.
                    assertEquals((i == 0 ? "" : "v" + COLOURS[i].toLowerCase() + "_") + entry.getKey(), icon.image);
                } else {
                    // Image and label are joined so the map comparison covers both; an absent
                    // label appears as "null".
                    others.put(entry.getKey(), icon.image + " " + icon.label);
                }
                for (int size : HostExample.SIZES) {
                    int id = resources.getIdentifier("i" + size + "_" + icon.image, "drawable", module.packageName);
                    // Requiring a width equal to the size shows the drawable for that exact size
                    // was found; an unknown name yields id 0 and throws.
                    assertEquals(entry.getKey() + " at " + size, size, resources.getDrawable(id, null).getIntrinsicWidth());
                }
            }
            assertEquals(98, others.size());
            // Map equality ignores entry order; the first theme is compared with itself.
            assertEquals(shared == null ? others : shared, others);
            shared = others;
        }
        // Two icon names share one image and differ only in label.
        assertEquals("package_archive_tar tar.gz", shared.get("package_archive_tar_gzip"));
        assertEquals("package_archive_tar tar.bz2", shared.get("package_archive_tar_bzip2"));
    }

    @Test
    public void everyIdOfRNamesItsResource() throws Exception {
        for (Class<?> type : new Class<?>[] {R.drawable.class, R.string.class, R.xml.class}) {
            for (Field field : type.getFields()) {
                // getInt(null) reads the static id, and getResourceName gives package:type/entry.
                assertEquals(module.packageName + ":" + type.getSimpleName() + "/" + field.getName(),
                        resources.getResourceName(field.getInt(null)));
            }
        }
    }
}
