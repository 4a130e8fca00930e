package melsavel.tools;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads images from the class path through the system class loader, keeping their alpha.
 */
public class ImageTools
{
    public static BufferedImage getBufferedImage(String path)
    {
        try
        {
            return ImageIO.read(ClassLoader.getSystemClassLoader().getResource(path));
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
