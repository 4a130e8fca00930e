/*
 * Runs one level: it owns the pad and the other sprites, paints each frame into an off-screen
 * 320x240 buffer and copies that buffer to the canvas. The constructor points every sprite, and
 * the pad's collision and lives sprites, back at the level so their cycle methods can read the
 * view origin, which keeps the pad centred. startLevel plays a zoom-in intro on the caller's
 * thread, then starts a game thread that draws, tests the end rectangle and counts the time down.
 * stopLevel pauses that loop, plays the win or loss animation, flushes the images and interrupts
 * the thread.
 */
package melsavel;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;

import melsavel.tools.ImageTools;

public class Level{
	public static final int DF_VIEW_WIDTH = 320;
	public static final int DF_VIEW_HEIGHT = 240;

	public static final int DF_VIEW_HALF_WIDTH = 160;
	public static final int DF_VIEW_HALF_HEIGHT = 120;
		
	/**
	 * Milliseconds slept between frames; it is not final, and changing it alters both the frame
	 * rate and the countdown step.
	 */
	public static int DF_GAME_SLEEP = 10;
	public static final int DF_GAME_FPS_HISTORY = 128;
	/**
	 * Default time allowed for a level, in milliseconds: 180000 is three minutes.
	 */
	public static final int DF_GAME_TIME = 180000;
	public static final BufferedImage DF_GAME_FAILED = ImageTools.getBufferedImage( "melsavel/images/menus/failed.png" );
	public static final BufferedImage DF_GAME_FINISHED = ImageTools.getBufferedImage( "melsavel/images/menus/finished.png" );

	public static final double DF_SPRITE_X = 0;
	public static final double DF_SPRITE_Y = 0;
	public static final boolean DF_SPRITE_COLLIDEABLE = false;
	public static final double DF_SPRITE_MINCX = 0.5;
	public static final double DF_SPRITE_MINCY = 0.5;
	public static final double DF_SPRITE_COL_MINCX = 2.5;
	public static final double DF_SPRITE_COL_MINCY = 2.5;
	public static final double DF_SPRITE_INDEXINC = 0.5;
	public static final BufferedImage[] DF_SPRITE_IMAGES = {
		ImageTools.getBufferedImage( "melsavel/images/sprites/bloc_vert.png" )
	};
	public static final double DF_SPRITE_RINC = 0.01;
	public static final double DF_SPRITE_COL_RINC = 0.025;

	public static final int DF_PAD_LIVES = 3;
	public static final double DF_PAD_RINC = 0.03;
	public static final double DF_PAD_MINCX = 1;
	public static final double DF_PAD_MINCY = 1;
	public static final double DF_PAD_COL_MINCX = 1;
	public static final double DF_PAD_COL_MINCY = 1;
	public static final int DF_PAD_COL_FCYCLES = 5;
	public static final double DF_PAD_COL_RINC = 0.075;
	public static final Sprite DF_PAD_LIVESPRITE = new Sprite(
		new BufferedImage[]{
			ImageTools.getBufferedImage( "melsavel/images/pads/live.png" ),
			ImageTools.getBufferedImage( "melsavel/images/pads/live2.png" ),
			ImageTools.getBufferedImage( "melsavel/images/pads/live3.png" ),
			ImageTools.getBufferedImage( "melsavel/images/pads/live4.png" ),
			ImageTools.getBufferedImage( "melsavel/images/pads/live3.png" ),
			ImageTools.getBufferedImage( "melsavel/images/pads/live2.png" )
		}
	);
	public static final Sprite DF_PAD_COLLSPRITE = new Sprite(
		new BufferedImage[]{
			ImageTools.getBufferedImage( "melsavel/images/pads/padcol1.png" ),
			ImageTools.getBufferedImage( "melsavel/images/pads/padcol2.png" ),
			ImageTools.getBufferedImage( "melsavel/images/pads/padcol3.png" ),
			ImageTools.getBufferedImage( "melsavel/images/pads/padcol4.png" ),
			ImageTools.getBufferedImage( "melsavel/images/pads/padcol5.png" ),
		}
	);

	String name;
	Pad pad;
	Sprite[] sprites;
	AudioClip music;
	/**
	 * Level-coordinate rectangle, inclusive on every side; the level is won once the pad's centre
	 * lies inside it.
	 */
	int endTop, endBottom, endLeft, endRight;

	double cview_pad_x;
	double cview_pad_y;
	/**
	 * Screen position of level point (0, 0); a sprite at level x is drawn at clevel_view_originx +
	 * x.
	 */
	double clevel_view_originx;
	double clevel_view_originy;	
	private Component canvas;
	private Graphics graphics;
	BufferedImage iBuffer;
	private Graphics2D bufferGraphics;

	private Thread gameThread;
	private volatile boolean paused;

	/**
	 * time is the full allowance in milliseconds that startLevel copies into currentTime, which
	 * the game loop counts down.
	 */
	int time ,	currentTime;

