package melsavel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import melsavel.tools.ImageTools;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Shows the title screen on its own drawing thread, renders into a 320x240 off-screen image, and
 * swaps the component's key listener between menu keys and game keys.
 */
public class Menu
{
    private BufferedImage logoImage;                // the melsavel logo
    private BufferedImage[] menuImages;             // choices : start, options, ...
    private int selected = 0;                       // the choice that's currently selected, 0-->2
    private KeyAdapter menuKeyListener;             // controls base keylistener
    private KeyAdapter gameKeyListener;             // in game keylistener
    private Level level;                            // the level shown behind the menu or being played
    private int levelIndex = 0;                     // contains the levelIndex to be accessed in the XML file
    public static boolean playing = false;          // indicates wether a game is in progress
    private BufferedImage buffer;                   // double buffering
    private Graphics2D bufferGraphics;              // & adios the flicking screen
    private AffineTransform menuTransform;          // defines where to draw the images
    private Component component;                    // the main component given in the constructor
    private Graphics graphics;                      // a component's graphics
    private Thread thread;                          // thread use
    private XMLReader xmlReader;                    // reads levelset.xml
    private LevelParser levelParser;                // parses levelset.xml
        
    public Menu(Component cmp)
    {
        component = cmp; // the main component
        
        menuTransform = new AffineTransform();
        menuTransform.setToTranslation(35, 184);
        
        logoImage = ImageTools.getBufferedImage("melsavel/images/menus/logo.png");
        
        menuImages = new BufferedImage[]                // those images represent start,
                    { ImageTools.getBufferedImage("melsavel/images/menus/logo_start.png"),      // options, exit in that order
                      ImageTools.getBufferedImage("melsavel/images/menus/logo_options.png"),
                      ImageTools.getBufferedImage("melsavel/images/menus/logo_exit.png") };
                      
        // cycle() copies this image to the component at 0,0, so everything the menu draws is laid
        // out on a 320x240 surface.
        buffer = new BufferedImage(Level.DF_VIEW_WIDTH, Level.DF_VIEW_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        
        bufferGraphics = buffer.createGraphics();
        
        bufferGraphics.setColor(Color.white);
        
        // Both listeners must exist before enableMenuInput() registers the menu one.
        createKeyListeners();       // creates menuKeyListener & gameKeyListener with keyAdapters
        enableMenuInput();          // enable indicated key listener (enableMenuInput --> menuKeyListener)
    
    }
    
    public void start() // starts the game menu
    {
        // Fetched again on every start(); Component.getGraphics() gives null while the component
        // is not displayable.
        graphics = component.getGraphics(); // creates a graphics object for drawing

        // When coming back from a paused game the running level is kept, so it stays visible
        // behind the menu.
        if(!playing) updateLevel();         // creates a brand new level if no game is in progress

        thread = new Thread()
        {
            public void run()               //  launches the cycle method until thread reference is set to null
            {
                Thread thisThread = Thread.currentThread();

                // The loop ends once the field no longer points at this thread. A later start()
                // replaces the field, so an older loop exits at its next check.
                while(thread == thisThread)
                {
                    try
                    {
                        cycle();
                        Thread.sleep(10);
                    }
                    catch(InterruptedException ie)
                    {
                        // An interrupt that arrives during cycle() stays pending, so the next
                        // sleep throws at once and the loop still ends.
                        thread = null;
                    }
                }
            }
        };
        thread.start(); // starts it
    }
    
    /**
     * Only asks the loop to end and returns at once; a frame may still be drawn after this call.
     */
    public void stop()
    {
        if(thread != null)
        {                           // flushes images & stops the cycle() loop
            buffer.flush();
            logoImage.flush();
            thread.interrupt();
        }
    }
    
    /**
     * Drawing order matters because later images cover earlier ones: full-size level, logo,
     * current choice at 35,184, then the level shrunk into the logo's window.
     */
    public void cycle() // whole drawing part of the menu, in a loop method
    {
        if(level != null) // draws the in game background if playing a game
        {
            bufferGraphics.drawImage(level.iBuffer, 0, 0, null);
        }
        
        bufferGraphics.drawImage(logoImage, 0, 0, null);    // draws the logo
        bufferGraphics.drawImage(menuImages[selected], menuTransform, null);    // draws choice()
        
        if(level != null) // draws the level window if a game is in progress
        {
            // Scales the whole level image into a 78x58 box at 121,113, on top of the logo.
            bufferGraphics.drawImage(level.iBuffer, 121, 113, 78, 58, null); // a bit hidden point
        }   
        
        graphics.drawImage(buffer, 0, 0, null);
    }
    
    /**
     * Builds a new reader and parser on every call and parses the entry at levelIndex. If no
     * reader can be created, the program exits.
     */
    public void updateLevel() // update level info on a new level start
    {
        try // XMLReader creation & exception handling
        {
            xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(0);
        }
        levelParser = new LevelParser(xmlReader); // creates the content handler
        // Must be set before parse() so the parser knows which level entry to keep.
        levelParser.levelNumber = levelIndex; // indicates the level index to be parsed
        xmlReader.setContentHandler(levelParser);
        try
        {
            // Resolved as a class path resource URL, so the file is found inside a jar too. A
            // missing resource gives null here and the resulting exception is caught below.
            xmlReader.parse(ClassLoader.getSystemClassLoader().getResource("melsavel/levels/levelset.xml").toExternalForm()); // finds levelset.xml (even if it's in a jar)
            // Reached only after a successful parse, so a failed parse keeps the current level and
            // its music.
            if((level != null) && (level.music != null)) level.music.stop();
            level = new Level(levelParser.levelName, component, levelParser.pad, levelParser.getSprites());
            level.time = levelParser.levelTime;
            level.currentTime = levelParser.levelTime;
            level.endTop = levelParser.endTop;
            level.endBottom = levelParser.endBottom;
            level.endLeft = levelParser.endLeft;
            level.endRight = levelParser.endRight;
            level.music = levelParser.music;
            level.draw();
            playing = false;    // a freshly parsed level is no game in progress, even one left paused
        }
        catch(Exception e) // basic exception
        {
            System.out.println("Error while reading the level xml file");
            e.printStackTrace();
        }
    }
    
    /**
     * The game listener is removed here and will not see key releases, so movement flags still set
     * would keep the pad moving.
     */
    private void enableMenuInput() // releases the pad controls and switches to the menu key listener
    {
        if(level != null)
        {
            level.pad.moveDown = false;
            level.pad.moveLeft = false;
            level.pad.moveRight = false;
            level.pad.moveUp = false;
        }
        // Remove, then add, so only one of the two listeners handles keys at a time.
        component.removeKeyListener(gameKeyListener);
        component.addKeyListener(menuKeyListener);
    }
    
    private void enableGameInput() // same in reverse
    {
        component.removeKeyListener(menuKeyListener);
        component.addKeyListener(gameKeyListener);
    }
    
    private void createKeyListeners() // creates a keyboard controls adapter
    {
        menuKeyListener = new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                switch(ke.getKeyCode()) // menu key presses
                {
                    case KeyEvent.VK_ESCAPE: // esc
                        // Escape only returns to a game in progress; before the first game it does
                        // nothing.
                        if(playing)
                        {
                            stop(); // all stop
                            level.switchPause(); // pauses nicely, sound & stuff
                            enableGameInput(); // game controls
                        }
                        break;
                    
                    case KeyEvent.VK_LEFT: // left arrow
                        // Clamped at 0; the level is reloaded only when the index really changed.
                        if(--levelIndex < 0) // changes level (left)
                            levelIndex  = 0;
                        else
                            updateLevel(); // updates the game with new values
                        break;
                        
                    case KeyEvent.VK_RIGHT: // right arrow
                        // levelCount comes from the latest parse; the index stops at the last
                        // level.
                        if(++levelIndex == levelParser.levelCount) // changes level (right)
                            levelIndex = levelParser.levelCount - 1;
                        else
                            updateLevel(); // updates the game with new values    
                        break;
                        
                    case KeyEvent.VK_UP: // up arrow
                        // Up and down stop at the first and last choice (0 and 2) without
                        // wrapping.
                        if(--selected < 0) selected = 0; // change selection (up)
                        break;
                        
                    case KeyEvent.VK_DOWN: // down arrow
                        if(++selected == menuImages.length) selected = menuImages.length - 1; // change selection (down)
                        break;
                        
                    // Enter on "start" always begins a freshly parsed level, replacing any game in
                    // progress. Choice 1 has no action here.
                    case KeyEvent.VK_ENTER:     // appropriate actions regarding selected
                        if(selected == 0)       // selection
                        {
                            MelsaVelFrame.intro.stop();
                            // The menu loop must be told to stop before the level takes over
                            // drawing.
                            stop();             // non-blocking way to stop the cycle() loop
                            updateLevel();      // updates the level
                            level.startLevel(); // drawing thread that leads to playing, a small jump from here to loops
                            enableGameInput();  // ingame commands are being enabled
                            playing = true;     // saying it's a game in progress
                        }
                        if(selected == 2) System.exit(0);
                        break;
                }
            }
        };
        
