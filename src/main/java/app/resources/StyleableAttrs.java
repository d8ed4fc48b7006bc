/*
 * Groups integer attribute identifiers into public arrays, each usually followed by int constants
 * that name positions inside it. A caller reads an entry directly or through a constant, so
 * TWELVE_ATTRS[TWELVE_ATTRS_6] yields the seventh entry. Every array is in ascending numeric
 * order, and several arrays repeat the contents of others.
 */
package app.resources;

/**
 * Abstract and holding only static members, so it acts as a namespace and cannot be instantiated.
 * final fixes only each array reference: writing an element changes it for every reader.
 */
public abstract class StyleableAttrs {

    /**
     * A two-entry array with no named constants for its positions.
     */
    public static final int[] ATTR_PAIR = {16843534, 2130969590};

    /**
     * Its first three and last three entries reappear in TEN_ATTRS, at positions 0 to 2 and 5 to
     * 7. So SIX_ATTRS_3 and TEN_ATTRS_5 select the same value.
     */
    public static final int[] SIX_ATTRS = {16843247, 16843248, 16843249, 2130968959, 2130969683, 2130969684};
    /**
     * Each index constant equals the position it names. Inserting or removing an entry shifts
     * every later position, and the constants must be renumbered to match.
     */
    public static final int SIX_ATTRS_0 = 0;
    public static final int SIX_ATTRS_1 = 1;
    public static final int SIX_ATTRS_2 = 2;
    public static final int SIX_ATTRS_3 = 3;
    public static final int SIX_ATTRS_4 = 4;
    public static final int SIX_ATTRS_5 = 5;

