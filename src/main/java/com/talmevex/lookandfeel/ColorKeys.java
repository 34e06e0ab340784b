/*
 * Holds three base colours plus gray, with many alias constants that share those same Color
 * objects, and builds translucent copies of any colour on request.
 */
package com.talmevex.lookandfeel;

import java.awt.Color;

/**
 * The colours the tables, trees and panels name. Row highlighters take them with an alpha from
 * 0 to 255 through withAlpha.
 */
public class ColorKeys {

    public static final Color PRIMARY              = new Color(0x001E47);
    public static final Color SECONDARY            = new Color(0x5A86B8);
    public static final Color HIGHLIGHT            = new Color(0x2F6DB5);
    /**
     * The aliases below point at the base instances, so editing the value of PRIMARY, SECONDARY or
     * HIGHLIGHT changes every alias tied to it.
     */
    public static final Color PRIMARY_COLOR        = PRIMARY;
    public static final Color SECONDARY_COLOR      = SECONDARY;
    public static final Color HIGHLIGHT_FOREGROUND = PRIMARY;
    public static final Color MUTED_FOREGROUND     = Color.GRAY;
    public static final Color SELECTION            = HIGHLIGHT;
    public static final Color SELECTION_BACKGROUND = HIGHLIGHT;
    public static final Color SELECTION_ROW        = HIGHLIGHT;
    public static final Color ALTERNATE_ROW        = SECONDARY;
    public static final Color ALTERNATE_BACKGROUND = SECONDARY;
    public static final Color COLOR_ALTERNATE      = SECONDARY;
    public static final Color COLOR_TITLE          = PRIMARY;
    public static final Color SEPARATOR            = PRIMARY;
    public static final Color SECTION_COLOR        = PRIMARY;
    public static final Color TITLE_SEPARATOR      = PRIMARY;

    /**
     * Keeps red, green and blue and replaces the alpha; a value outside 0 to 255 makes the Color
     * constructor throw IllegalArgumentException.
     */
    public static Color withAlpha(final Color c, final int alpha) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    /**
     * Gives the same result as withAlpha under a second name.
     */
    public static Color getColor(final Color c, final int alpha) {
        return withAlpha(c, alpha);
    }
}
