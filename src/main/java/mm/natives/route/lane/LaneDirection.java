/*
 * Lane arrow combinations keyed by integer codes that read as bit flags. Single arrows use
 * separate powers of two, and a combined name carries the OR of its parts, e.g. STRAIGHT_RIGHT 0x5
 * = STRAIGHT 0x1 | RIGHT 0x4. valueOf(int) maps a raw code back to its constant.
 */
package mm.natives.route.lane;

public enum LaneDirection {
    NO_DIRECTION(0),
    STRAIGHT(0x1),
    SLIGHT_RIGHT(0x2),
    STRAIGHT_SLIGHT_RIGHT(0x3),
    RIGHT(0x4),
    STRAIGHT_RIGHT(0x5),
    SLIGHT_RIGHT_RIGHT(0x6),
    STRAIGHT_SLIGHT_RIGHT_RIGHT(0x7),
    SHARP_RIGHT(0x8),
    STRAIGHT_SHARP_RIGHT(0x9),
    SLIGHT_RIGHT_SHARP_RIGHT(0xa),
    STRAIGHT_SLIGHT_RIGHT_SHARP_RIGHT(0xb),
    RIGHT_SHARP_RIGHT(0xc),
    UTURN_LEFT(0x10),
    UTURN_LEFT_STRAIGHT(0x11),
    SHARP_LEFT(0x20),
    SHARP_LEFT_STRAIGHT_SHARP_RIGHT(0x29),
    LEFT(0x40),
    LEFT_STRAIGHT(0x41),
    LEFT_SLIGHT_RIGHT(0x42),
    LEFT_STRAIGHT_SLIGHT_RIGHT(0x43),
    LEFT_RIGHT(0x44),
    LEFT_STRAIGHT_RIGHT(0x45),
    UTURN_LEFT_LEFT(0x50),
    UTURN_LEFT_LEFT_STRAIGHT(0x51),
    SHARP_LEFT_LEFT(0x60),
    SHARP_LEFT_LEFT_STRAIGHT(0x61),
    SHARP_LEFT_LEFT_STRAIGHT_RIGHT(0x65),
    SLIGHT_LEFT(0x80),
    SLIGHT_LEFT_STRAIGHT(0x81),
    SLIGHT_LEFT_SLIGHT_RIGHT(0x82),
    SLIGHT_LEFT_STRAIGHT_SLIGHT_RIGHT(0x83),
    SLIGHT_LEFT_RIGHT(0x84),
    SLIGHT_LEFT_STRAIGHT_RIGHT(0x85),
    SLIGHT_LEFT_SLIGHT_RIGHT_RIGHT(0x86),
    SLIGHT_LEFT_SHARP_RIGHT(0x88),
    UTURN_LEFT_SLIGHT_LEFT(0x90),
    SHARP_LEFT_SLIGHT_LEFT(0xa0),
    SHARP_LEFT_SLIGHT_LEFT_STRAIGHT(0xa1),
    SHARP_LEFT_SLIGHT_LEFT_STRAIGHT_RIGHT(0xa5),
    LEFT_SLIGHT_LEFT(0xc0),
    LEFT_SLIGHT_LEFT_STRAIGHT(0xc1),
    UTURN_RIGHT(0x100),
    RIGHT_UTURN_RIGHT(0x104),
    STRAIGHT_RIGHT_UTURN_RIGHT(0x105),
    END_RIGHT(0x200),
    END_MIDDLE(0x400),
    END_LEFT(0x800);

    /**
     * Integer code used by the JSON reader, which is not the same as ordinal(); LaneInfo writes
     * ordinals to its Parcel, not these codes.
     */
    private int id;

    private LaneDirection(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan for an exact code match. A code that is not in the table, such as 0x3F, falls
     * back to NO_DIRECTION instead of throwing, so that combination's arrows are lost. The
     * generated valueOf(String) still throws for unknown names.
     */
    public static LaneDirection valueOf(int id) {
        for(LaneDirection dr : values()) {
            if (dr.id == id) return dr;
        }
        return NO_DIRECTION;
    }
}