    /**
     * Twelve entries, with constants 0 through 11, one for each position.
     */
    public static final int[] TWELVE_ATTRS = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255,
            2130968952, 2130968953, 2130968954, 2130968958, 2130969445, 2130969497};
    public static final int TWELVE_ATTRS_0 = 0;
    public static final int TWELVE_ATTRS_1 = 1;
    public static final int TWELVE_ATTRS_2 = 2;
    public static final int TWELVE_ATTRS_3 = 3;
    public static final int TWELVE_ATTRS_4 = 4;
    public static final int TWELVE_ATTRS_5 = 5;
    public static final int TWELVE_ATTRS_6 = 6;
    public static final int TWELVE_ATTRS_7 = 7;
    public static final int TWELVE_ATTRS_8 = 8;
    public static final int TWELVE_ATTRS_9 = 9;
    public static final int TWELVE_ATTRS_10 = 10;
    public static final int TWELVE_ATTRS_11 = 11;

    /**
     * Its only entry is also the last entry of FIVE_ATTRS, at FIVE_ATTRS_4.
     */
    public static final int[] SINGLE_ATTR = {2130969875};
    public static final int SINGLE_ATTR_0 = 0;

    public static final int[] FIVE_ATTRS = {16842930, 16843256, 2130969011, 2130969012, 2130969875};
    public static final int FIVE_ATTRS_0 = 0;
    public static final int FIVE_ATTRS_1 = 1;
    public static final int FIVE_ATTRS_2 = 2;
    public static final int FIVE_ATTRS_3 = 3;
    public static final int FIVE_ATTRS_4 = 4;

    /**
     * Exactly FIVE_ATTRS without its last entry, so FIVE_ATTRS_PREFIX_n and FIVE_ATTRS_n select
     * the same value for n from 0 to 3.
     */
    public static final int[] FIVE_ATTRS_PREFIX = {16842930, 16843256, 2130969011, 2130969012};
    public static final int FIVE_ATTRS_PREFIX_0 = 0;
    public static final int FIVE_ATTRS_PREFIX_1 = 1;
    public static final int FIVE_ATTRS_PREFIX_2 = 2;
    public static final int FIVE_ATTRS_PREFIX_3 = 3;

    /**
     * Thirty-six entries with one constant per position, from 0 to 35. Its entry at
     * THIRTY_SIX_ATTRS_3 is also the first entry of FOUR_ATTRS and of SEVEN_ATTRS.
     */
    public static final int[] THIRTY_SIX_ATTRS = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238,
            16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129,
            2130968622, 2130968624, 2130968946, 2130968949, 2130968999, 2130969001, 2130969105, 2130969132,
            2130969137, 2130969165, 2130969195, 2130969209, 2130969458, 2130969485, 2130969589, 2130969607,
            2130969624, 2130969682, 2130969813, 2130969894};
    public static final int THIRTY_SIX_ATTRS_0 = 0;
    public static final int THIRTY_SIX_ATTRS_1 = 1;
    public static final int THIRTY_SIX_ATTRS_2 = 2;
    public static final int THIRTY_SIX_ATTRS_3 = 3;
    public static final int THIRTY_SIX_ATTRS_4 = 4;
    public static final int THIRTY_SIX_ATTRS_5 = 5;
    public static final int THIRTY_SIX_ATTRS_6 = 6;
    public static final int THIRTY_SIX_ATTRS_7 = 7;
    public static final int THIRTY_SIX_ATTRS_8 = 8;
    public static final int THIRTY_SIX_ATTRS_9 = 9;
    public static final int THIRTY_SIX_ATTRS_10 = 10;
    public static final int THIRTY_SIX_ATTRS_11 = 11;
    public static final int THIRTY_SIX_ATTRS_12 = 12;
    public static final int THIRTY_SIX_ATTRS_13 = 13;
    public static final int THIRTY_SIX_ATTRS_14 = 14;
    public static final int THIRTY_SIX_ATTRS_15 = 15;
    public static final int THIRTY_SIX_ATTRS_16 = 16;
    public static final int THIRTY_SIX_ATTRS_17 = 17;
    public static final int THIRTY_SIX_ATTRS_18 = 18;
    public static final int THIRTY_SIX_ATTRS_19 = 19;
    public static final int THIRTY_SIX_ATTRS_20 = 20;
    public static final int THIRTY_SIX_ATTRS_21 = 21;
    public static final int THIRTY_SIX_ATTRS_22 = 22;
    public static final int THIRTY_SIX_ATTRS_23 = 23;
    public static final int THIRTY_SIX_ATTRS_24 = 24;
    public static final int THIRTY_SIX_ATTRS_25 = 25;
    public static final int THIRTY_SIX_ATTRS_26 = 26;
    public static final int THIRTY_SIX_ATTRS_27 = 27;
    public static final int THIRTY_SIX_ATTRS_28 = 28;
    public static final int THIRTY_SIX_ATTRS_29 = 29;
    public static final int THIRTY_SIX_ATTRS_30 = 30;
    public static final int THIRTY_SIX_ATTRS_31 = 31;
    public static final int THIRTY_SIX_ATTRS_32 = 32;
    public static final int THIRTY_SIX_ATTRS_33 = 33;
    public static final int THIRTY_SIX_ATTRS_34 = 34;
    public static final int THIRTY_SIX_ATTRS_35 = 35;

    /**
     * Four entries with no named positions.
     */
    public static final int[] FOUR_ATTRS = {16842994, 16843049, 16843050, 2130968623};
    /**
     * Holds the same four values in the same order as FOUR_ATTRS, but as a separate array object.
     * Reference comparison between the two is false, and writing to one leaves the other
     * unchanged.
     */
    public static final int[] FOUR_ATTRS_COPY = {16842994, 16843049, 16843050, 2130968623};

    /**
     * Constants exist only for positions 1 and 2. Position 0 has no named constant.
     */
    public static final int[] THREE_ATTRS = {16843239, 2130969159, 2130969459};
    public static final int THREE_ATTRS_1 = 1;
    public static final int THREE_ATTRS_2 = 2;

    /**
     * Only positions 2 and 3 have named constants.
     */
    public static final int[] FOUR_ATTRS_ALT = {16843039, 16843040, 2130969370, 2130969374};
    public static final int FOUR_ATTRS_ALT_2 = 2;
    public static final int FOUR_ATTRS_ALT_3 = 3;

    /**
     * Seventeen entries and no index constants at all.
     */
    public static final int[] SEVENTEEN_ATTRS = {2130968761, 2130968955, 2130968987, 2130968992, 2130969498,
            2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506,
            2130969507, 2130969587, 2130969688, 2130969689};

    /**
     * Constants name positions 1 to 6 only. Position 0 has none.
     */
    public static final int[] SEVEN_ATTRS = {16842994, 16843062, 2130968617, 2130969380, 2130969586, 2130969614,
            2130969872};
    public static final int SEVEN_ATTRS_1 = 1;
    public static final int SEVEN_ATTRS_2 = 2;
    public static final int SEVEN_ATTRS_3 = 3;
    public static final int SEVEN_ATTRS_4 = 4;
    public static final int SEVEN_ATTRS_5 = 5;
    public static final int SEVEN_ATTRS_6 = 6;

    /**
     * Ten entries, each with a constant. TEN_ATTRS_COPY repeats them in a separate array.
     */
    public static final int[] TEN_ATTRS = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968959,
            2130969683, 2130969684, 2130969692, 2130969693};
    public static final int TEN_ATTRS_0 = 0;
    public static final int TEN_ATTRS_1 = 1;
    public static final int TEN_ATTRS_2 = 2;
    public static final int TEN_ATTRS_3 = 3;
    public static final int TEN_ATTRS_4 = 4;
    public static final int TEN_ATTRS_5 = 5;
    public static final int TEN_ATTRS_6 = 6;
    public static final int TEN_ATTRS_7 = 7;
    public static final int TEN_ATTRS_8 = 8;
    public static final int TEN_ATTRS_9 = 9;

    /**
     * Equal to TEN_ATTRS element for element, so TEN_ATTRS_COPY_n picks the same value as
     * TEN_ATTRS_n for every n.
     */
    public static final int[] TEN_ATTRS_COPY = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968959,
            2130969683, 2130969684, 2130969692, 2130969693};
    public static final int TEN_ATTRS_COPY_0 = 0;
    public static final int TEN_ATTRS_COPY_1 = 1;
    public static final int TEN_ATTRS_COPY_2 = 2;
    public static final int TEN_ATTRS_COPY_3 = 3;
    public static final int TEN_ATTRS_COPY_4 = 4;
    public static final int TEN_ATTRS_COPY_5 = 5;
    public static final int TEN_ATTRS_COPY_6 = 6;
    public static final int TEN_ATTRS_COPY_7 = 7;
    public static final int TEN_ATTRS_COPY_8 = 8;
    public static final int TEN_ATTRS_COPY_9 = 9;
}
