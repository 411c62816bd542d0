/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
 * (MagicIndicator, not served): the edge of a title, or of its text, that a badge is placed from.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public enum BadgeAnchor {
    LEFT, TOP, RIGHT, BOTTOM, CONTENT_LEFT, CONTENT_TOP, CONTENT_RIGHT, CONTENT_BOTTOM, CENTER_X, CENTER_Y
}
