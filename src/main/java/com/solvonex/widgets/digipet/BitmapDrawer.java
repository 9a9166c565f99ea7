/*
 * Draws one bitmap onto another, either at explicit coordinates or at a position derived from an
 * Alignment plus pixel offsets. drawAligned works out x and y independently from the two bitmap
 * sizes and hands them to drawBitmapAt, which paints through a single shared filtering Paint.
 */
package com.solvonex.widgets.digipet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapDrawer {
	private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	/**
	 * Offsets are added after alignment, so positive values push right and down from the anchored
	 * spot.
	 */
	public static void drawAligned(Bitmap bg, Bitmap icon, Alignment align, int hOffset, int vOffset) {
		final int x = horizontalOffset(bg, icon, align) + hOffset;
		final int y = verticalOffset(bg, icon, align) + vOffset;
		drawBitmapAt(bg, icon, x, y);
	}
	
	/**
	 * Example: a background 200 wide and an icon 50 wide give 75 for the center kinds and 150 for
	 * the right kinds. The left kinds and Top stay at 0.
	 */
	private static int horizontalOffset(Bitmap bg, Bitmap fg, Alignment align) {
		int xOffs = 0;
		if (align.equals(Alignment.Center) || align.equals(Alignment.BottomCenter) || align.equals(Alignment.TopCenter)) {
			xOffs = (bg.getWidth() - fg.getWidth())/2;
		} 
		if (align.equals(Alignment.TopRight) || align.equals(Alignment.CenterRight) || align.equals(Alignment.BottomRight)) {
			xOffs = bg.getWidth() - fg.getWidth();
		}
		return xOffs;
	}
	
	/**
	 * Draws fg onto bg at the given position.
	 */
	public static void drawBitmapAt(Bitmap bg, Bitmap fg, int x, int y) {
        if (fg!=null) {
    		Canvas canvas = new Canvas(bg);
        	canvas.drawBitmap(fg, x, y, paint);
        }
	}

	private static int verticalOffset(Bitmap bg, Bitmap fg, Alignment align) {
		int yOffs = 0;
		if (align.equals(Alignment.CenterLeft) || align.equals(Alignment.Center) || align.equals(Alignment.CenterRight)) {
			yOffs = (bg.getHeight() - fg.getHeight()) / 2;
		} 
		if (align.equals(Alignment.BottomCenter) || align.equals(Alignment.BottomLeft) || align.equals(Alignment.BottomRight)) {
			yOffs = bg.getHeight() - fg.getHeight();
		}
		return yOffs;
	}
	

}
