/*
 * Drives the player's rotating sprite. Each cycle spins its image into a fresh buffer, tests pixel
 * overlap against every collideable level sprite, then either moves by the direction flags set
 * from outside or, after a hit, drifts on its own for a fixed number of cycles before losing a
 * life. collide() only records the hit (inCollision, hit point, the current speeds), and cycle()
 * applies and later resets it, so cycle() must run for a hit to take effect.
 */
package melsavel;

import java.awt.image.BufferedImage;

public class Pad extends RotatingSprite
{
    int lives;
    /**
     * The current values are the ones actually applied. They differ from rinc, mincx and mincy
     * only during a collision, and are restored from them once it ends.
     */
    double currentRinc;
    double currentMincx;
    double currentMincy;
    boolean moveRight;
    boolean moveLeft;
    boolean moveUp;
    boolean moveDown;
    boolean inCollision;
    double colx; // collision point x, relative to the pad
    double coly; // collision point y, relative to the pad
    /**
     * Counts the cycles spent in the current collision and is compared against fcycles.
     */
    int currentFcycles;
    int fcycles;
    Sprite collSprite; // bouh sprite
    Sprite liveSprite; // li'l pad sprite
    
    public Pad() // because the Pad class is specific we can define default fields more precisely
    {
        collideable = true;
        lives = Level.DF_PAD_LIVES;
        rinc = Level.DF_PAD_RINC;
        mincx = Level.DF_PAD_MINCX;
        mincy = Level.DF_PAD_MINCY;
        colmincx = Level.DF_PAD_COL_MINCX;
        colmincy = Level.DF_PAD_COL_MINCY;
        fcycles = Level.DF_PAD_COL_FCYCLES;
        colrinc = Level.DF_PAD_COL_RINC;
        collSprite = Level.DF_PAD_COLLSPRITE;
        liveSprite = Level.DF_PAD_LIVESPRITE;
        currentRinc = rinc;
        currentMincx = mincx;
        currentMincy = mincy;
        currentFcycles = 0;
    }
    
    public void cycle(boolean doCollide) // cycle for pad
    {
        theta += currentRinc;
        transform.setToRotation(theta, centerx, centery);
        // Rotating into a new ARGB buffer of the same size lets collide() test the rotated pixels
        // rather than the raw image; corners turned outside the buffer are clipped.
        iBuffer = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        gBuffer = iBuffer.createGraphics();
        gBuffer.drawImage(image, transform, null);
        // Tests still run during a collision, so a new hit re-aims the drift without restarting
        // the currentFcycles count.
        if(doCollide)
        {
            for(int i = 0; i < level.sprites.length; i ++)
                if(level.sprites[i].collideable) collide(level.sprites[i]);
        }
        if(inCollision)
        {
            // Post-increment: with fcycles 3 the pad drifts on counts 0, 1 and 2, and the fourth
            // cycle takes the life and restores the normal speeds.
            if(currentFcycles ++ < fcycles)
            {
                collSprite.cycle();
                x += currentMincx;
                y += currentMincy;
            }
            else
            {
                lives --;    
                currentFcycles = 0;
                inCollision = false;
                currentMincx = mincx;
                currentMincy = mincy;
                currentRinc = rinc;
            }
        }
        else
        {
            // Flags combine, so two held arrows move diagonally and opposite ones cancel.
            if(moveDown) y += currentMincy;
            if(moveLeft) x -= currentMincx;
            if(moveUp) y -= currentMincy;
            if(moveRight) x += currentMincx;
        }   
        // The same transform, just used for the rotation, now places the pad at the level's view
        // position for it, whatever x and y are.
        transform.setToTranslation(level.cview_pad_x,level.cview_pad_y);
    }
    
    /**
     * A bounding-box check comes first, then a per-pixel test inside the shared rectangle, which
     * stops at the first pixel that is opaque in both images.
     */
    public void collide(Sprite sprite) // collide method for the pad
    {
        // overlap zone check
        int aLeft = (int)x;
        int bLeft = (int)sprite.x;
        
        int aRight = (int)x + width;
        int bRight = (int)sprite.x + sprite.width;
        
        int aTop = (int)y;
        int bTop = (int)sprite.y;
        
        int aBottom = (int)y + height;
        int bBottom = (int)sprite.y + sprite.height;
        
        // no collision points
        if(aBottom < bTop) return;
        if(aTop > bBottom) return;
        if(aRight < bLeft) return;
        if(aLeft > bRight) return;
    
        // bounds of the overlapping rectangle
        int overlapBottom;
        if(aBottom > bBottom) overlapBottom = bBottom; else overlapBottom = aBottom;
        int overlapTop;
        if(aTop < bTop) overlapTop = bTop; else overlapTop = aTop;
        int overlapRight;
        if(aRight > bRight) overlapRight = bRight; else overlapRight = aRight;
        int overlapLeft;
        if(aLeft < bLeft) overlapLeft = bLeft; else overlapLeft = aLeft;
        // Example: pad x 10 and width 20, sprite x 25 and width 30 give aRight 30 and bRight 55,
        // so overlapLeft 25, overlapRight 30 and overlapWidth 5.
        int overlapWidth = overlapRight - overlapLeft;
        int overlapHeight = overlapBottom - overlapTop;
        
        int[] aRGB;
        int[] bRGB;
        
        try
        {
            // Both reads use overlapWidth as the scan width, so index i is the same map pixel in
            // both arrays. The pad is read from its rotated buffer, the sprite from its current
            // image.
            aRGB = iBuffer.getRGB((int)(overlapLeft - x),(int)(overlapTop - y),overlapWidth,overlapHeight,null,0, overlapWidth);
            bRGB = sprite.image.getRGB((int)(overlapLeft - sprite.x),(int)(overlapTop - sprite.y),overlapWidth,overlapHeight,null, 0, overlapWidth);
            for(int i = 0; i < aRGB.length; i ++)
                if((aRGB[i] & 0xff000000) == 0xff000000 && (bRGB[i] & 0xff000000) == 0xff000000)
                {
                    // An InverterSprite only reverses the spin direction; no collision state is
                    // set and no life is lost.
                    if(sprite instanceof InverterSprite)
                    {
                        MelsaVelFrame.boing.play();
                        ((InverterSprite)sprite).animate = true;
                        rinc = -rinc;
                        currentRinc = rinc;
                        return;
                    }
                    
                    if(Math.random() >= 0.5) MelsaVelFrame.crash1.play();
                    else MelsaVelFrame.crash2.play();
                    
                    inCollision = true;
                    colx = (i % overlapWidth) + (overlapLeft - x); // position of the first opaque overlapping pixel,
                    coly = (i / overlapWidth) + (overlapTop - y);  // relative to the pad
                    // Centres the crash sprite on the hit point in map coordinates.
                    collSprite.x = x + colx - collSprite.width / 2;
                    collSprite.y = y + coly - collSprite.height / 2;
                    // The collision spin always turns opposite to the normal spin direction.
                    if(rinc >= 0) currentRinc = -colrinc; else currentRinc = colrinc;
                    // The pad is pushed away from the hit: a hit right of the centre drives it
                    // left. When coly equals centery, currentMincy keeps its value.
                    if(colx >= centerx) currentMincx = -colmincx; else
                        if(colx < centerx) currentMincx = colmincx;
                    if(coly > centery) currentMincy = -colmincy; else
                        if(coly < centery) currentMincy = colmincy;
                    return;
                }
        }
        catch(ArrayIndexOutOfBoundsException aioobe)
        {
            System.out.println("array_error");
            // at the moment of the collision, leads to collision errors, but at least, doesn't make the program crash.
        }
    }
}
