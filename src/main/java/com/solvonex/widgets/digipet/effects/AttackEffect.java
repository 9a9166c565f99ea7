/*
 * Plays a battle exchange one draw at a time: a projectile leaves from x = 30 with the pet's
 * frames, turns once it passes 120 density-scaled pixels, and comes back with the enemy's frames.
 * Each trip reads one entry of the won-rounds array. A true entry counts a hit and holds a short
 * pause, while a false one plays a four-frame explosion and removes one of two hearts. The run
 * ends when the array is used up, after two hits, or when both hearts are gone, and queueNext then
 * opens a ResultScene. Decoded bitmaps are shared across instances through a static cache.
 */
package com.solvonex.widgets.digipet.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapDrawer;
import com.solvonex.widgets.digipet.MediaAssets;
import com.solvonex.widgets.digipet.SpriteSheet;
import com.solvonex.widgets.digipet.data.PetUtils;

import java.util.Hashtable;

public class AttackEffect implements Effect
{
    /**
     * Decoded bitmaps keyed by drawable id and shared by every AttackEffect, so a resource is
     * decoded only on first use; hearts, projectile frames and explosions all go through it.
     */
    private static final Hashtable bitmapCache = new Hashtable();
    /**
     * Static, so constructing another AttackEffect overwrites the length that every instance
     * compares stepIndex against.
     */
    private static int sequenceLength;
    /**
     * i1 is shown on the first draw of each trip and i2 on every later draw; see spriteIndex.
     */
    private static final String[] spriteNames = { "i1", "i2" };
    private static final int[] type1AltFrames = { R.drawable.b1_1r, R.drawable.b1_2r, R.drawable.b1_3r };
    private static final int[] type1Frames = { R.drawable.b1_1, R.drawable.b1_2, R.drawable.b1_3 };
    private static final int[] type2AltFrames = { R.drawable.b2_1, R.drawable.b2_2 };
    private static final int[] type2Frames = { R.drawable.b2_1, R.drawable.b2_2 };
    private static final int[] type3AltFrames = { R.drawable.b3_1, R.drawable.b3_2, R.drawable.b3_3 };
    private static final int[] type3Frames = { R.drawable.b3_1, R.drawable.b3_2, R.drawable.b3_3 };
    private static final int[] type4AltFrames = { R.drawable.b4_1, R.drawable.b4_2, R.drawable.b4_3, R.drawable.b4_4, R.drawable.b4_5 };
    private static final int[] type4Frames = { R.drawable.b4_1, R.drawable.b4_2, R.drawable.b4_3, R.drawable.b4_4, R.drawable.b4_5 };
    private static final int[] type5AltFrames = { R.drawable.b5_1r, R.drawable.b5_2r, R.drawable.b5_3r, R.drawable.b5_4r };
    private static final int[] type5Frames = { R.drawable.b5_1, R.drawable.b5_2, R.drawable.b5_3, R.drawable.b5_4 };
    private static final int[] type6AltFrames = { R.drawable.b6_1, R.drawable.b6_2, R.drawable.b6_3 };
    private static final int[] type6Frames = { R.drawable.b6_1, R.drawable.b6_2, R.drawable.b6_3 };
    private static final int[] type7AltFrames = { R.drawable.b7_1, R.drawable.b7_2, R.drawable.b7_3 };
    private static final int[] type7Frames = { R.drawable.b7_1, R.drawable.b7_2, R.drawable.b7_3 };
    private static final int[] type8AltFrames = { R.drawable.b8_1r, R.drawable.b8_2r, R.drawable.b8_3r, R.drawable.b8_4r };
    private static final int[] type8Frames = { R.drawable.b8_1, R.drawable.b8_2, R.drawable.b8_3, R.drawable.b8_4 };
    private static final int[] type9AltFrames = new int[0];
    private static final int[] type9Frames = new int[0];
    private static final int[] type10AltFrames = { R.drawable.b10_1r, R.drawable.b10_2r, R.drawable.b10_3r };
    private static final int[] type10Frames = { R.drawable.b10_1, R.drawable.b10_2, R.drawable.b10_3 };
    private static final int[] type11AltFrames = { R.drawable.b11_1r, R.drawable.b11_2r, R.drawable.b11_3r, R.drawable.b11_4r, R.drawable.b11_5 };
    private static final int[] type11Frames = { R.drawable.b11_1, R.drawable.b11_2, R.drawable.b11_3, R.drawable.b11_4, R.drawable.b11_5 };
    private static final int[] type12AltFrames = { R.drawable.b12_1r, R.drawable.b12_2r };
    private static final int[] type12Frames = { R.drawable.b12_1, R.drawable.b12_2 };
    private static final int[] wallFrames = { R.drawable.wall1, R.drawable.wall2, R.drawable.wall3, R.drawable.wall4 };
    /**
     * Also serves as a four-step timer for the pause after a true entry, though these frames are
     * never drawn in that case.
     */
    private static final int[] explosionFrames = { R.drawable.explosion1, R.drawable.explosion2, R.drawable.explosion3, R.drawable.explosion4 };
    private static final int[] offsets = { 70, 80, 90 };
    private int spriteId;
    private boolean alive;
    private String spriteName;
    private SpriteSheet sprite;
    private float scale;
    /**
     * explosionIndex walks 0..3 during a pause; stepIndex picks the flags entry for the current
     * trip and jumps to sequenceLength when the last heart goes.
     */
    private int frameIndex, explosionIndex, spriteIndex, stepIndex;
    private int posX, frameY, heartHeight;
    private int[] mainFrames, altFrames;
    private boolean[] flags;
    /**
     * 1 is outgoing with mainFrames, 2 is returning after a true entry, and 3 is returning after a
     * false entry.
     */
    private int state;
    /**
     * While true, posX keeps moving but the turn and return checks are skipped, so a trip cannot
     * end during an explosion.
     */
    private boolean paused;
    /**
     * Starts at 2; reaching 0 ends the run at the next return.
     */
    private int heartCount;
    /**
     * Counts the true entries met at the turn point; two of them end the run.
     */
    private int hitCount;

