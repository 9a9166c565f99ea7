/*
 * Shows the pet flashing between e1 and e2 for three full cycles, then loops a3, a1, a3, a2 with
 * no end, because active is never cleared and queueNext does nothing. reset must run first to get
 * the flashing phase: a fresh instance has firstPhase false and starts straight in the normal
 * loop.
 */
package com.solvonex.widgets.digipet.effects;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapDrawer;
import com.solvonex.widgets.digipet.MediaAssets;
import com.solvonex.widgets.digipet.SpriteSheet;

public class PowerUpEffect implements Effect {
	private static final String[] normalFrames = { "a3", "a1", "a3", "a2" }, powerUpFrames = {
			"e1", "e2" };
	private boolean active, firstPhase;
	private int frameIndex, cycle;
	private SpriteSheet sprite;
	private String currentFrame;
	private WidgetRenderer target;
    MediaPlayer powerUpSound;

	public PowerUpEffect(WidgetRenderer owner, int spriteId) {
		active = true;
		target = owner;
		sprite = MediaAssets.getInstance().getSprites(spriteId);
        powerUpSound = MediaAssets.getInstance().getSound(R.raw.smb_powerup_appears);
		frameIndex = 0;
	}

    @Override
    public void reset(WidgetRenderer owner) {
        cycle = 0;
        firstPhase = true;
        frameIndex = 0;

    }

    @Override
	public void draw(WidgetRenderer owner, Bitmap buffer) {
		if (firstPhase) {
			if (frameIndex >= powerUpFrames.length) {
				frameIndex = 0;
				cycle++;
			}
			// The switch takes effect on the next draw: the seventh draw still shows e1, and the
			// normal loop then picks up at index 1 (a1), not a3.
			if (cycle >= 3) firstPhase = false;
			currentFrame = powerUpFrames[frameIndex];
		} else {
			if (frameIndex >= normalFrames.length) frameIndex = 0;
			currentFrame = normalFrames[frameIndex];
		}
		Bitmap frame = sprite.getFrame(currentFrame);
		BitmapDrawer.drawAligned(buffer, frame, Alignment.BottomCenter, 0, 0);
		frameIndex++;

	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void queueNext(WidgetRenderer owner) {}

}