        gameKeyListener = new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                switch(ke.getKeyCode())
                {
                    case KeyEvent.VK_LEFT: // left arrow (pad related)
                        level.pad.moveLeft = true;
                        break;
                        
                    case KeyEvent.VK_RIGHT: // right arrow (pad related)
                        level.pad.moveRight = true;
                        break;
                        
                    case KeyEvent.VK_UP: // up arrow (pad related)
                        level.pad.moveUp = true;
                        break;
                    
                    case KeyEvent.VK_DOWN: // down arrow (pad related)
                        level.pad.moveDown = true;
                        break;
                            
                    // playing is still true, so start() keeps the paused level instead of
                    // reloading it.
                    case KeyEvent.VK_ESCAPE: // esc key (game breakers)
                        {
                            level.switchPause(); // see explanation in a case above
                            start(); // rethreading the game's drawings
                            enableMenuInput();
                        }
                        break;
                        
                    case KeyEvent.VK_F1: // experimental
                        // F1 lowers the sleep by 1 down to 0; F2 raises it with no upper limit.
                        if(Level.DF_GAME_SLEEP >= 1) Level.DF_GAME_SLEEP --;
                        System.out.println("Game Sleep set to : " + Level.DF_GAME_SLEEP + " ms");
                        break;
                        
                    case KeyEvent.VK_F2: // experimental
                        Level.DF_GAME_SLEEP ++;
                        System.out.println("Game Sleep set to : " + Level.DF_GAME_SLEEP + " ms");
                        break;
                        
                    case KeyEvent.VK_F3: // experimental
                        level.pad.lives ++;
                        break;
                }
            }
            
            // Releasing an arrow clears its flag, so the pad moves only while the key is held.
            public void keyReleased(KeyEvent ke)
            {
                switch(ke.getKeyCode())
                {
                    case KeyEvent.VK_LEFT: // left arrow (pad related)
                        level.pad.moveLeft = false;
                        break;
                        
                    case KeyEvent.VK_RIGHT: // right arrow (pad related)
                        level.pad.moveRight = false;
                        break;
                        
                    case KeyEvent.VK_UP: // up arrow (pad related)
                        level.pad.moveUp = false;
                        break;
                    
                    case KeyEvent.VK_DOWN: // down arrow (pad related)
                        level.pad.moveDown = false;
                        break;
                }
            }
        };
    }
}
