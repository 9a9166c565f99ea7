/*
 * Shows the pet resting. Each draw puts the pet frame at bottom centre and the next of three
 * overlay images at centre left, looping the overlays. Taps reach reset through the renderer and
 * are counted; after five the scene goes inactive, and the renderer then lets queueNext swap in a
 * SwayEffect created with false. Lamp state picks the pet frame list and the reported type.
 */
package com.solvonex.widgets.digipet.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapDrawer;
import com.solvonex.widgets.digipet.MediaAssets;
import com.solvonex.widgets.digipet.SpriteSheet;

import java.util.Hashtable;

public class IdleScene implements Effect {
	
	private final int[] overlayIds = { R.drawable.z1, R.drawable.z2, R.drawable.z3 };
	private final String[] lampOnFrames = { "g1" };
	private final String[] lampOffFrames = { "h1" };
	
	private final int petId;
	private SpriteSheet sprite;
	
	private int overlayIndex;
	private int frameIndex;
	
	private final boolean lampOn;
	/**
	 * Both lists hold one name, so frameIndex returns to 0 after every draw and the pet frame
	 * never changes.
	 */
	private final String[] frameNames;
	private final int frameCount;
	
	private int ticks; 
	/**
	 * Per instance, unlike the static caches of the other scenes, so each new idle scene decodes
	 * the overlays again.
	 */
	private Hashtable bitmapCache = new Hashtable(); 
		
	public IdleScene(WidgetRenderer renderer, int petId, boolean lampOn) {
		this.petId = petId;
		sprite = MediaAssets.getInstance().getSprites(petId); 
		this.lampOn = lampOn;
		
		if (lampOn) {
			frameCount = lampOnFrames.length;
			frameNames = lampOnFrames; 
		} else {
			frameCount = lampOffFrames.length;
			frameNames = lampOffFrames; 			
		}
		
		this.overlayIndex = 0;
		this.frameIndex = 0;
		this.ticks = 0; 
		
	}

	@Override
	public void reset(WidgetRenderer renderer) {
		// Counts taps; isActive ends the scene once five have arrived.
		ticks++; 

	}

	@Override
	public void draw(WidgetRenderer renderer, Bitmap bitmap) {
		Bitmap frame; 
	
		frame = sprite.getFrame(frameNames[frameIndex]);
		BitmapDrawer.drawAligned(bitmap, frame, Alignment.BottomCenter, 0, 0);				
		
		int id=overlayIds[overlayIndex];
		frame = (Bitmap) bitmapCache.get(id);
		if (frame == null) {
			frame = BitmapFactory.decodeResource(renderer.getContext().getResources(), id);
			bitmapCache.put(id, frame);
		}
		BitmapDrawer.drawAligned(bitmap, frame, Alignment.CenterLeft, 0, 0);
		
		frameIndex++; 
		overlayIndex++; 
		
		if (frameIndex >= frameCount) {
			frameIndex=0; 
		}
		if (overlayIndex >= overlayIds.length) {
			overlayIndex=0;
		}
	}

	@Override
	public boolean isActive() {
		return ticks < 5; 
	}

	@Override
	public int getType() {
		return lampOn ? 5 : 6; 
	}

	@Override
	public void queueNext(WidgetRenderer renderer) {
		renderer.setScene(new SwayEffect(renderer, petId, false));
	}

}
