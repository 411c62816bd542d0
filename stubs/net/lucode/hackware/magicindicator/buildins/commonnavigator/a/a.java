/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.a.a, the shrunk name
 * under which one caller writes MagicIndicator's CommonNavigatorAdapter (abs.CommonNavigatorAdapter
 * extends this, so CommonNavigator.getAdapter() is one).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.a;

public abstract class a {
}
