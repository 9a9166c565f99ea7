/*
 * Animates the pet in place with no end: isActive stays true and queueNext does nothing. An
 * optional intro alternates e1 and e2 for four full cycles, that is eight draws. After the intro
 * the pet slides back and forth by up to 12 steps of 4 density-scaled px. It shows the b frames
 * while offsetX grows and the a frames while it shrinks.
 */
package com.solvonex.widgets.digipet.effects;

import android.graphics.Bitmap;

import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapDrawer;
import com.solvonex.widgets.digipet.MediaAssets;
import com.solvonex.widgets.digipet.SpriteSheet;

public class SwayEffect implements Effect
{
    private static final String[] idleFrames = { "a1", "a2", "a1", "a3" };
    private static final String[] swayFrames = { "b3", "b1", "b3", "b2" };
    private static final String[] introFrames = { "e1", "e2" };
    private boolean alive;
    private int spriteId;
    private SpriteSheet sprite;
    private float scale;
    private int frameIndex, offsetX, direction, cycleCount;
    private boolean intro;
    private String currentFrame;

    public SwayEffect(WidgetRenderer owner, int spriteId, boolean withIntro) {
        super();
        this.alive = true;
        this.spriteId = spriteId;
        this.offsetX = 0;
        this.direction = 1;
        this.sprite = MediaAssets.getInstance().getSprites(this.spriteId);
        this.scale = owner.getDensity();
        this.frameIndex = 0;
        this.cycleCount = 0;
        // withIntro true starts with the e1/e2 intro.
        this.intro = withIntro;
    }

    @Override
    public void reset(WidgetRenderer owner) {
        this.cycleCount = 0;
        // Replays the intro from the start by clearing the cycle count; offsetX, direction and
        // frameIndex keep their values.
        this.intro = true;
    }

    @Override
    public void draw(WidgetRenderer owner, final Bitmap buffer) {
        int horizontalOffset = (int)(this.offsetX * 4 * this.scale);
        if (this.intro) {
            // Brings the index into 0..1 when reset turns the intro back on with frameIndex
            // partway through a four-frame loop.
            this.frameIndex = this.frameIndex % 2;
            this.currentFrame = SwayEffect.introFrames[this.frameIndex];
        }
        else if (this.direction == 1) {
            this.currentFrame = SwayEffect.swayFrames[this.frameIndex];
        }
        else {
            this.currentFrame = SwayEffect.idleFrames[this.frameIndex];
        }
        Bitmap frame = this.sprite.getFrame(this.currentFrame);
        BitmapDrawer.drawAligned(buffer, frame, Alignment.BottomCenter, horizontalOffset, 0);
        ++this.frameIndex;
        if (this.intro) {
            if (this.frameIndex >= SwayEffect.introFrames.length) {
                this.frameIndex = 0;
                ++this.cycleCount;
            }
            if (this.cycleCount > 3) {
                this.intro = false;
            }
        }
        else {
            if (this.frameIndex >= SwayEffect.idleFrames.length) {
                this.frameIndex = 0;
            }
            // offsetX runs from 0 up to 12, then down to -12 and back. At 12 the direction flips
            // before the step, so the next value is 11. With scale 2 the farthest offset is 12 * 4
            // * 2 = 96 px.
            if (this.offsetX >= 12) {
                this.direction = 0;
            }
            if (this.offsetX <= -12) {
                this.direction = 1;
            }
            if (this.direction == 1) {
                ++this.offsetX;
            }
            if (this.direction == 0) {
                --this.offsetX;
            }
        }
    }

    @Override
    public boolean isActive() {
        return this.alive;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void queueNext(WidgetRenderer owner) {
    }
}
