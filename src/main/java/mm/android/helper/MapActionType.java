package mm.android.helper;

/**
 * Actions a map set or area can offer; NONE means none chosen.
 */
public enum MapActionType {
    NONE,

    MAP_DELETE,
    MAP_DELETEALL,
    MAP_FIX,
    MAP_UPGRADE,
    MAP_INSTALL,
    MAP_INSTALLMETA,
    MAP_INFO
}
