/*
 * Anchor positions BitmapDrawer uses to place an icon on a background.
 */
package com.solvonex.widgets.digipet;

public enum Alignment {
	Center, Top, TopLeft, TopRight, BottomLeft, BottomRight, BottomCenter, TopCenter, CenterLeft, CenterRight
}
