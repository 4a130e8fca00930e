package melsavel;

import java.awt.image.BufferedImage;
import java.io.CharArrayWriter;
import java.util.Enumeration;
import java.util.Vector;

import melsavel.tools.ImageTools;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Takes over the XMLReader while one Sprite element is read, then gives it back to the parent
 * handler at the closing Sprite tag.
 */
public class SpriteParser extends DefaultHandler
{
    ContentHandler parent; // "dom-wisely" speaking, our father is the level parser
    XMLReader parser; // the one who reads the XML
    private CharArrayWriter text = new CharArrayWriter(); // temporary writer
    private Vector imageList = new Vector(); // temporary image storage
    private Sprite sprite; // a sprite
    
    public Sprite getSprite(String className, XMLReader itsParser, ContentHandler itsFather) // params are : [className] {the one we want}, itsParser (the reader), itsFather (the parent handler)
    {
        try
        {
            // The class attribute names a class inside the melsavel package, so that class
            // needs an accessible no-argument constructor. On failure null is returned and the
            // reader keeps its old handler.
            sprite = (Sprite)Class.forName("melsavel." + className).newInstance(); // forName builds the sprite class named by the class attribute (inside the melsavel package)
            imageList.clear(); // clears previously used value
            parser = itsParser; // defines the parser
            parent = itsFather; // defines the reader's father
            // From here on, SAX events come to this handler until the closing Sprite tag.
            parser.setContentHandler(this); // defines the content handler of the parser as being this
            return sprite; // return the new sprite to the father
        }
        catch (Exception e) // any failure while instantiating the sprite class
        {
            System.out.println("Error while instanciating a sprite class in xml");
            e.printStackTrace();
        }
        return null; // returned (to the father) object is null upon reach (function end with no matter) 
    }
    
    public void characters(char ch[], int start, int length) throws SAXException // when a new value is parsed
    {
        // SAX may deliver one value in several chunks, so they are appended rather than replaced.
        text.write(ch, start, length); // the tempo writer takes that value
    }
    
    public void startElement(String namespaceURI, String localName, String rawName, Attributes attribs) throws SAXException
    {
        // Cleared at each opening tag, so text holds only the content read since the latest one.
        text.reset();
    }
    
    public void endElement(String namespaceURI, String localName, String rawName) throws SAXException
    {
        if(localName.equals("x"))
        {  
            sprite.x = Double.valueOf(text.toString().trim()).doubleValue();    
        }
        if(localName.equals("y"))
        {  
            sprite.y = Double.valueOf(text.toString().trim()).doubleValue();    
        }
        if(localName.equals("mincx"))
        {  
            sprite.mincx = Double.valueOf(text.toString().trim()).doubleValue();
            // The Pad also keeps a working copy, so both are set and the pad starts with the XML
            // value.
            if(sprite instanceof Pad) ((Pad)sprite).currentMincx = Double.valueOf(text.toString().trim()).doubleValue();
        }
        if(localName.equals("mincy"))
        {  
            sprite.mincy = Double.valueOf(text.toString().trim()).doubleValue();
            if(sprite instanceof Pad) ((Pad)sprite).currentMincy = Double.valueOf(text.toString().trim()).doubleValue();
        }
        if(localName.equals("colmincx"))
        {  
            sprite.colmincx = Double.valueOf(text.toString().trim()).doubleValue();
        }
        if(localName.equals("colmincy"))
        {  
            sprite.colmincy = Double.valueOf(text.toString().trim()).doubleValue();
        }
        if(localName.equals("indexinc"))
        {  
            sprite.indexinc = Double.valueOf(text.toString().trim()).doubleValue();
        }
        if(localName.equals("collideable"))
        {  
            sprite.collideable = Boolean.valueOf(text.toString().trim()).booleanValue();
        }
        // colrinc, theta and rinc work only for rotating sprites, and fcycles and lives only for a
        // Pad. On any other sprite the cast throws ClassCastException.
        if(localName.equals("colrinc"))
        {  
            ((RotatingSprite)sprite).colrinc = Double.valueOf(text.toString().trim()).doubleValue();
        }
        if(localName.equals("theta"))
        {  
            ((RotatingSprite)sprite).theta = Double.valueOf(text.toString().trim()).doubleValue();
        }
        if(localName.equals("rinc"))
        {  
            ((RotatingSprite)sprite).rinc = Double.valueOf(text.toString().trim()).doubleValue();
            if(sprite instanceof Pad) ((Pad)sprite).currentRinc = Double.valueOf(text.toString().trim()).doubleValue();
        }
        if(localName.equals("fcycles"))
        {  
            ((Pad)sprite).fcycles = Integer.valueOf(text.toString().trim()).intValue();
        }
        if(localName.equals("lives"))
        {  
            ((Pad)sprite).lives = Integer.valueOf(text.toString().trim()).intValue();
        }
        if(localName.equals("image"))
        {  
           // The path is used as written, without the trim applied to numbers.
           imageList.add(ImageTools.getBufferedImage(text.toString()));
        }
        if(localName.equals("Sprite"))
        {
            // With no image elements the sprite keeps the images it was built with.
            if(imageList.size() != 0)
            {
                BufferedImage[] newImageList = new BufferedImage[imageList.size()];
                Enumeration e = imageList.elements();
                // Frames keep the order of the image elements in the XML.
                int i = 0; while(e.hasMoreElements()) {newImageList[i] = (BufferedImage)e.nextElement(); i ++;}
                sprite.setImage(newImageList);
            }
            parser.setContentHandler(parent);
        }
    }
}
