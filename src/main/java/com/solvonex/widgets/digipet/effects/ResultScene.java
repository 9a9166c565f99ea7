/*
 * Shows the outcome of a battle: a win or lose image at bottom centre with the pet drawn over it.
 * After a win the pet alternates between two frames; after a loss it holds one. frameIndex cycles
 * over two steps in both cases, and every second draw counts a cycle, so after the eighth draw the
 * count reaches 4 and the scene stops. A tap stops it at once through reset, and the renderer then
 * lets queueNext replace it with a sway scene.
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

public class ResultScene implements Effect {
	
	private static final String[] winFrames = { "e1", "e2" }; 
	private static final String[] loseFrames = { "g1" };
	/**
	 * Static and keyed by resource id, so the win and lose images are decoded once for all
	 * instances.
	 */
	private static final Hashtable bitmapCache = new Hashtable(); 
	
	private int petId;
	private final boolean won; 
	
	private SpriteSheet sprite;
	private boolean running=true;
	private int elapsed;
		
	private int cycleCount;
	private int startFrame;
	
	private int frameIndex; 
	
	private String currentSprite;
	private int resultImageId;

	private float scale; 
	
	public ResultScene(WidgetRenderer renderer, int petId, boolean won) {
		this.petId=petId;
		this.elapsed=0;			
		this.startFrame=1;
		this.sprite = MediaAssets.getInstance().getSprites(this.petId);
		this.scale = renderer.getDensity();
	
		this.frameIndex=0; 
		this.cycleCount=0; 
		this.won = won; 
	}
	
	@Override
	public void reset(WidgetRenderer renderer) {
		this.running=false; 
	}


	@Override
	public void draw(WidgetRenderer renderer, Bitmap bitmap) {
		
		Bitmap frame;
		
		if (won) {
			
			// Keeps the index at 0 or 1, so it is always valid for the two win frames.
			frameIndex=frameIndex % 2; 
			
			currentSprite=winFrames[frameIndex]; 
			resultImageId=R.drawable.win; 

		} else {
		
			frameIndex=frameIndex % 2;
		
			currentSprite = loseFrames[0];
			resultImageId=R.drawable.lose; 

		}
		
		// The result image is drawn first so the pet sprite lands on top of it.
		frame = (Bitmap) bitmapCache.get(resultImageId);
		if (frame == null) {
			frame = BitmapFactory.decodeResource(renderer.getContext().getResources(), resultImageId);
			bitmapCache.put(resultImageId, frame);
		}		
		BitmapDrawer.drawAligned(bitmap, frame, Alignment.BottomCenter, 0, 0);
		
		frame = sprite.getFrame(currentSprite);		
		BitmapDrawer.drawAligned(bitmap, frame, Alignment.BottomCenter, 0, 0);
				
		frameIndex++; 
		if (frameIndex >= winFrames.length) {
			frameIndex=0; 
			cycleCount++; 
		}
		
		if (cycleCount > 3) {	
			running=false; 
		}
		
	}

	@Override
	public boolean isActive() {
		return running;
	}

	@Override
	public int getType() {
		return won ? 10 : 11;
	}

	@Override
	public void queueNext(WidgetRenderer renderer) {
		renderer.setScene(new SwayEffect(renderer, petId, false));		
	}

}
