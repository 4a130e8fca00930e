/*
 * SAX handler that extracts one level, the one whose number equals levelNumber, from a level XML
 * file. A Level start tag with that number records its name, time, end rectangle and music and
 * opens that level; later Sprite tags are built through SpriteParser until another Level tag
 * closes it. The Pad goes into pad and the other sprites into a list that getSprites returns as an
 * array.
 */
package melsavel;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.CharArrayWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LevelParser extends DefaultHandler{

	private CharArrayWriter buffer;
	private XMLReader xmlReader;

	int levelNumber;
	int levelCount;
	int levelTime, endTop, endBottom, endLeft, endRight;
	AudioClip music;
	boolean goodLevel;
	String levelName;
	Pad pad;
	private Vector spriteList;
	SpriteParser spriteParser;

	public LevelParser( XMLReader xmlReader ){
		levelNumber = 0;
		levelCount = 1;
		this.buffer = new CharArrayWriter( );
		this.xmlReader = xmlReader;
		this.spriteList = new Vector( );
		spriteParser = new SpriteParser( );
	}

	public void characters( char[] ch, int start, int length ) throws SAXException{
		// Text accumulates here and is cleared at each start tag.
		buffer.write( ch, start, length );
	}

	public void startElement( String namespaceURI, String localName, String qName, Attributes attrs ) throws SAXException{
		buffer.reset( );
		//Global elements
		if( localName.equals( "Global" ) ){
			// Integer.valueOf throws NumberFormatException if the attribute is missing or not a
			// number.
			levelCount = Integer.valueOf( attrs.getValue( "levelCount" ) ).intValue( );
		}
		//Level elements
		if( localName.equals( "Level" ) ){
			if( Integer.valueOf( attrs.getValue( "number" ) ).intValue( ) == levelNumber ){
				goodLevel = true;
				levelName = attrs.getValue( "name" );
				levelTime = Integer.valueOf( attrs.getValue( "time" ) ).intValue( );
				endTop = Integer.valueOf( attrs.getValue( "endTop" ) ).intValue( );
				endBottom = Integer.valueOf( attrs.getValue( "endBottom" ) ).intValue( );
				endLeft = Integer.valueOf( attrs.getValue( "endLeft" ) ).intValue( );
				endRight = Integer.valueOf( attrs.getValue( "endRight" ) ).intValue( );
				try{
					// Music is loaded as a class-path resource; any failure is ignored and leaves
					// music unchanged.
					music = Applet.newAudioClip(  ClassLoader.getSystemClassLoader().getResource( attrs.getValue( "music" ) ) );
				} catch( Exception e ){
				}
			} else
				goodLevel = false;
		}
		if( goodLevel ){
			//Sprite loader
			if( localName.equals( "Sprite" ) ){
				Sprite sprite = spriteParser.getSprite( attrs.getValue( "class" ), this.xmlReader, this );
				// A later Pad replaces an earlier one.
				if( sprite instanceof Pad )
					pad = (Pad)sprite;
				else
					spriteList.addElement( sprite );
			}
		}
	}

	public void endElement( String namespaceURI, String localName, String qName ) throws SAXException{
	}

	public Sprite[] getSprites( ){
		// The array keeps document order.
		Sprite[] sprites = new Sprite[spriteList.size( )];
		int i=0;
		for( Enumeration e = spriteList.elements( ); e.hasMoreElements( ); ){
			sprites[i] = (Sprite)e.nextElement( ); 
			i++;
		}
		return sprites;
	}
}
