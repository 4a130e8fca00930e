/*
 * Animates a non-colliding sprite at fixed screen position x, y, looping its frames.
 */
package melsavel;

public class Background extends Sprite{
	public Background(){
		super();
		collideable = false;
	}

	public void cycle(){
		image = images[(int)index];
		transform.setToTranslation( x, y );
		index = (index + indexinc) % images.length;	
	}
}
