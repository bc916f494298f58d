/*
 * Names three view modes; the enum carries no other data or behavior.
 */
package mm.android.logic;

public enum MapViewMode { MapMode, NaviMode, RtSumMode };
