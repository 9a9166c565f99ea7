package com.solvonex.widgets.digipet.effects;

import android.graphics.Bitmap;

/**
 * Every implementation here advances its animation by one step on each draw call.
 */
public interface Effect {
	/**
	 * Draws the current frame of the effect into the buffer
	 */
	public abstract void draw(WidgetRenderer owner, Bitmap buffer);

	/**
	 * Several implementations leave reset empty.
	 */
	public abstract void reset(WidgetRenderer owner);
	/**
	 * Checks whether the effect is completed
	 * 
	 * @return true if the effect is still playing
	 */
	public abstract boolean isActive();

	public abstract int getType();

	/**
	 * Advances to the next effect
	 * 
	 * @param owner
	 *            The WidgetRenderer
	 */
	public abstract void queueNext(WidgetRenderer owner);
}
