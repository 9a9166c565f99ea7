/*
 * Plays four heal frames, one per draw, over the pet's a1 frame, then ends and queues a SwayEffect
 * that starts with its intro. Heal bitmaps are decoded on first use into a static cache shared by
 * all instances.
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
import java.util.Random;

public class HealEffect implements Effect {
    private static final int frames[] = { R.drawable.heal_1, R.drawable.heal_2, R.drawable.heal_3, R.drawable.heal_4 };
    private static final Hashtable bitmapCache = new Hashtable();
    private boolean alive;
    private int spriteId;
    private SpriteSheet sprite;
    private float scale;
    private Bitmap currentBitmap;
    private int currentResId;
    private Random random;
    private int frameIndex;

    public HealEffect(WidgetRenderer owner, int spriteId) {
        super();
        this.alive = true;
        this.spriteId = spriteId;
        this.sprite = MediaAssets.getInstance().getSprites(this.spriteId);
        this.scale = owner.getDensity();
        this.random = new Random();
        this.frameIndex = 0;
    }

    @Override
    public void reset(WidgetRenderer owner) {
    }

    @Override
    public void draw(WidgetRenderer owner, Bitmap buffer) {
        this.currentBitmap = this.sprite.getFrame("a1");
        BitmapDrawer.drawAligned(buffer, this.currentBitmap, Alignment.BottomCenter, 0, 0);
        // frameIndex 0..3 picks the heal frame; the fourth draw raises it to 4 and clears alive.
        this.currentResId = HealEffect.frames[this.frameIndex];
        this.currentBitmap = (Bitmap)HealEffect.bitmapCache.get(this.currentResId);
        if (this.currentBitmap == null) {
            this.currentBitmap = BitmapFactory.decodeResource(owner.getContext().getResources(), this.currentResId);
            HealEffect.bitmapCache.put(this.currentResId, this.currentBitmap);
        }
        // Drawn centred with an x offset of 30 px, without density scaling.
        BitmapDrawer.drawAligned(buffer, this.currentBitmap, Alignment.Center, 30, 0);

        ++this.frameIndex;
        if(this.frameIndex >= HealEffect.frames.length) {
            this.alive = false;
        }
    }

    @Override
    public boolean isActive() {
        return this.alive;
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public void queueNext(WidgetRenderer owner) {
        // withIntro true, so the next scene opens with e1 and e2.
        owner.setScene(new SwayEffect(owner, this.spriteId, true));
    }
}
