/*
 * Reads a text file of bracketed language sections such as [en], each followed by key=value lines.
 * It returns the entries of the section named after the default locale's language, or else those
 * of the en section. read walks the section headers and hands each one to readSection, which reads
 * lines up to the next header and leaves that header in the shared buf field, so read's loop picks
 * it up without calling readLine again.
 */
package mm.android.logic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CountriesReader {

    public static final String DEFAULT_FILENAME = "countries.txt";
    public static final String UTF8_BOM = "\uFEFF";
    private static final String DEF_LANG = "en";
    private String buf;
    BufferedReader rd;

    /**
     *
     * @param F  - source file
     * @return Map<String, String> - entries of the section matching the current language,
     *         otherwise of the 'en' section
     * @throws IOException
     */
    public Map<String, String> read(File F) throws IOException {

        Map<String, String> res = null;
        buf = null;
        res = new LinkedHashMap<String, String>();
        try {
            rd = new BufferedReader(new FileReader(F));
            String LangID = Locale.getDefault().getLanguage();
            buf = asUTF8(rd.readLine());
            // The first line must be a header; any other first line, a blank one included, throws
            // "no section". A match on the locale's language stops the reading, while an en
            // section is kept only until a match replaces it. With neither present the map stays
            // empty.
            while (buf != null) {
                if (isSection(buf)) {
                    String Section = buf.substring(1, buf.length() - 1);
                    Map<String, String> Section_data = readSection();
                    if (Section.equalsIgnoreCase(LangID)) {
                        res = Section_data;
                        break;
                    }
                    if (Section.equalsIgnoreCase(DEF_LANG)) {
                        res = Section_data;
                    }
                } else {
                    throw new IOException("no section");
                }
            }
            rd.close();
        } catch (IOException e) {
            throw e;
        }
        return res;
    }

    private static final boolean isSection(String Line) {
        return Line != null && Line.startsWith("[") && Line.endsWith("]");
    }

    /**
     * Turns the line back into bytes in the platform default charset, decodes them as UTF-8, then
     * strips any byte order mark, which would otherwise stop the first header from starting with
     * "[".
     */
    private static final String asUTF8(String Line) throws UnsupportedEncodingException {
        if (Line != null) {
            Line = new String(Line.getBytes(), "UTF-8");
            Line = Line.replace(UTF8_BOM, "");
        }
        return Line;
    }

    /*
     * --- internals ---
     */
    private final Map<String, String> readSection() throws IOException {
        Map<String, String> d = new LinkedHashMap<String, String>();
        while ((buf = asUTF8(rd.readLine())) != null) {
            if (isSection(buf)) {
                break;
            }
            // Lines that don't split into exactly two parts, such as a blank line, "a=" or
            // "a=b=c", are skipped, and a repeated key overwrites its earlier value.
            String[] k = buf.split("=");
            if (k.length != 2) {
                continue;
            }
            d.put(k[0], k[1]);

        }
        return d;
    }
}
