/*
 * Turns a Sprite into one that spins: each cycle rotates the current frame by rinc about its
 * centre, draws it into a new buffer that replaces image, and then reuses the same transform to
 * place it at its map position offset by the level view origin.
 */
package melsavel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class RotatingSprite extends Sprite //inherits from sprite
{
    double rinc; // rotation incrementation value
    double colrinc; // incrementation of rotation value while colliding with something
    double theta = 0.0;
    BufferedImage iBuffer;
    Graphics2D gBuffer;
    
    public RotatingSprite()
    {
        rinc = Level.DF_SPRITE_RINC;
        colrinc = Level.DF_SPRITE_COL_RINC;
    }
    
    public RotatingSprite(BufferedImage[] anImages)
    {
        this();
        setImage(anImages);
    }
    
    public void cycle()
    {
        theta += rinc;
        transform.setToRotation(theta, centerx, centery);
        
        image = images[(int)index];    
        iBuffer = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        gBuffer = iBuffer.createGraphics();
        gBuffer.drawImage(image, transform, null);
        image = iBuffer;
        
        transform.setToTranslation(level.clevel_view_originx + x, level.clevel_view_originy + y);
        // The fractional index wraps over the frames, so an indexinc below 1 holds each frame for
        // several cycles.
        index = (index + indexinc) % images.length;
    }
}