	private long[] fpsHistory;
	private int fpsIndex;
	private boolean showFps;
	private double fps;
	
	private NumberFormat fpsFormat;

	public Level( String name, Component canvas, Pad pad, Sprite[] sprites ){
		this.name = name;
		this.canvas = canvas;
		this.pad = pad;
		this.sprites = sprites;
		
		time = DF_GAME_TIME;
		
		currentTime = DF_GAME_TIME;
		
		// Every frame is composed in this view-sized buffer before a single drawImage copies it to
		// the canvas.
		iBuffer = new BufferedImage( DF_VIEW_WIDTH, DF_VIEW_HEIGHT, BufferedImage.TYPE_INT_ARGB );
		bufferGraphics = iBuffer.createGraphics( );
		bufferGraphics.setClip( 0, 0, DF_VIEW_WIDTH, DF_VIEW_HEIGHT );
		bufferGraphics.setColor( Color.white );
		graphics = canvas.getGraphics( );
		
		pad.level = this;
		pad.collSprite.level = this;
		pad.liveSprite.level = this;
		pad.liveSprite.indexinc = 0.3;
		for( int i=0; i<sprites.length; i++ ){
			sprites[i].level = this;
		}
		// Example: with pad.centerx 16, cview_pad_x is 160 - 16 = 144, the screen x of the pad's
		// left edge when it is centred.
		cview_pad_x = DF_VIEW_HALF_WIDTH - pad.centerx;
		cview_pad_y = DF_VIEW_HALF_HEIGHT - pad.centery;
		updateViewOrigin( );
	}
	

	private void updateViewOrigin( ){
		synchronized( pad ){
			// Example: pad.x 500 and centerx 16 give 160 - 500 - 16 = -356, so the pad's left edge
			// lands at -356 + 500 = 144 and its centre at 160, the middle of the view. The read
			// holds the pad's monitor, so it does not interleave with other code synchronized on
			// the pad.
			clevel_view_originx = DF_VIEW_HALF_WIDTH - pad.x - pad.centerx;
			clevel_view_originy = DF_VIEW_HALF_HEIGHT - pad.y - pad.centery;
		}
	}


	public void startLevel( ){
		if( music != null )
			music.loop( );
		
		// The intro runs on the calling thread and blocks for its 40 frames before the game thread
		// exists.
		startIntro( );
		currentTime = time ;
		paused = false;
		gameThread = new Thread( ){
			double padCenterX, padCenterY;
			
			public void run( ){
				Thread currentThread = Thread.currentThread( );
				// The loop ends once gameThread no longer names this thread; the interrupt handler
				// sets it to null.
				while( gameThread==currentThread ){
					try{
						if( !paused ){
							draw( );
							graphics.drawImage( iBuffer, 0, 0, null);

							padCenterX = pad.x + pad.centerx;
							padCenterY = pad.y + pad.centery;
							if(	padCenterX >= endLeft &&
								padCenterX <= endRight &&
								padCenterY >= endTop &&
								padCenterY <= endBottom
							)
								stopLevel( true );

							// The clock drops by twice the sleep each frame, 20 ms at the default,
							// however much time really passed; 180000 ms therefore lasts 9000
							// frames.
							currentTime -= DF_GAME_SLEEP*2;
							// Running out of time zeroes the lives, so it takes the same loss path
							// as dying.
							if( currentTime <= 0 )
								pad.lives = 0;
							if( pad.lives <= 0)
								stopLevel( false );
						}
						// The sleep runs while paused too, so a paused loop only polls the flag
						// every DF_GAME_SLEEP ms.
						Thread.sleep( DF_GAME_SLEEP );
					} catch( InterruptedException e ){
						// stopLevel's interrupt lands here, either during the sleep or at the next
						// sleep if it arrived while the loop was running.
						gameThread = null;
					}
				}
			}
		};
		gameThread.start( );
	}	
	
	/**
	 * Called from the game loop, so the end animation plays on the game thread while paused keeps
	 * the loop from drawing over it.
	 */
	public void stopLevel( boolean win ){
		paused = true;
		Menu.playing = false;
		if( music != null )
			music.stop( );
		if( win )
			win( );
		else{
			MelsaVelFrame.dead.play( );
			stopIntro( );
		}
		iBuffer.flush( );
		pad.image.flush( );
		for( int i=0; i<pad.images.length; i++ )
			pad.images[i].flush( );
		for( int i=0; i<sprites.length; i++){
			sprites[i].image.flush( );
			for( int j=0; j<sprites[i].images.length; j++ ){
				sprites[i].images[j].flush( );
			}
		}
		// When this runs on the game thread, the interrupt only sets the flag; the next
		// Thread.sleep then throws and the loop ends.
		gameThread.interrupt( );
	}
	
