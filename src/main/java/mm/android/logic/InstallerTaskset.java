/*
 * Builds the ordered remove, download and unzip tasks that carry out one action on a mapset and
 * one of its areas under a base directory. create() picks the task chain from the action type and
 * names each download file from an MD5 of the mapset and area names. getTasks() hands out a fresh
 * list each time; for a single-area install, it drops tasks whose area is already Installed at
 * that moment. The result code starts as TaskResult.NO_ERR and changes only through setResult().
 */
package mm.android.logic;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

import mm.android.helper.MapActionItem;
import mm.android.logic.MapStatusEnum.MapState;

public class InstallerTaskset {
    public static enum Type { REMOVE_ALL, UPGRADE, INSTALL_ONE, REMOVE_ONE, REVERT }

    private final MapActionItem mai;
    private Type type;
    private int result;
    /**
     * Tasks in the order they must run; filled only by create() through andThen().
     */
    private ArrayList<BasicInstallerTask> list;

    private InstallerTaskset(Type type, MapActionItem mai) {
        this.type = type;
        this.result = TaskResult.NO_ERR;
        this.list = new ArrayList<BasicInstallerTask>();
        this.mai = mai;
    }

    /**
     * Appends and returns this so create() can chain steps in running order.
     */
    private InstallerTaskset andThen(BasicInstallerTask basicInstallerTask) {
        this.list.add(basicInstallerTask);
        return this;
    }

    /**
     * Returns a new filtered copy on each call, so changes to it do not touch the stored tasks.
     */
    public final ArrayList<BasicInstallerTask> getTasks() {
        return getUpdatedTasks();
    }

    public final int getResult() {
        return this.result;
    }

    public final void setResult(int result) {
        this.result = result;
    }

    public final MapActionItem getActionItem() {
        return this.mai;
    }

    public final Type getType() {
        return this.type;
    }

    @SuppressWarnings("unused")
    public static final InstallerTaskset create(Type type, String basePath, MapActionItem mai) {
        InstallerTaskset ts = new InstallerTaskset(type, mai);
        // An empty current name means nothing is installed yet, so the upgrade name picks the
        // target folder.
        String mapsetName = mai.mi.getMapsetName().length() != 0
                ? mai.mi.getMapsetName()
                : mai.mi.getUpgradeMapsetName();
        File basePathFile =  new File(basePath, mapsetName);
        String downloadTo, unzipTo;
        switch (type) {
            case REMOVE_ALL:
                ts.andThen(new BasicRemoveTask(mai.ai, basePathFile.getAbsolutePath()));
                break;
            case UPGRADE:
                // delete mapset (all areas)
                // install new base map
                downloadTo = new File(basePath, zipName(mai.mi, mai.ai)).getAbsolutePath();
                ts
                    .andThen(new BasicRemoveTask(mai.ai, basePathFile.getAbsolutePath()))
                    .andThen(new BasicDownloadTask(mai.ai, mai.mi.getMapArea(MapsetInfo.METADATA).getInstallUrls(), downloadTo))
                    .andThen(new BasicUnzipTask(mai.ai, downloadTo, new File(basePath, mai.mi.getUpgradeMapsetName()).getAbsolutePath()));
                break;
            case INSTALL_ONE:
                // base area tasks are dropped later by getUpdatedTasks() when already installed
                MapAreaInfo ai = mai.mi.getMapArea(MapsetInfo.BASE_AREA);
                // The base area's download and unzip come before those of the chosen area, and
                // both unpack into the same mapset folder.
                downloadTo = new File(basePath, zipName(mai.mi, ai)).getAbsolutePath();
                ts
                    .andThen(new BasicDownloadTask(ai, ai.getInstallUrls(), downloadTo))
                    .andThen(new BasicUnzipTask(ai, downloadTo, basePathFile.getAbsolutePath()));
                downloadTo = new File(basePath, zipName(mai.mi, mai.ai)).getAbsolutePath();
                ts
                    .andThen(new BasicDownloadTask(mai.ai, mai.ai.getInstallUrls(), downloadTo))
                    .andThen(new BasicUnzipTask(mai.ai, downloadTo, basePathFile.getAbsolutePath()));
                break;
            case REMOVE_ONE:
                // Only the area's own subfolder of the mapset folder is removed; REVERT below
                // builds the same single step.
                unzipTo = new File(basePathFile, mai.ai.getDirName()).getAbsolutePath();
                ts
                    .andThen(new BasicRemoveTask(mai.ai, unzipTo));
                break;
            case REVERT:
                unzipTo = new File(basePathFile, mai.ai.getDirName()).getAbsolutePath();
                ts
                    .andThen(new BasicRemoveTask(mai.ai, unzipTo));
                break;
        }
        return ts;
    }

    /**
     * Example: mapset "A" and area "cz" hash the string "Acz", and the first 8 of the 16 MD5 bytes
     * give 16 uppercase hex characters. With a null area only the mapset name is hashed. If the
     * digest fails, the unhashed concatenation is returned.
     */
    private static final String zipName(MapsetInfo mi, MapAreaInfo ai) {
        StringBuilder sb = new StringBuilder();
        if (mi.getMapsetName().length() != 0) { sb.append(mi.getMapsetName()); }
        else { sb.append(mi.getUpgradeMapsetName()); }
        if (ai != null) { sb.append(ai.getDirName()); }
        try {
            MessageDigest hash = MessageDigest.getInstance("MD5");
            hash.update(sb.toString().getBytes());
            byte[] disestBin = hash.digest();
            sb = new StringBuilder();
            // name is the first 8 bytes of the digest as hex
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02X", disestBin[i]));
            }
        } catch (Exception ignored) { }
        return sb.toString();
    }

    @SuppressWarnings("unused")
    public static int getVisibleCount(ArrayList<BasicInstallerTask> list) {
        return list.size();
    }

    public final ArrayList<BasicInstallerTask> getUpdatedTasks() {
        ArrayList<BasicInstallerTask> updatedList = new ArrayList<BasicInstallerTask>();

        if (getType() == Type.INSTALL_ONE) {
            for (BasicInstallerTask task : list) {
                // The check reads each task's reference area, so a base area that is already
                // Installed skips its download and unzip.
                if (task.getRefArea().getMapState() != MapState.Installed)
                    updatedList.add(task);
            }
        } else {
            for (BasicInstallerTask task : list) {
                updatedList.add(task);
            }
        }

        return updatedList;
    }
}
