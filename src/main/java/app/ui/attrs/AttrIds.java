/*
 * Holds attribute-id arrays as static fields, with no methods. Three fields alias R.styleable
 * arrays, and the nineteen attrGroup arrays list their ids as int literals, each in ascending
 * order. A styled-attribute lookup with one of these arrays returns values by position, so index k
 * of the result belongs to entry k.
 */
package app.ui.attrs;

import freemusic.equalizer.bassbooster.musicplayer.R;

// Attribute id arrays used for styled attribute lookups.
public final class AttrIds {

    /**
     * MaskImageView, MaskImageView2: 0 maskColor.
     */
    public static final int[] maskAttrs = R.styleable.MaskImageView;

    /**
     * NavigationItem: 0 icon, 1 icon size, 2 normal color, 3 selected color, 4 text, 5 text size,
     * 6 spacing.
     */
    public static final int[] navigationItemAttrs = R.styleable.NavigationItem;

    /**
     * NavigationLayout: 0 icon size, 1 selected color, 2 normal color, 3 text size, 4 spacing.
     */
    public static final int[] navigationLayoutAttrs = R.styleable.NavigationLayout;

    /**
     * One entry, so index 0 is the only valid lookup index.
     */
    public static final int[] attrGroupA =
            new int[] {
                    2130969303
            };

    /**
     * Four consecutive ids, read at indices 0 to 3.
     */
    public static final int[] attrGroupB =
            new int[] {
                    2130968576,
                    2130968577,
                    2130968578,
                    2130968579
            };

    /**
     * Five consecutive ids, read at indices 0 to 4.
     */
    public static final int[] attrGroupC =
            new int[] {
                    2130968833,
                    2130968834,
                    2130968835,
                    2130968836,
                    2130968837,
            };

    /**
     * Ten consecutive ids, read at indices 0 to 9.
     */
    public static final int[] attrGroupD =
            new int[] {
                    2130969143,
                    2130969144,
                    2130969145,
                    2130969146,
                    2130969147,
                    2130969148,
                    2130969149,
                    2130969150,
                    2130969151,
                    2130969152,
            };

    /**
     * A single entry, read at index 0.
     */
    public static final int[] attrGroupE =
            new int[] {
                    2130969153
            };

    /**
     * Seven ascending ids with gaps between them. Indices 0 to 6 follow this listed order, not the
     * id values.
     */
    public static final int[] attrGroupF =
            new int[] {
                    2130969025,
                    2130969027,
                    2130969031,
                    2130969034,
                    2130969045,
                    2130969050,
                    2130969051
            };

    /**
     * Five consecutive ids, read at indices 0 to 4.
     */
    public static final int[] attrGroupG =
            new int[] {
                    2130969189,
                    2130969190,
                    2130969191,
                    2130969192,
                    2130969193,
            };

    /**
     * Twelve ascending ids, widely spread, with indices 0 to 11 in listed order. Inserting an id
     * in the middle shifts every later index.
     */
    public static final int[] attrGroupH =
            new int[] {
                    2130968634,
                    2130968875,
                    2130968920,
                    2130968926,
                    2130968927,
                    2130968928,
                    2130969018,
                    2130969123,
                    2130969231,
                    2130969295,
                    2130969322,
                    2130969323,
            };

    /**
     * Seven consecutive ids, read at indices 0 to 6.
     */
    public static final int[] attrGroupI =
            new int[] {
                    2130969217,
                    2130969218,
                    2130969219,
                    2130969220,
                    2130969221,
                    2130969222,
                    2130969223,
            };

    /**
     * Eleven ascending ids with gaps, read at indices 0 to 10.
     */
    public static final int[] attrGroupJ =
            new int[] {
                    2130968658,
                    2130968660,
                    2130968790,
                    2130968791,
                    2130969460,
                    2130969461,
                    2130969463,
                    2130969464,
                    2130969465,
                    2130969472,
                    2130969473,
            };

    /**
     * Two ids, at indices 0 and 1; the four values of attrGroupL fall between them.
     */
    public static final int[] attrGroupK =
            new int[] {
                    2130969289,
                    2130969294,
            };

    /**
     * Four consecutive ids, read at indices 0 to 3.
     */
    public static final int[] attrGroupL =
            new int[] {
                    2130969290,
                    2130969291,
                    2130969292,
                    2130969293,
            };

    /**
     * Eight ascending ids, three adjacent pairs followed by two single ids, read at indices 0 to
     * 7.
     */
    public static final int[] attrGroupM =
            new int[] {
                    2130968675,
                    2130968676,
                    2130969119,
                    2130969120,
                    2130969262,
                    2130969263,
                    2130969296,
                    2130969506,
            };

    /**
     * Eleven consecutive ids, read at indices 0 to 10.
     */
    public static final int[] attrGroupN =
            new int[] {
                    2130969311,
                    2130969312,
                    2130969313,
                    2130969314,
                    2130969315,
                    2130969316,
                    2130969317,
                    2130969318,
                    2130969319,
                    2130969320,
                    2130969321,
            };

    /**
     * Three ascending ids, read at indices 0 to 2.
     */
    public static final int[] attrGroupO =
            new int[] {
                    2130968637,
                    2130969350,
                    2130969351,
            };

    /**
     * Ten consecutive ids, read at indices 0 to 9.
     */
    public static final int[] attrGroupP =
            new int[] {
                    2130969368,
                    2130969369,
                    2130969370,
                    2130969371,
                    2130969372,
                    2130969373,
                    2130969374,
                    2130969375,
                    2130969376,
                    2130969377,
            };

    /**
     * Three ascending ids, the third not adjacent to the second, read at indices 0 to 2.
     */
    public static final int[] attrGroupQ =
            new int[] {
                    2130968769,
                    2130968770,
                    2130968772,
            };

    /**
     * Ten consecutive ids, read at indices 0 to 9.
     */
    public static final int[] attrGroupR =
            new int[] {
                    2130969236,
                    2130969237,
                    2130969238,
                    2130969239,
                    2130969240,
                    2130969241,
                    2130969242,
                    2130969243,
                    2130969244,
                    2130969245,
            };

    /**
     * Eleven consecutive ids, read at indices 0 to 10.
     */
    public static final int[] attrGroupS =
            new int[] {
                    2130969249,
                    2130969250,
                    2130969251,
                    2130969252,
                    2130969253,
                    2130969254,
                    2130969255,
                    2130969256,
                    2130969257,
                    2130969258,
                    2130969259,
            };
}
