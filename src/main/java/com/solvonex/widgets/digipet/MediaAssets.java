/*
 * Loads and caches pet graphics and sounds from the app package through one lazily created
 * instance. Sprite sheets come from the assets folder gfx/<petId>. Each png there is decoded,
 * scaled by 0.7 times the display density and keyed by its name without extension. getSprites
 * caches one sheet per pet and falls back to SpriteSheet.EMPTY when loading throws. getBitmap
 * reads a single frame fresh, with no caching or scaling, and getSound caches one MediaPlayer per
 * raw resource id.
 */
package com.solvonex.widgets.digipet;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import junit.framework.Assert;

public class MediaAssets {
    private float scale;
    private Resources resources;
    private Hashtable<Integer, MediaPlayer> sounds = new Hashtable<Integer, MediaPlayer>();
    private Hashtable<Integer, SpriteSheet> sprites = new Hashtable<Integer, SpriteSheet>();

    /**
     * Returns null when the file can't be opened or decoding yields nothing, so callers must
     * check.
     */
    private static Bitmap loadAsset(Context ctx, String path) {
    	Bitmap bitmap = null;
    	AssetManager assets = ctx.getAssets();
    	try {
            InputStream is = assets.open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e) {
            Log.e("MediaAssets", e.toString());
        }
    	return bitmap;
    }

    /**
     * Stretches to the exact target size with separate horizontal and vertical factors, e.g.
     * 100x80 to 140x112 gives 1.4 and 1.4, with filtering enabled for smoother output.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float newWidth, float newHeight) {
    	if (bitmap == null) {
    		return null;
    	}
    	// scale the bitmap

    	Bitmap resizedBitmap;

    	int width = bitmap.getWidth();

    	int height = bitmap.getHeight();

    	float scaleWidth = newWidth / width;

    	float scaleHeight = newHeight / height;
    	// CREATE A MATRIX FOR THE MANIPULATION
    	Matrix matrix = new Matrix();

    	// RESIZE THE BIT MAP
    	matrix.postScale(scaleWidth, scaleHeight);

    	resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
    	bitmap.getHeight(), matrix, true);
    	return resizedBitmap;

    }
    
    /**
     * Keeps only names ending in fileExt when one is given, and returns null if the directory
     * listing fails.
     */
    public static String[] listAssets(Context ctx, String subdir, String fileExt) {
    	Assert.assertNotNull(ctx);
    	String[] files = null;
    	try {
    		files = ctx.getAssets().list(subdir);
    		if (fileExt != null && fileExt != "") {
    			List<String> items = new ArrayList<String>();
    		    for (String filename : files) {
    		    	if (filename.endsWith(fileExt)) {
    		    		items.add(filename);
    		    	}
    		    }
    			files = items.toArray(new String[items.size()]);
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    		files = null;
    	}
    	return files;
    }    
    
    
    private static MediaAssets instance;
    
	/**
	 * The first call needs PetWidgetApp's context to be ready, because init reads resources and
	 * display density from it.
	 */
	public static MediaAssets getInstance() {
		if (instance == null) {
			instance = new MediaAssets();
			instance.init();
		}
		return instance;
	}
	
	private MediaAssets() {
		super();
	}
	
	private void init() {
		resources = PetWidgetApp.getContext().getResources();
		scale = PetWidgetApp.getDisplayMetrics().density;
		// Example: a density of 2.0 gives a scale of 1.4, so a frame 100 pixels wide loads at 140.
		scale = 0.7f * scale;
	}

	private MediaPlayer createPlayer(int id) {
		return MediaPlayer.create(PetWidgetApp.getContext(), id);
	}

	private SpriteSheet loadSprites(int petId) {
		Context ctx = PetWidgetApp.getContext();
		String dir = "gfx" + File.separator + String.valueOf(petId);
		String fileExt = "png";
		String[] files = listAssets(ctx, dir, fileExt);
		Hashtable<String, Bitmap> bitmaps = new Hashtable<String, Bitmap> ();
		// If listing failed, files is null and this loop throws, which getSprites turns into
		// SpriteSheet.EMPTY.
		for (int i = 0; i < files.length; i++) {
            String fileName = files[i];
            Bitmap bitmap = loadAsset(ctx, dir + File.separator + fileName);
            bitmap = scaleBitmap(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() *scale);
            // Strips the extension so frames are looked up by bare name, e.g. a.png becomes a.
            fileName = fileName.replace("." + fileExt, "");
            bitmaps.put(fileName, bitmap);            
		}
		SpriteSheet sheet = new SpriteSheet(bitmaps);
		return sheet;
	}

	/**
	 * Unlike getSprites, decodes the file on every call and returns it unscaled, or null if it
	 * can't be read.
	 */
	public Bitmap getBitmap(int petId, String frameName) {
		Context ctx = PetWidgetApp.getContext();
		String dir = "gfx" + File.separator + String.valueOf(petId);
		String fileName = frameName + ".png";
		Bitmap bitmap = loadAsset(ctx, dir + File.separator + fileName);
		return bitmap;	
	}
		
	public SpriteSheet getSprites(int petId) {
		SpriteSheet theSheet = sprites.get(petId);
		if (theSheet == null) {
			try {
				long startTime = System.currentTimeMillis();
				theSheet = loadSprites(petId);
				sprites.put(petId, theSheet);
				Log.d("MediaAssets", (System.currentTimeMillis() - startTime) + " lazy load " + petId);
			} catch (Exception ex) {
				// The failure isn't cached, so the next call tries loading again.
				theSheet = SpriteSheet.EMPTY;
			}
		}
		return theSheet;
	}
	
	/**
	 * When creation throws, or returns null so that the Hashtable put throws, the catch returns
	 * null and nothing is cached, so a later call retries.
	 */
	public MediaPlayer getSound(int resId) {
		MediaPlayer mp = sounds.get(resId);
		if (mp == null) {
			try {
				mp = createPlayer(resId);
				sounds.put(resId, mp);
			} catch (Exception ex) {
				mp = null;
			}
		}
		return mp;
	}
	
	
	
}
