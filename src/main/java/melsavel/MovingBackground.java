package melsavel;

public class MovingBackground extends Sprite
{
    public MovingBackground()
    {
        collideable = false;
    }
    
    public void cycle()
    {
        image = images[(int)index];
        // Moves opposite to the pad, scaled by mincx and mincy. With pad x at 100 and mincx at
        // 0.5, the background is at x -50.
        transform.setToTranslation( -level.pad.x * mincx, // the pad's relative x multiplied by the moving speed
                                    -level.pad.y * mincy);// same for y
        index = (index + indexinc) % images.length;
    }
}
