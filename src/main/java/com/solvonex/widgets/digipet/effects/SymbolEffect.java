/*
 * Shows the pet alternating f1 and f2 with a symbol image beside it; each symbol stays for two
 * draws before the next in the chosen set. variant 0, 1 or 2 picks the m, v or p set, and the zero
 * at the end of each set is a blank step drawn without a symbol. The effect stays active until the
 * set index passes that zero, then queues a SwayEffect without its intro.
 */
package com.solvonex.widgets.digipet.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapDrawer;
import com.solvonex.widgets.digipet.MediaAssets;
import com.solvonex.widgets.digipet.SpriteSheet;

public class SymbolEffect implements Effect
{
    private String[] frameNames;
    private int[] mFrames;
    private int[] vFrames;
    private int[] pFrames;
    private int[][] frameSets;
    private boolean active;
    private SpriteSheet sprite;
    private int subIndex;
    private String currentFrame;
    MediaPlayer powerUpSound;
    private int variant;
    private int setIndex;
    private int spriteId;

    public SymbolEffect(WidgetRenderer owner, int spriteId, int variant) {
        super();
        this.frameNames = new String[] { "f1", "f2" };
        this.mFrames = new int[] { R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, 0 };
        this.vFrames = new int[] { R.drawable.v1, R.drawable.v2, R.drawable.v3, 0 };
        this.pFrames = new int[] { R.drawable.p1, R.drawable.p2, 0 };
        this.frameSets = new int[][] { this.mFrames, this.vFrames, this.pFrames };
        this.active = true;
        this.powerUpSound = MediaAssets.getInstance().getSound(R.raw.smb_powerup_appears);
        this.spriteId = spriteId;
        this.variant = variant;
        this.sprite = MediaAssets.getInstance().getSprites(this.spriteId);
        this.setIndex = 0;
        this.subIndex = 0;
    }

    @Override
    public void reset(WidgetRenderer owner) {
    }
    
    @Override
    public void draw(WidgetRenderer owner, Bitmap buffer) {
        this.currentFrame = this.frameNames[this.subIndex];
        Bitmap frame = this.sprite.getFrame(this.currentFrame);
        BitmapDrawer.drawAligned(buffer, frame, Alignment.BottomCenter, 0, 0);
        if (this.frameSets[this.variant][this.setIndex] != 0) {
            // The symbol is decoded on each draw and placed 50 px off bottom centre.
            Bitmap symbol = BitmapFactory.decodeResource(owner.getContext().getResources(), this.frameSets[this.variant][this.setIndex]);
            BitmapDrawer.drawAligned(buffer, symbol, Alignment.BottomCenter, -50, 0);
        }
        ++this.subIndex;
        // Two draws per symbol: subIndex 0 shows f1, 1 shows f2, then setIndex advances.
        if (this.subIndex >= 2) {
            this.subIndex = 0;
            ++this.setIndex;
        }
    }

    @Override
    public boolean isActive() {
        // The m set has five entries, so this stays true for ten draws; v gives eight and p gives
        // six.
        return this.setIndex < this.frameSets[this.variant].length;
    }

    @Override
    public int getType() {
        // Variants 0, 1 and 2 map to types 2, 3 and 4; any other variant returns -1.
        int out = -1;
        switch (this.variant) {
            case 0:
                out = 2;
                break;
            case 1:
                out = 3;
                break;
            case 2:
                out = 4;
                break;
        }
        return out;
    }

    @Override
    public void queueNext(WidgetRenderer owner) {
        owner.setScene(new SwayEffect(owner, this.spriteId, false));
    }
}
