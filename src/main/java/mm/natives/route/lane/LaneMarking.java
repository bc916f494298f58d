package mm.natives.route.lane;

/**
 * Lane divider kinds, identified by ordinal. valueOf(int) returns the constant at that position,
 * or NO_DIVIDER for out-of-range indexes such as -1 or 7.
 */
public enum LaneMarking {
    NO_DIVIDER,
    INTERRUPTED_LINE_WITH_LONG_LINES,
    DOUBLE_SOLID_LINE,
    SINGLE_SOLID_LINE,
    COMBINATION_SINGLE_SOLID_LINE_AND_INTERRUPTED_LINE,
    COMBINATION_INTERRUPTED_LINE_AND_SINGLE_SOLID_LINE,
    INTERRUPTED_LINE_WITH_SHORT_LINES;

    public static LaneMarking valueOf(int index) {
        for(LaneMarking lm : values()){
            if(lm.ordinal() == index) return lm;
        }
        return NO_DIVIDER;
    }
}
