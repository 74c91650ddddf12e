// Stand-in for the styled dialog's header styles (no registry serves them here).
package com.github.javiersantos.materialstyleddialogs.enums;

/**
 * Only HEADER_WITH_TITLE exists here; the real enum also has HEADER_WITH_ICON.
 */
public enum Style {
    HEADER_WITH_TITLE
}
