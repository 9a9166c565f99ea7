/*
 * Holds one pet's frames keyed by name. EMPTY, with no map and an index and count of -1, is the
 * fallback when loading fails.
 */
package com.solvonex.widgets.digipet;

import android.graphics.Bitmap;

import java.util.Hashtable;

public class SpriteSheet {
    private Hashtable<String, Bitmap> bitmaps = new Hashtable<String, Bitmap>();
    private int index = -1;
    private int count = -1;
    public final static SpriteSheet EMPTY = new SpriteSheet(null);
    
    public SpriteSheet(Hashtable<String, Bitmap> bitmaps) {
    	if (bitmaps != null) {
    		this.index = 0;
    		this.count = bitmaps.size();
    	} else {
        	this.index = -1;
        	this.count = -1;
    	}
    	this.bitmaps = bitmaps;
	}

	/**
	 * Returns null for a name with no frame.
	 */
	public Bitmap getFrame(String index) {
    	return bitmaps.get(index);
    }

}
