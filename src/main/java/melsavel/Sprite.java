package melsavel;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Base sprite: a position in the level map and a frame animation advanced by indexinc each cycle.
 */
public class Sprite
{
    double x = Level.DF_SPRITE_X; // x coordinate in the level map
    double y = Level.DF_SPRITE_Y; // y coordinate in the level map
    double mincx; // increment value for x (quads)
    double mincy; // increment value for y (quads)
    double colmincx; // increment value for x (while collision)
    double colmincy; // increment value for y (while collision)
    int width; // sprite pixel width
    int height; // sprite pixel height
    double centerx; //sprite center x
    double centery; //sprite center y
    boolean collideable = Level.DF_SPRITE_COLLIDEABLE; // as hinted by the name, "can collde" yes/no
    BufferedImage[] images; // array of images
    BufferedImage image; // currently selected image
    double index; // current image index
    double indexinc; // current image index incrementation value
    Level level; // currently played level
    AffineTransform transform; // for rotations and translations
    
    public Sprite() // we are currently constructing a Sprite object
    {
        mincx = Level.DF_SPRITE_MINCX;
        mincy = Level.DF_SPRITE_MINCY;
        colmincx = Level.DF_SPRITE_COL_MINCX;
        colmincy = Level.DF_SPRITE_COL_MINCY;
        indexinc = Level.DF_SPRITE_INDEXINC;
        // Level.DF_SPRITE_IMAGES must be non-null and non-empty before any sprite is built,
        // because its first image is read just below.
        images = Level.DF_SPRITE_IMAGES; // default images array
        index = 0.0; // by default, images's first
        image = images[(int)index]; // only if "images" aren't null
        width = image.getWidth(); // updates the width value according to the currently selected image
        height = image.getHeight(); // updates the height value
        // Integer division: a width of 15 gives centerx 7.0.
        centerx = width / 2;
        centery = height / 2;
        transform = new AffineTransform();
    }
    
    public Sprite(BufferedImage[] anImages) // we are currently constructing a Sprite object (with images assignment)
    {
        this();                 // special keyword that calls the default constructor of this class
        setImage(anImages);     // same thing as above, but this time with anImages as an argument
    }
    
    /**
     * Starts again at frame 0. width, height and the center come from the first image only.
     */
    public void setImage(BufferedImage[] anImages) // changes images
    {
        images = anImages;
        index = 0.0; // by default, images's first
        image = images[(int)index]; // only if parameter images aren't null
        width = image.getWidth(); // updates the width value according to the currently selected image
        height = image.getHeight(); // updates the height value
        centerx = width / 2;
        centery = height / 2;
    }
    
    public void cycle() // the basic cycle of any sprite
    {
        image = images[(int)index]; // updates the currently displayed image
        transform.setToTranslation(level.clevel_view_originx + x, level.clevel_view_originy + y); // transform's translate()
        // With 3 images and indexinc 0.5, index goes 0, 0.5, 1 ... 2.5, then 3.0 % 3 = 0, so each
        // frame shows for two cycles.
        index = (index + indexinc) % images.length; // advances the animation, wrapping around the images
    }
}