    /**
     * The pet's attribute picks the outgoing (state 1) frames and the enemy's the returning ones;
     * wonRounds is kept, not copied, with one entry per step.
     */
    public AttackEffect(WidgetRenderer owner, int spriteId, int attribute, int enemyAttribute, boolean[] wonRounds) {
        alive = true;
        sprite = MediaAssets.getInstance().getSprites(spriteId);
        scale = owner.getDensity();
        this.spriteId = spriteId;
        spriteIndex = 0;
        explosionIndex = 0;
        stepIndex = 0;
        // Every trip starts here, the same value a return resets posX to.
        posX = 30;
        mainFrames = selectFrames(attribute, true);
        altFrames = selectFrames(enemyAttribute, false);
        flags = wonRounds;
        sequenceLength = wonRounds.length;
        state = 1;
        paused = false;
        heartCount = 2;
        hitCount = 0;
    }

    /**
     * main selects the outgoing set, otherwise the returning set; unknown attributes fall back to
     * type 1.
     */
    private int[] selectFrames(int attribute, boolean main){
        int[] out;
            switch (attribute) {
                case 1:
                    out = main ? type1Frames : type1AltFrames;
                    break;
                case 2:
                    out = main ? type2Frames : type2AltFrames;
                    break;
                case 3:
                    out = main ? type3Frames : type3AltFrames;
                    break;
                case 4:
                    out = main ? type4Frames : type4AltFrames;
                    break;
                case 5:
                    out = main ? type5Frames : type5AltFrames;
                    break;
                case 6:
                    out = main ? type6Frames : type6AltFrames;
                    break;
                case 7:
                    out = main ? type7Frames : type7AltFrames;
                    break;
                case 8:
                    out = main ? type8Frames : type8AltFrames;
                    break;
                case 9:
                    out = main ? type9Frames : type9AltFrames;
                    break;
                case 10:
                    out = main ? type10Frames : type10AltFrames;
                    break;
                case 11:
                    out = main ? type11Frames : type11AltFrames;
                    break;
                case 12:
                    out = main ? type12Frames : type12AltFrames;
                    break;
                default:
                    out = main? type1Frames : type1AltFrames;
            }
            return out;
    }

    @Override
    public void reset(WidgetRenderer owner) {
    }

