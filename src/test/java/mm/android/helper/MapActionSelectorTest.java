/*
 * Checks which actions MapActionSelector offers for a whole mapset (area null) or for one of its
 * areas, with the app's map format set to 3. setUp writes a Europe folder with a countries.txt so
 * that Europe counts as installed and Asia does not. mapset() builds a MapsetInfo from an engine
 * info string, and withFiles() attaches a licence-server file list whose version name and format
 * decide whether an upgrade or install is offered.
 */
package mm.android.helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import mm.android.logic.DownloadItem;
import mm.android.logic.DownloadUrl;
import mm.android.logic.MapsetInfo;
import mm.host.Start;

import static mm.android.helper.MapActionType.*;
import static org.junit.Assert.assertArrayEquals;

/** Which actions the maps screen offers for a mapset or one of its areas (app map format 3). */
@RunWith(RobolectricTestRunner.class)
public class MapActionSelectorTest {

    private File base;

    @Before
    public void setUp() throws IOException {
        // The Maps folder under the app's files is the base that MapsetInfo resolves mapset
        // folders against; only Europe gets a folder.
        base = new File(Start.app().getFilesDir(), "Maps");
        new File(base, "Europe").mkdirs();
        try (FileWriter w = new FileWriter(new File(base, "Europe/countries.txt"))) {
            w.write("[en]\npl=Poland\ncz=Czechia\nde=Germany\n");
        }
    }

    /** Europe installed (pl installed, cz not, de damaged), or a mapset Asia not on disk. */
    private MapsetInfo mapset(String name) {
        return MapsetInfo.fromString("S1^" + name + "^2^3^3^pl^2^cz^0^de^1", base);
    }

    /** The licence server's file list: the mapset version and format for every area. */
    private static MapsetInfo withFiles(MapsetInfo mi, String version, int format) {
        ArrayList<DownloadItem> files = new ArrayList<>();
        for (String zip : new String[] {"map", "eu", "pl", "cz", "de"}) {
            // One item per zip (map, the mapset-wide eu and the three areas), all with the same
            // version name and format.
            DownloadItem item = new DownloadItem("/" + version + "/" + zip + ".zip", version, format, false);
            item.addUrl(new DownloadUrl("https://downloads.example/" + version + "/" + zip + ".zip", true));
            files.add(item);
        }
        mi.setUpgradeInfo(files);
        return mi;
    }

    private static MapActionType[] actions(MapsetInfo mi, String area) {
        // A null area asks for the mapset's actions; 3 is the app's map format, compared with the
        // file list's format.
        return new MapActionSelector(new MapActionItem(mi, area == null ? null : mi.getMapArea(area)), 3)
                .getAvailableActions();
    }

    @Test
    public void mapsetActionsFollowInstallStateAndTheOfferedFormat() {
        assertArrayEquals(new MapActionType[] {MAP_DELETEALL, MAP_INFO}, actions(mapset("Europe"), null));
        // A file list with the same version name offers no upgrade; a different name at format 3
        // does, while format 4 is above the app's 3 and adds nothing.
        assertArrayEquals(new MapActionType[] {MAP_DELETEALL, MAP_INFO}, actions(withFiles(mapset("Europe"), "Europe", 3), null));
        assertArrayEquals(new MapActionType[] {MAP_DELETEALL, MAP_UPGRADE, MAP_INFO}, actions(withFiles(mapset("Europe"), "Europe2", 3), null));
        assertArrayEquals(new MapActionType[] {MAP_DELETEALL, MAP_INFO}, actions(withFiles(mapset("Europe"), "Europe2", 4), null));
        // Asia is not on disk: nothing is offered without a file list, metadata install with a
        // usable list, and nothing when the list's format is 4.
        assertArrayEquals(new MapActionType[] {}, actions(mapset("Asia"), null));
        assertArrayEquals(new MapActionType[] {MAP_INSTALLMETA}, actions(withFiles(mapset("Asia"), "Asia", 3), null));
        assertArrayEquals(new MapActionType[] {}, actions(withFiles(mapset("Asia"), "Asia", 4), null));
    }

    @Test
    public void areaActionsFollowTheAreaStateAndTheFileList() {
        // Without a file list nothing can be installed: installed areas can be deleted, damaged
        // ones can also be fixed, and the missing area offers nothing until a list gives it an
        // install.
        MapsetInfo refused = mapset("Europe");
        assertArrayEquals(new MapActionType[] {MAP_DELETE}, actions(refused, "pl"));
        assertArrayEquals(new MapActionType[] {MAP_DELETE, MAP_FIX}, actions(refused, "de"));
        assertArrayEquals(new MapActionType[] {}, actions(refused, "cz"));
        assertArrayEquals(new MapActionType[] {MAP_INSTALL}, actions(withFiles(mapset("Europe"), "Europe", 3), "cz"));
    }
}
