/*
 * Renders one widget frame per call to render. It clears a canvas shared by all renderers, draws
 * overlays from the pet's state, lets the current scene draw on top, and pushes the picture to the
 * widget as a partial update. Scene changes happen after drawing, so a new scene shows from the
 * next render. Effects handed to queueNext wait in a set and take precedence over the current
 * scene's own successor. A lock shared by all instances guards scene replacement, drawing and
 * reset.
 */
package com.solvonex.widgets.digipet.effects;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapDrawer;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.PetWidgetApp;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;

public class WidgetRenderer {
	
	private Context context;
	private int widgetId;
	private Effect scene; 
	private int width;
	private int height;

	/**
	 * Static, so every renderer draws into the same bitmap. It is created at the size of the first
	 * renderer that renders and only erased afterwards.
	 */
	private static Bitmap sharedBitmap=null; 
	private Hashtable bitmapCache = new Hashtable();
	/**
	 * Maps each dropping's index to its horizontal offset, so each one stays in place across
	 * frames.
	 */
	private Hashtable offsets = new Hashtable(); 
	private Random random;
	private float density; 

	private volatile Set pendingTasks;
	private final static Object lock = new Object();
	
	public WidgetRenderer(Context context, int widgetId, int petId) {
		DisplayMetrics outMetrics;		
						
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);		
		outMetrics=new DisplayMetrics(); 
	    window.getDefaultDisplay().getMetrics(outMetrics);
	    	    
	    this.random=new Random(); 
	    this.context=context;
	    this.density=outMetrics.density;
	        
	    // A two-by-one canvas, 72 density-independent units high; at density 2 that is 288 by 144
	    // pixels.
	    this.width = (int) (72*density*2); 
	    this.height = (int) (72*density); 
	    		        	    		    
		pendingTasks = new HashSet();
		this.widgetId = widgetId;
	}
	
	private void drawOverlays(Bitmap bitmap) {
		int id, x; 
		Integer offset;
		Bitmap frame;
		
		Pet pet=((PetWidgetApp) context.getApplicationContext()).getPet(widgetId);
		int poopCount = pet.getPoopCount();
		
		id=R.drawable.poopoo; 
		frame = (Bitmap) bitmapCache.get(id);
		if (frame == null) {
			frame = BitmapFactory.decodeResource(getContext().getResources(), id);
			bitmapCache.put(id, frame);			
		}
				
		for (x=0; x < poopCount; x++) {
		
			offset = (Integer)offsets.get(x);			
			if (offset == null) {
				// An offset from -150 to 0 inclusive, since nextInt(151) gives 0 to 150.
				offset = random.nextInt(151) - 150;
				offsets.put(x, offset);
			}
						
			BitmapDrawer.drawAligned(bitmap, frame, Alignment.BottomRight, offset.intValue(), 0);			
		}
		
		id=0; 
		// Status 1 and 2 pick a small icon at top right; any other status leaves id at 0, and no
		// icon is drawn.
		switch (pet.getStatus()) {
			case 1:
				id=R.drawable.status_sick_small;
				break; 
				
			case 2:
				id=R.drawable.status_injury_small;
				break;
				
		}
		
		if (id != 0) {			
			frame = (Bitmap) bitmapCache.get(id);
			if (frame == null) {
				frame = BitmapFactory.decodeResource(getContext().getResources(), id);
				bitmapCache.put(id, frame);				
			}
			BitmapDrawer.drawAligned(bitmap, frame, Alignment.TopRight, 0, 0);			
		}
				
	}
		
	public Context getContext() {
		// Returns the application-wide context from PetWidgetApp rather than the one passed to the
		// constructor.
		return PetWidgetApp.getAppContext();
	}
		
	public void render(RemoteViews views) {
				
		Bitmap bitmap; 
		
		if (views == null) {
			views = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.digipet_widget);			
		}
						
		if (sharedBitmap == null) {
			sharedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} else {
			sharedBitmap.eraseColor(Color.TRANSPARENT);
		}
		
		bitmap = sharedBitmap; 
		drawOverlays(bitmap);
		
		// draw the current scene on top of that
		synchronized(lock) {
			if (scene != null) {
				this.scene.draw(this, bitmap);
			}	
		}
		
		views.setImageViewBitmap(R.id.move_area, bitmap);				
		// A partial update: the views hold only what this tick set, and the widget keeps the rest.
		AppWidgetManager.getInstance(context.getApplicationContext()).partiallyUpdateAppWidget(widgetId, views);
		
		// once the scene is done and nothing is pending, let it start the next one
				
		if (scene != null && !scene.isActive() && pendingTasks.size() <= 0) {
			// The shown scenes pass a new SwayEffect to setScene here, and it draws from the next
			// render on.
			scene.queueNext(this);
		} else {
			// A queued effect replaces the scene even if it is still active; when several wait,
			// HashSet iteration order decides which one goes first.
			if (pendingTasks.size() > 0) {
				synchronized(lock) {
					Effect next = (Effect) pendingTasks.iterator().next();
					pendingTasks.remove(next);
					this.scene = next;
				}
			}
		}
				
	}

	/**
	 * The effect replaces the current scene on the next render.
	 */
	public void queueNext(Effect effect) {
		synchronized(lock) {
			pendingTasks.add(effect);
		}
	}

	/**
	 * A tap on the pet: the current scene reacts through its reset.
	 */
	public void onAreaClicked() {
		finishScene();
	}

	public void setScene(Effect scene) {
		synchronized(lock) {
			this.scene = scene; 
		}
	}

	public float getDensity() {
		return density;
	}

	public void finishScene() {
		synchronized(lock) {
			// Lets the scene react to a tap: idle scenes count it, result scenes stop, and battles
			// ignore it. A scene must be set before this is called.
			this.scene.reset(this);
		}
	}

	public int getSceneType() {
		if (scene != null) {
			return scene.getType();
		}
		// Signals that no scene has been set yet.
		return -1; 
	}

}