    public void draw(WidgetRenderer owner, Bitmap buffer) {
        int[] frames;
        // Outgoing trips use the pet's set, and both return states use the enemy's set.
        if (state == 1) {
            frames = mainFrames;
        } else {
            frames = altFrames;
        }
        this.spriteName = spriteNames[this.spriteIndex];
        Bitmap spriteFrame = sprite.getFrame(spriteName);
        int verticalOffset = 0;
        // On a won return near the left edge nothing explodes: explosionIndex only times a pause
        // that holds for three draws and is released on the fourth, when the index wraps from 3 to
        // 0, while the pet is drawn with an offset of -20.
        if (state == 2 && posX < 50) {
            if (explosionIndex < explosionFrames.length -1) {
                paused = true;
                explosionIndex++;
            } else {
                paused = false;
                explosionIndex = 0;
            }
            verticalOffset = -20;
        }
        BitmapDrawer.drawAligned(buffer, spriteFrame, Alignment.BottomLeft, 0, verticalOffset);
        // The heart bitmap is decoded on first use and then taken from the cache.
        Bitmap heartBaseBitmap = (Bitmap)bitmapCache.get(R.drawable.heart);
        if (heartBaseBitmap == null) {
            heartBaseBitmap = BitmapFactory.decodeResource(owner.getContext().getResources(), R.drawable.heart);
            bitmapCache.put(R.drawable.heart, heartBaseBitmap);
        }
        for(int i = 0; i < heartCount; i++) {
            // With two hearts the x offsets from top centre are -16 and 21 (i * 37 - 16 for i = 0
            // and 1).
            BitmapDrawer.drawAligned(buffer, heartBaseBitmap, Alignment.TopCenter, i * 37 -16, 0);
        }
        heartHeight = heartBaseBitmap.getHeight();
        // An empty frame set (type 9) has no projectile to draw.
        if (frames.length > 0) {
            int frameId = frames[frameIndex];
            Bitmap image = (Bitmap)bitmapCache.get(frameId);
            if (image == null) {
                image = BitmapFactory.decodeResource(owner.getContext().getResources(), frameId);
                bitmapCache.put(frameId, image);
            }
            // When the heart is taller than half the buffer, the projectile is centred vertically;
            // otherwise it is placed 20 px further along y.
            if (heartHeight > buffer.getHeight()/2) {
                frameY = (buffer.getHeight() - image.getHeight()) / 2;
            } else {
                frameY = (buffer.getHeight() - image.getHeight()) / 2 + 20;
            }
            BitmapDrawer.drawBitmapAt(buffer, image, posX, frameY);
        }
        // A lost return: the heart is taken only on the first explosion draw, because paused is
        // set right after it. When heartCount hits 0, stepIndex jumps to sequenceLength, so the
        // next return ends the run.
        if (state == 3 && posX < 50) {
            if (!paused) {
                heartCount--;

                if (heartCount == 0) stepIndex = sequenceLength;
            }
            paused = true;
            int explosionId = explosionFrames[explosionIndex];
            Bitmap explosion = (Bitmap)bitmapCache.get(explosionId);
            if (explosion == null) {
                explosion = BitmapFactory.decodeResource(owner.getContext().getResources(), explosionId);
                bitmapCache.put(explosionId, explosion);
            }
            // Minus half the spare height: a 200 px buffer and a 120 px explosion give -40.
            int explosionOffset = -(buffer.getHeight() - explosion.getHeight()) / 2;
            BitmapDrawer.drawAligned(buffer, explosion, Alignment.BottomLeft, 0, explosionOffset);
            // Frames 0 to 3 are drawn in turn; after the last one the pause is released and the
            // index rewinds.
            if (explosionIndex < explosionFrames.length -1) {
                explosionIndex++;
            } else {
                paused = false;
                explosionIndex = 0;
            }
        }
        // After the first draw of a trip the pet shows i2 until the next return resets this to 0.
        spriteIndex = 1;
        // Cycles through the set; with an empty set the test 0 >= -1 keeps frameIndex at 0.
        if (frameIndex >= frames.length -1) {
            frameIndex = 0;
        } else {
            frameIndex++;
        }
        // The step is 30 density-scaled px per draw, truncated, so scale 1.5 gives 45.
        if(state == 1) {
            posX += (int)(scale * 30);
        } else {
            posX -= (int)(scale * 30);
        }
        if (!paused) {
            // Turn point: with scale 1, posX runs 30, 60, 90, 120, 150 and turns at 150 > 120. The
            // next draw subtracts the same step, which brings posX back to at most the threshold,
            // so the turn fires once per trip.
            if (posX > (int)(scale * 120)) {
                // The entry for this trip decides the return state; a true entry also counts
                // toward the two hits that end the run.
                if (flags[stepIndex]) {
                    state = 2;
                    hitCount++;
                } else {
                    state = 3;
                }
                // Reset because the two sets can differ in length: a pet of type 4 has five
                // frames, while an enemy of type 2 has only two.
                frameIndex = 0;
            }
            // At or past the left edge the next trip starts. Incrementing stepIndex after the
            // heart-out jump gives sequenceLength + 1, which also ends the run.
            if (posX <= 0) {
                state = 1;
                posX = 30;
                frameIndex = 0;
                stepIndex++;
                spriteIndex = 0;
                if (stepIndex >= sequenceLength || hitCount >= 2) alive = false;
            }
        }
    }

    @Override
    public boolean isActive() {
        return alive;
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public void queueNext(WidgetRenderer owner) {
        // The result comes from the whole flags array as PetUtils.isMajorityTrue judges it, not
        // from hitCount or the hearts seen during playback.
        if (PetUtils.isMajorityTrue(flags)) {
            owner.setScene(new ResultScene(owner, spriteId, true));
        } else {
            owner.setScene(new ResultScene(owner, spriteId, false));
        }
    }
}
