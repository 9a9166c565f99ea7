/*
 * Plays a battle animation on the widget canvas, one step per draw call. The pet sprite stands at
 * bottom left and a wall image at bottom right, while a projectile picked by the attack attribute
 * moves right across the canvas. Each pass ends when drawX passes 120*scale; it then restarts,
 * counts a hit, advances the wall image and clears the explosion. Once three hits are counted the
 * scene stops, and the renderer, seeing isActive false, calls queueNext to switch to a swaying
 * scene. Decoded images go into a cache shared by all instances and keyed by resource id.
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

public class BattleScene implements Effect { 
	
	/**
	 * Index 0 is shown on the first draw of each pass and index 1 on the rest; draw switches
	 * between them through spriteNameIndex.
	 */
	private static final String[] spriteNames = { "i1", "i2" };
	
	private static final int[] frameSet1 = { R.drawable.b1_1, R.drawable.b1_2, R.drawable.b1_3 }; 
	private static final int[] frameSet2 = { R.drawable.b2_1, R.drawable.b2_2 };
	private static final int[] frameSet3 = { R.drawable.b3_1, R.drawable.b3_2, R.drawable.b3_3 };
	private static final int[] frameSet4 = { R.drawable.b4_1, R.drawable.b4_2, R.drawable.b4_3, R.drawable.b4_4, R.drawable.b4_5 };
	private static final int[] frameSet5 = { R.drawable.b5_1, R.drawable.b5_2, R.drawable.b5_3, R.drawable.b5_4 };
	private static final int[] frameSet6 = { R.drawable.b6_1, R.drawable.b6_2, R.drawable.b6_3 };
	private static final int[] frameSet7 = { R.drawable.b7_1, R.drawable.b7_2, R.drawable.b7_3 };
	private static final int[] frameSet8 = { R.drawable.b8_1, R.drawable.b8_2, R.drawable.b8_3, R.drawable.b8_4 };
	private static final int[] frameSet9 = { }; 
	private static final int[] frameSet10 = { R.drawable.b10_1, R.drawable.b10_2, R.drawable.b10_3 };
	private static final int[] frameSet11 = { R.drawable.b11_1, R.drawable.b11_2, R.drawable.b11_3, R.drawable.b11_4, R.drawable.b11_5 };	
	private static final int[] frameSet12 = { R.drawable.b12_1, R.drawable.b12_2 }; 

	/**
	 * One wall image per hit count. wallIndex reaches at most 3, because it only grows together
	 * with hitCount, and hitCount stops the pass logic at 3.
	 */
	private static final int[] wallFrames = { R.drawable.wall1, R.drawable.wall2, R.drawable.wall3, R.drawable.wall4 };
	private static final int[] explosionFrames = { R.drawable.explosion1, R.drawable.explosion2, R.drawable.explosion3, R.drawable.explosion4 };
	
	private static final int[] damageThresholds = { 70, 80, 90 }; 
	/**
	 * Static, so frames decoded by one battle are reused by later ones; keys are autoboxed
	 * resource ids.
	 */
	private static final Hashtable bitmapCache = new Hashtable(); 

	private final int petId;
	private int[] activeFrames;
	private String currentSpriteName;
		
	private int spriteNameIndex;
	private int wallIndex;
	private int explosionIndex;
	private int frameIndex; 
		
	private int hitCount;
	private int spriteHeight;
	private int drawX, drawY;
	private float scale;
	private boolean running = true; 
	private SpriteSheet sprite;
		
	/**
	 * The attribute selects frame set 1 to 12, and any other value uses set 1. The first pass starts at an
	 * unscaled drawX of 30; later passes restart at 30*scale.
	 */
	public BattleScene(WidgetRenderer renderer, int petId, int attribute) {
		this.sprite = MediaAssets.getInstance().getSprites(petId); 		        
		this.scale = renderer.getDensity(); 
		this.petId=petId;
		this.spriteNameIndex=0;
		this.wallIndex=0;
		this.explosionIndex=0;
		this.hitCount=0;
		this.drawX=30; 
		
		switch (attribute) {
			case 1:
				activeFrames = frameSet1;
				break;
				
			case 2:
				activeFrames= frameSet2;
				break; 
				
			case 3:
				activeFrames= frameSet3;
				break;
			
			case 4:
				activeFrames= frameSet4;
				break;

			case 5:
				activeFrames= frameSet5;
				break;

			case 6:
				activeFrames= frameSet6;
				break;
			
			case 7:
				activeFrames= frameSet7;
				break;

			case 8:
				activeFrames= frameSet8;
				break;	

			case 9:
				activeFrames= frameSet9;
				break;
				
			case 10:
				activeFrames= frameSet10;
				break; 

			case 11:
				activeFrames= frameSet11;
				break;
			
			case 12:
				activeFrames= frameSet12;
				break;

			default:
				activeFrames=frameSet1;
		}
		
	}

	/**
	 * Empty, so a tap on the pet does not change a battle in progress.
	 */
	@Override
	public void reset(WidgetRenderer renderer) {
	}
	
	@Override
	public void draw(WidgetRenderer renderer, Bitmap bitmap) {
				
		Bitmap frame;
		currentSpriteName = spriteNames[spriteNameIndex];
		frame = sprite.getFrame(currentSpriteName);
		
		BitmapDrawer.drawAligned(bitmap, frame, Alignment.BottomLeft, 0, 0);
		// Kept for the projectile's vertical placement below.
		spriteHeight=frame.getHeight();
		
		int id = wallFrames[wallIndex];
		frame = (Bitmap) bitmapCache.get(id);
		if (frame == null) {
			frame = BitmapFactory.decodeResource(renderer.getContext().getResources(), id);
			bitmapCache.put(id, frame);
		}
		
		BitmapDrawer.drawAligned(bitmap, frame, Alignment.BottomRight, 0, 0);
		
		// Checked before the projectile is drawn, so every draw after the third pass shows only
		// the pet and the wall; running never turns true again.
		if (hitCount >= 3) {
			this.running = false;
		} else {
			
			// The projectile is hidden once this pass's explosion has begun; explosionIndex
			// returns to 0 on each wrap. An empty frame set (type 9) has no projectile.
			if (explosionIndex <= 0 && activeFrames.length > 0) {
				id = activeFrames[frameIndex];
				frame = (Bitmap) bitmapCache.get(id);
				if (frame == null) {
					frame = BitmapFactory.decodeResource(renderer.getContext().getResources(), id);
					bitmapCache.put(id, frame);
				}	
			
				// A pet taller than half the canvas gets the projectile centred, and a shorter one
				// gets it 20 pixels lower. With a 144-pixel canvas and a 40-pixel frame, drawY is
				// 52 or 72.
				if (spriteHeight > bitmap.getHeight() / 2) {
					drawY=(bitmap.getHeight()-frame.getHeight())/2;
				} else {
					drawY=(bitmap.getHeight()-frame.getHeight())/2 + 20;
				}
			
				BitmapDrawer.drawBitmapAt(bitmap, frame, drawX, drawY);
							
			}
			
			// The trigger is in raw pixels (90, 100, 110 for hits 0 to 2), although drawX steps
			// are scaled. The explosion ends after its last frame, even if the pass goes on.
			if (drawX > 90+(hitCount*10) && explosionIndex < explosionFrames.length) {
				
				id = explosionFrames[explosionIndex];
				frame = (Bitmap) bitmapCache.get(id);
				if (frame == null) {
					frame = BitmapFactory.decodeResource(renderer.getContext().getResources(), id);
					bitmapCache.put(id, frame);
				}	
				// The horizontal offset is -24, -16 and -8 for hits 0, 1 and 2; the vertical
				// offset is minus half the gap between the canvas and explosion heights.
				BitmapDrawer.drawAligned(bitmap, frame, Alignment.BottomRight, (3-hitCount) * -8, -(bitmap.getHeight() - frame.getHeight()) / 2);
				explosionIndex++;																	
			}
							
			// With scale 2 the first pass visits 30, 70, 110, 150, 190 and 230. Then 270 exceeds
			// 240, and drawX restarts at 60.
			drawX += (int)(20*scale);
			spriteNameIndex=1; 
			
			// Loops the projectile frames. With an empty set the test is frameIndex >= -1, so
			// frameIndex stays 0.
			if (frameIndex >= activeFrames.length-1) {
				frameIndex=0;
			} else {
				frameIndex++;
			}
			
			if (drawX > (int)(120*scale)) {
				drawX = (int)(30*scale); 
				hitCount++;
				wallIndex++; 
				spriteNameIndex=0; 
				explosionIndex=0; 
			}
						
		}
	
	}

	@Override
	public boolean isActive() {
		return this.running; 
	}

	@Override
	public int getType() {
		// This code is what the renderer's getSceneType reports while this scene is current.
		return 8;
	}

	@Override
	public void queueNext(WidgetRenderer renderer) {
		renderer.setScene(new SwayEffect(renderer, petId, true));
	}
	
}
