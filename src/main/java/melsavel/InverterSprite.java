/*
 * Draws a colliding spring sprite that turns by rinc every cycle and scrolls with the level view;
 * once animate is set, it plays its six frames a single time, out through frames 1 to 4 and back.
 */
package melsavel;

import java.awt.image.BufferedImage;

import melsavel.tools.ImageTools;

public class InverterSprite extends RotatingSprite{
	boolean animate;
	
	public InverterSprite( ){
		super();
		collideable = true;
		BufferedImage spring1 = ImageTools.getBufferedImage( "melsavel/images/sprites/ressort1.png" );
		BufferedImage spring2 = ImageTools.getBufferedImage( "melsavel/images/sprites/ressort2.png" );
		BufferedImage spring3 = ImageTools.getBufferedImage( "melsavel/images/sprites/ressort3.png" );
		BufferedImage spring4 = ImageTools.getBufferedImage( "melsavel/images/sprites/ressort4.png" );
		setImage( new BufferedImage[]{ spring1, spring2, spring3, spring4, spring3, spring2 } );
	}

	public void cycle(){
		theta += rinc;
		transform.setToRotation( theta, centerx, centery );
		image = images[ (int)index ];
		iBuffer = new BufferedImage( image.getWidth() , image.getHeight() , BufferedImage.TYPE_INT_ARGB );
		gBuffer = iBuffer.createGraphics();
		gBuffer.drawImage( image, transform, null );
		image = iBuffer;
		transform.setToTranslation( level.clevel_view_originx + x , level.clevel_view_originy + y );

		if( animate ){
			index += indexinc;
			// Index 6 is past the last frame, so the sequence stops here and the sprite rests on
			// frame 0 until animate is set again.
			if( (int)index >= 6){
				index = 0;
				animate = false;
			}
		}
	}
}
