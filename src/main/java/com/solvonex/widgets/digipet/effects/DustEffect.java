/*
 * Draws the pet's a1 frame bottom-centred with four dust puffs scattered over it at random on each
 * draw, then hands over to a SwayEffect that starts with its intro. Puff bitmaps are decoded on
 * first use into a static cache shared by all instances. The effect lasts six draws.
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

public class DustEffect implements Effect
{
    private static final int[] dustFrames = { R.drawable.dust_1, R.drawable.dust_2, R.drawable.dust_3, R.drawable.dust_4 };
    private static final Hashtable bitmapCache = new Hashtable();
    private boolean alive;
    private int spriteId;
    private SpriteSheet sprite;
    private float scale;
    private Bitmap currentBitmap;
    private int currentId;
    private int frameCount;
    private Random random;
    
    public DustEffect(WidgetRenderer owner, int spriteId) {
        super();
        this.alive = true;
        this.spriteId = spriteId;
        this.sprite = MediaAssets.getInstance().getSprites(this.spriteId);
        this.scale = owner.getDensity();
        this.random = new Random();
    }

    @Override
    public void reset(WidgetRenderer owner) {
    }
    
    @Override
    public void draw(WidgetRenderer owner, final Bitmap buffer) {
        this.currentBitmap = this.sprite.getFrame("a1");
        BitmapDrawer.drawAligned(buffer, this.currentBitmap, Alignment.BottomCenter, 0, 0);
        // Each puff picks one of the four frames on its own, so the same frame can appear more
        // than once in a draw.
        for(int i = 0; i < 4; ++i) {
            int index = this.random.nextInt(4);
            this.currentId = DustEffect.dustFrames[index];
            this.currentBitmap = (Bitmap)DustEffect.bitmapCache.get(this.currentId);
            if (this.currentBitmap == null) {
                this.currentBitmap = BitmapFactory.decodeResource(owner.getContext().getResources(), this.currentId);
                DustEffect.bitmapCache.put(this.currentId, this.currentBitmap);
            }
            // nextInt(151) gives x in 0..150 and 20 + nextInt(51) gives y in 20..70, in buffer
            // pixels with no density scaling.
            int randX = 0 + this.random.nextInt(150 - 0 + 1);
            int randY = 20 + this.random.nextInt(70 - 20 + 1);
            BitmapDrawer.drawBitmapAt(buffer, this.currentBitmap, randX, randY);

        }
        // frameCount reaches 6 on the sixth draw, and that clears alive.
        ++this.frameCount;
        if (this.frameCount > 5) {
            this.alive = false;
        }
    }

    @Override
    public boolean isActive() {
        return this.alive;
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public void queueNext(WidgetRenderer owner) {
        // withIntro true, so the next scene opens with the e1/e2 intro.
        owner.setScene(new SwayEffect(owner, this.spriteId, true));
    }
}
