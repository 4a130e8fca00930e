/*
 * Opens the game window, sized so its canvas has exactly the 320x240 level view inside the window
 * borders, and centres it on the screen. It also loads the sound clips that are kept in static
 * fields so other classes such as Level can play them. main shows the window, starts the menu on
 * the canvas and plays the intro sound.
 */
package melsavel;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MelsaVelFrame extends Frame{

	private Canvas canvas;
	private Menu menu;
	static AudioClip dead, intro, crash1, crash2, win, boing;
	
	public MelsaVelFrame( ){
		super( "MelsaVel 0.1a - gamedev@mail.example" );
		canvas = new Canvas();
		menu = new Menu( canvas );
		// The first failing sound load skips the rest of the try block, leaving those clips null.
		init();
		try{
			intro = Applet.newAudioClip( ClassLoader.getSystemClassLoader().getResource( "melsavel/sounds/intro.wav" ) );
			dead = Applet.newAudioClip( ClassLoader.getSystemClassLoader().getResource( "melsavel/sounds/dead.wav" ) );
			crash1 = Applet.newAudioClip( ClassLoader.getSystemClassLoader().getResource( "melsavel/sounds/crash1.wav" ) );
			crash2 = Applet.newAudioClip( ClassLoader.getSystemClassLoader().getResource( "melsavel/sounds/crash2.wav" ) );
			win = Applet.newAudioClip( ClassLoader.getSystemClassLoader().getResource( "melsavel/sounds/win.wav" ) );
			boing = Applet.newAudioClip( ClassLoader.getSystemClassLoader().getResource( "melsavel/sounds/boing.wav" ) );
		} catch( Exception e ){
		}
	}

	private void init( ){
		addWindowListener( new WindowAdapter(){
			public void windowClosing( WindowEvent e ){
				// Closing the window ends the whole program.
				System.exit( 0 );
			}
		} );
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize( );
		
		// Adds the window insets so the canvas keeps a full 320x240 drawing area inside the
		// border; they are known only once the frame is displayable.
		this.addNotify( );
		this.setSize( new Dimension( Level.DF_VIEW_WIDTH+this.getInsets().left+this.getInsets().right, Level.DF_VIEW_HEIGHT+this.getInsets().top+this.getInsets().bottom ) );
		this.setLocation( (screenSize.width-this.getWidth())/2, (screenSize.height-this.getHeight())/2 );
		
		this.setCursor( new Cursor( Cursor.CROSSHAIR_CURSOR ) );
	
		canvas.setBounds( this.getInsets().left, this.getInsets().top, Level.DF_VIEW_WIDTH, Level.DF_VIEW_HEIGHT );
		
		this.setResizable( false );
		// With no layout manager, the canvas keeps the bounds set above.
		this.setLayout( null );
		this.add( canvas );
	}

	/**
	 * The empty paint and update methods keep the frame from drawing anything itself; all drawing
	 * goes to the canvas.
	 */
	public void paint( Graphics g ){}
	public void update( Graphics g ){}

	public static void main( String[] args ){
		MelsaVelFrame f = new MelsaVelFrame( );
		f.show( );
		f.menu.start( );
		MelsaVelFrame.intro.play( );
	}
	
}
