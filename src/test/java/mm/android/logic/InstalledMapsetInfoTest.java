/*
 * Tests how InstalledMapsetInfo parses the engine's map info string and merges the licence
 * server's file list into it. Records are separated by $ and fields by ^, and the last field is
 * the app format; each mapset takes its area names from countries.txt in its folder under the
 * base. setUpgradeInfo takes file lists keyed by serial and gives each mapset its list, which sets
 * the install urls, the upgrade name and format, and the API flag.
 */
package mm.android.logic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mm.android.logic.MapStatusEnum.LicState;
import mm.android.logic.MapStatusEnum.MapState;
import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The engine's map info string and the licence server's file list, as the maps screen reads them. */
@RunWith(RobolectricTestRunner.class)
public class InstalledMapsetInfoTest {

    private File base;

    @Before
    public void setUp() throws IOException {
        base = new File(Start.app().getFilesDir(), "Maps");
        new File(base, "Europe").mkdirs();
        try (FileWriter w = new FileWriter(new File(base, "Europe/countries.txt"))) {
            // The byte order mark, the [de] section and the line with two equals signs must not
            // disturb the English names read for pl, cz and de.
            w.write("\uFEFF[de]\npl=Polen\n[en]\nde=Germany\npl=Poland\nbad=line=here\ncz=Czechia\n");
        }
    }

    private static List<String> names(List<MapAreaInfo> areas) {
        List<String> names = new ArrayList<>();
        for (MapAreaInfo ai : areas) {
            // One string per area: folder name, shown name and state, e.g. pl=Poland:Installed.
            names.add(ai.getDirName() + "=" + ai.getDescName() + ":" + ai.getMapState());
        }
        return names;
    }

    @Test
    public void parsesMapsetsWithAreaNamesFromCountriesTxtAndTheAppFormat() {
        // Three records plus format 3: Europe with serial S1 and four areas, Asia with no serial
        // and no areas, and Broken whose only area lacks its state number.
        InstalledMapsetInfo all = InstalledMapsetInfo.fromString(
                "S1^Europe^2^3^3^eu^2^pl^2^cz^0^de^1$^Asia^0^0^2$S3^Broken^2^3^3^pl$3", base);

        assertEquals(3, all.getAppFormat());
        assertEquals(2, all.getList().size()); // the odd record is dropped, names sort descending
        MapsetInfo europe = all.getList().get(0);
        assertEquals(europe, all.findBySerial("S1"));
        assertTrue(europe.isInstalled());
        assertEquals(LicState.Valid, europe.getLicState());
        // The list keeps the engine's order and ends with a '.' entry for the whole mapset; eu has
        // no name in countries.txt, so it keeps its folder name.
        assertEquals(Arrays.asList("eu=eu:Installed", "pl=Poland:Installed", "cz=Czechia:NotInstalled",
                "de=Germany:Damaged", ".=.:Damaged"), names(europe.getList()));
        // The filtered list leaves out eu and '.' and puts the damaged area first.
        assertEquals(Arrays.asList("de=Germany:Damaged", "pl=Poland:Installed", "cz=Czechia:NotInstalled"),
                names(europe.getFilteredList()));

        MapsetInfo asia = all.getList().get(1);
        assertEquals(asia, all.findByMapsetName("Asia"));
        // An empty serial field reads as an empty string, not null.
        assertEquals("", asia.getSerial());
        assertEquals(2, asia.getMapsetFormat());
        assertFalse(asia.isInstalled()); // no countries.txt on disk
        assertEquals(LicState.Missing, asia.getLicState());
        assertEquals(Arrays.asList(".=.:NotInstalled"), names(asia.getList()));
        assertTrue(asia.getFilteredList().isEmpty());
    }

    @Test
    public void fileListSetsUrlsVersionAndApiAndDropsTheUnlicensedTwin() {
        InstalledMapsetInfo all = InstalledMapsetInfo.fromString(
                "^Europe^2^0^3^eu^2^pl^2$S1^Europe^2^3^3^eu^2^pl^2$3", base);
        ArrayList<DownloadItem> files = new ArrayList<>();
        for (String zip : new String[] {"map", "pl", "%extra", "cz"}) {
            // Every item is built with the flag true, and getApiState is expected to be true
            // below.
            DownloadItem item = new DownloadItem("/Europe2/" + zip + ".zip", "Europe2", 3, true);
            item.addUrl(new DownloadUrl("https://downloads.example/Europe2/" + zip + ".zip", true));
            files.add(item);
        }
        Map<String, ArrayList<DownloadItem>> byserial = new HashMap<>();
        byserial.put("S1", files);

        all.setUpgradeInfo(byserial);

        assertEquals(1, all.getList().size());
        MapsetInfo europe = all.findBySerial("S1");
        assertTrue(europe.canUpgrade());
        assertEquals("Europe2", europe.getUpgradeMapsetName());
        assertEquals(3, europe.getUpgradeMapsetFormat());
        assertTrue(europe.getApiState());
        assertEquals("https://downloads.example/Europe2/pl.zip", europe.getMapArea("pl").getInstallUrls().get(0).url);
        // map.zip goes to the whole-mapset entry '.', and eu gets no url because the list has no
        // eu.zip.
        assertEquals("https://downloads.example/Europe2/map.zip", europe.getMapArea(".").getInstallUrls().get(0).url);
        assertTrue(europe.getMapArea("eu").getInstallUrls().isEmpty());
        assertNull(europe.getMapArea("cz")); // only areas the engine reported take urls
        assertEquals(MapState.Installed, europe.getMapArea("pl").getMapState());
    }
}
