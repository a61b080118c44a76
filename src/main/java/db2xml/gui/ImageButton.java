/*
 * Draws a button whose face is an image loaded from a class-path resource, centred and shifted by
 * one pixel while pressed. The image is transient, so readObject reloads it from the stored
 * resource name after deserialization.
 */
package db2xml.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;

/** Picture button Button with an Image instead of a text label.
 * 
 */
public class ImageButton extends ButtonBase {

    Dimension  groesse;
    String bildName;
    transient Image   bild;

    public String getBildName(){
	return bildName;
    }

    /**
     * The old image is cleared first so that paint never shows a stale picture if loading fails
     * and returns null.
     */
    public synchronized void setBildName(String r){
	bild=null;
	bildName=r;
	bild=ladeBild(bildName);
    }

    public void setBild(Image i){
	bild=i;
    }

   

    public boolean getGedrueckt(){
	return pressed;
    }

    public void setGedrueckt(boolean b){
	pressed=b;
	repaint();
    }

    public void paint(Graphics g){
	Dimension  d;	
	d=getSize();            

	// Hier wird der Hintergrund des Buttons gemalt.
	g.setColor(getBackground());
	// Fills inside a two-pixel margin, and the frame is drawn around it afterwards.
	g.fillRect(2, 2, d.width-4, d.height-4);
	zeichneRahmen(g, new Rectangle(0,0,(int)getSize().getWidth()-1, (int)getSize().getHeight()-1), pressed);
	Point offset;

	if(bild !=  null){
	    offset=new Point();                              

	    // Centres the image; for a 30x30 button and a 16x16 image the offset is 15-8=7, or 8 while
	    // pressed.
	    offset.x=(int)d.getWidth()/2-bild.getWidth(this)/2;
	    offset.y=(int)d.getHeight()/2-bild.getHeight(this)/2;

	    if(!pressed){                                     
		g.drawImage(bild,offset.x,offset.y,this);
	    }else{
		g.drawImage(bild,offset.x+1,offset.y+1,this);
	    }
	}
    }

    public Dimension getPreferredSize(){
	// Returns the size given to the constructor, 30x30 by default; getMinimumSize returns the same
	// value.
	return groesse;
    }



    public Dimension getMinimumSize(){
	return getPreferredSize();
    }

    public Image ladeBild(String name){
	Image      tmpImage;
	MediaTracker   tmpMt;
  
	try{	
	    // The name is resolved relative to this class. Any failure, such as a missing resource or
	    // content that is not an ImageProducer, ends in the catch and yields null.
	    URL u = getClass().getResource(name);
	    tmpImage = Toolkit.getDefaultToolkit().createImage((ImageProducer)u.getContent());
	    tmpMt=new MediaTracker(this);                         
	    tmpMt.addImage(tmpImage,0);
	    // Waiting for the image to load means its width and height are known when paint centres
	    // it.
	    tmpMt.waitForAll();                                    
	    return tmpImage;
	}catch(Exception e){
	    return null;
	}
    }

    //*************************************************************
    // Wandelt die Bild Resource-Bezeichnung in ein Bild um, da dies nicht serialisierbar ist.
    // (Parameter  : Stream )
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
	s.defaultReadObject();
	bild=ladeBild(bildName);
    }		 
    //*************************************************************



    public  ImageButton(){

	// An empty resource name usually fails to load, which leaves the button with a plain
	// background.
	this("");
    }

    public  ImageButton(String image){

	this(image, new Dimension(30,30));
    }

    public  ImageButton(String image, Dimension dim){
	super("");
	groesse=dim;                      
	setBackground(Color.lightGray);
	setBildName(image);                                
    }

    
   public  ImageButton(String image, Dimension dim, String label, ActionListener dialog){
	super("");
	groesse=dim;                      
	setBackground(Color.lightGray);
	setBildName(image);
	// Unlike the three-argument constructor, this one stores the label as the component name, not
	// as the action command.
	setName(label);
	addActionListener(dialog);
    } 


   public  ImageButton(String image, String label, Dimension dim){
	this(image, dim);
	setActionCommand(label);
    }
   
}