	public void switchPause( ){
		// paused is volatile, so the game thread sees the toggle on its next pass.
		paused = !paused;
	}
	
	
	public void startIntro( ){
		// Zooms the pad from 40 times its size down to 1 over 40 frames while it spins at 8 times
		// its normal rate; the sprites keep animating behind it.
		updateViewOrigin( );
		double iScale = 40.0;
		pad.currentRinc = 8 * pad.rinc;
		try{
			while( iScale >= 1 ){
				for( int i=0; i<sprites.length; i++ ){
					sprites[i].cycle( );
					bufferGraphics.drawImage( sprites[i].image, sprites[i].transform, null );
				}
				pad.cycle( false );
				// The translation centres the scaled pad: width 32 at scale 40 gives 160 - 32*40/2
				// = -480.
				pad.transform.setToTranslation(
					DF_VIEW_HALF_WIDTH-pad.width*iScale/2,
					DF_VIEW_HALF_HEIGHT-pad.height*iScale/2
				);
				pad.transform.scale( iScale, iScale );
				bufferGraphics.drawImage( pad.iBuffer, pad.transform, null );
				graphics.drawImage( iBuffer, 0, 0, null);
				Thread.sleep( DF_GAME_SLEEP );
				iScale-- ;
			}
		} catch( InterruptedException e ){
		}
		pad.currentRinc = pad.rinc;
	}

	public void stopIntro( ){
		// Reverses the intro: the scale grows from 0 to 40 over 41 frames, then the failure image
		// covers the view.
		double iScale = 0.0;
		pad.currentRinc = 8 * pad.rinc;
		try{
			while( iScale <= 40 ){
				for( int i=0; i<sprites.length; i++ ){
					sprites[i].cycle( );
					bufferGraphics.drawImage( sprites[i].image, sprites[i].transform, null );
				}
				pad.cycle( false );
				pad.transform.setToTranslation(
					DF_VIEW_HALF_WIDTH-pad.width*iScale/2,
					DF_VIEW_HALF_HEIGHT-pad.height*iScale/2
				);
				pad.transform.scale( iScale, iScale );
				bufferGraphics.drawImage( pad.iBuffer, pad.transform, null );
				graphics.drawImage( iBuffer, 0, 0, null);
				Thread.sleep( DF_GAME_SLEEP );
				iScale++ ;
			}
		} catch( InterruptedException e ){
		}
		graphics.drawImage( DF_GAME_FAILED, 0, 0, null );
	}	 

	public void win( ){
		double iScale = 1.0;
		// Shrinks the pad from full size in steps of 0.03, about 34 frames, spinning at ten times
		// its rate, then shows the finished image.
		pad.currentRinc = 10 * pad.rinc;
		MelsaVelFrame.win.play( );
		try{
			while( iScale >= 0 ){
				for( int i=0; i<sprites.length; i++ ){
					sprites[i].cycle( );
					bufferGraphics.drawImage( sprites[i].image, sprites[i].transform, null );
				}
				pad.cycle( false );
				pad.transform.setToTranslation(
					DF_VIEW_HALF_WIDTH-pad.width*iScale/2,
					DF_VIEW_HALF_HEIGHT-pad.height*iScale/2
				);
				pad.transform.scale( iScale, iScale );
				bufferGraphics.drawImage( pad.iBuffer, pad.transform, null );
				graphics.drawImage( iBuffer, 0, 0, null);
				Thread.sleep( DF_GAME_SLEEP );
				iScale-= 0.03 ;
			}
		} catch( InterruptedException e ){
		}
		graphics.drawImage( DF_GAME_FINISHED, 0, 0, null );
	}


	public void draw(){
		// Paint order sets what is on top: sprites first, then the pad, its collision overlay, the
		// lives and the timer.
		updateViewOrigin( );
		for( int i=0; i<sprites.length; i++ ){
			sprites[i].cycle( );
			bufferGraphics.drawImage( sprites[i].image, sprites[i].transform, null );
		}
		pad.cycle( true );
		bufferGraphics.drawImage( pad.iBuffer, pad.transform, null );
		if( pad.inCollision ) {
			pad.collSprite.cycle( );
			bufferGraphics.drawImage( pad.collSprite.image, pad.collSprite.transform, null );
		}
		pad.liveSprite.cycle( );
		// One lives icon per remaining life, in a row starting at x 10, each one icon-width apart.
		for( int i=0; i<pad.lives; i++ ){
			bufferGraphics.drawImage( pad.liveSprite.image, 10 + i*pad.liveSprite.width , 10, null );
		}
		// Example: currentTime 125000 gives t 125, m 2 and then t 5, shown as 2:5 because seconds
		// are not zero-padded.
		int t = currentTime/1000;
		int m = t/60;
		t -= m*60; 
		// A black copy one pixel down and right gives the white timer a shadow; white is left set
		// afterwards.
		bufferGraphics.setColor( Color.black );
		bufferGraphics.drawString( ""+m+":"+t, 11, 41 );
		bufferGraphics.setColor( Color.white );
		bufferGraphics.drawString( ""+m+":"+t, 10, 40 );
	}	
}
