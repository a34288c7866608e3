/*
 * Groups fixed integer tables by widget name: each int array lists attribute identifiers, and the
 * int constants named after that array are positions into it, so a lookup reads the array at the
 * constant's index. Each group's constants cover every index from zero to the array length minus
 * one with no gaps, though they are declared out of index order.
 */
package com.zaldaria.crm;

public final class StyleableIds {
    public static final int CharacterView_backgroundColorValue = 3;
    public static final int CharacterView_borderColor = 7;
    public static final int CharacterView_borderSize = 6;
    public static final int CharacterView_letterCount = 4;
    public static final int CharacterView_titleColor = 2;
    public static final int CharacterView_titleSize = 1;
    public static final int CharacterView_titleText = 0;
    public static final int CharacterView_type = 5;
    /**
     * Eight entries, matching the indexes zero to seven above; for example CharacterView_type,
     * which is 5, selects the sixth entry.
     */
    public static final int[] CharacterView = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
    };
    public static final int CircleImageView_border_color = 1;
    public static final int CircleImageView_border_width = 0;
    public static final int[] CircleImageView = {
        0x7f010008, 0x7f010009
    };
    public static final int CircularProgress_borderWidth = 0;
    public static final int[] CircularProgress = {
        0x7f01000a
    };
    public static final int ListView_android_divider = 1;
    public static final int ListView_android_dividerHeight = 2;
    public static final int ListView_android_entries = 0;
    public static final int ListView_android_footerDividersEnabled = 4;
    public static final int ListView_android_headerDividersEnabled = 3;
    public static final int ListView_android_overScrollFooter = 6;
    public static final int ListView_android_overScrollHeader = 5;
    /**
     * Seven entries for indexes zero to six; ListView_android_entries, which is 0, selects the
     * first and ListView_android_overScrollFooter, which is 6, selects the last.
     */
    public static final int[] ListView = {
        0x010100b2, 0x01010129, 0x0101012a, 0x0101022e,
        0x0101022f, 0x010102c2, 0x010102c3
    };
    public static final int ZrcAbsListView_android_cacheColorHint = 5;
    public static final int ZrcAbsListView_android_choiceMode = 6;
    public static final int ZrcAbsListView_android_drawSelectorOnTop = 1;
    public static final int ZrcAbsListView_android_listSelector = 0;
    public static final int ZrcAbsListView_android_scrollingCache = 3;
    public static final int ZrcAbsListView_android_smoothScrollbar = 7;
    public static final int ZrcAbsListView_android_stackFromBottom = 2;
    public static final int ZrcAbsListView_android_transcriptMode = 4;
    /**
     * Eight entries; adding or reordering one here shifts what each index constant above points
     * to.
     */
    public static final int[] ZrcAbsListView = {
        0x010100fb, 0x010100fc, 0x010100fd, 0x010100fe,
        0x01010100, 0x01010101, 0x0101012b, 0x01010231
    };
}
