/*
 * Reports whether three data sets (app, voice and add-ins) are already installed under a base
 * directory. Nothing is examined until Check runs, so before that call, and whenever base is not a
 * directory, all three getters return false. A set counts as present when its folder exists and
 * every file named in the matching string-array resource, looked up by name in the given package,
 * exists inside it. The app set must also have an app.inf file whose text contains the current
 * version from Conf.
 */
package mm.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import mm.android.helper.Conf;

public class DataChecker {

    private Context ctx;
    private String base;
    private String pkg;
    private boolean has_app;
    private boolean has_voice;
    private boolean has_addins;

    public DataChecker(String base, Context ctx, String pkg) {
        this.base = base;
        this.pkg = pkg;
        has_app = false;
        has_voice = false;
        has_addins = false;
        this.ctx = ctx;
    }

    public boolean hasApp() {
        return has_app;
    }

    public boolean hasVoiceData() {
        return has_voice;
    }

    public boolean hasAddinsData() {
        return has_addins;
    }

    public void Check() {
        File dir = new File(base);
        if(dir.isDirectory()) {
            has_app = CheckFiles("App", "app_files");
            if(has_app) {
                // The version file is only read when every listed app file is already present.
                has_app = CheckAppDataVer("App");
            }
            has_voice = CheckFiles("Maps", "voice_files");
            has_addins = CheckFiles("Maps", "addins_files");
        }
    }

    private boolean CheckFiles(String name, String idname){
        boolean res = false;
        File f = new File(base, name);
        if(f.isDirectory()) {
            //get string array from resource id
            int id = ctx.getResources().getIdentifier(idname, "array", pkg);
            String[] files = ctx.getResources().getStringArray(id);
            //check if all files exist
            int file_n = 0;
            int found = 0;
            for(String file : files) {
                file_n += 1;
                File name_file = new File(f.getAbsolutePath(), file);
                if(name_file.exists()) {
                    found += 1;
                }
            }
            // An empty array gives 0 == 0, so an existing folder alone is enough.
            if(found == file_n) {
                res = true;
            }
        }
        return res;
    }

    private boolean CheckAppDataVer(String name) {
        boolean res = false;
        File f = new File(base, name);
        File inf = new File(f.getAbsolutePath(), "app.inf");
        if(inf.isFile()) {
            try {
                // Reads the whole file in chunks of 40 characters and then does a substring check,
                // e.g. version "10.23" matches a file containing "10.23.0".
                final int bytesToRead = 40;
                final char[] buffer = new char[bytesToRead];
                final StringBuilder stringBuilder = new StringBuilder();
                final InputStreamReader reader = new InputStreamReader(
                        new FileInputStream(inf.getAbsolutePath()));
                while (reader.read(buffer, 0, bytesToRead) != -1) {
                    stringBuilder.append(buffer);
                }
                reader.close();
                String ver = Conf.getAppVersion();
                if(stringBuilder.toString().contains(ver)){
                    res = true;
                }
            } catch (Exception e) {
                // Any failure while reading counts as a version mismatch.
                res = false;
            }
        }
        return res;
    }

}
