package db2xml.gui;

import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * a class to implement double buffer Panels.
 */
public class DoubleBufferPanel extends Panel
{
  /**
   * Use this image for double buffering
   */
  protected transient Image offscreen = null;
  
  /**
   * When the parent object is invalidated the double-buffer
   * needs to be recreated.
   */
  public void invalidate()
  {
    super.invalidate();
    // The size may have changed, so the buffer is dropped and paint makes a new one at the current
    // size.
    offscreen = null;
  }

  /**
   * override the parents update routine for double buffering
   */
  public void update(Graphics g)
  {
    // This skips the background clear of the default update, which would show as flicker before
    // the buffered image is drawn.
    paint(g);
  }
  
  /**
   * Set up an off screen buffer
   */
  public void paint(Graphics g)
  {
    //
    // create the off screen buffer
    if (offscreen == null) 
      {
	offscreen = createImage(getSize().width,getSize().height);
      }
    //
    // get the graphics for the off screen buffer
    Graphics gr = offscreen.getGraphics();
    // Copying the clip limits drawing into the buffer to the area being repainted.
    gr.setClip(g.getClip());
    gr.clearRect(0,0,getSize().width,getSize().height);
    // Children are drawn into the buffer first, then copied to the screen in one step.
    super.paint(gr);
    //
    // copy the off screen buffer to the screen
    g.drawImage(offscreen, 0, 0, null);
    //
    // release the graphics
    gr.dispose();
  }
  
 /**
  * create a new DoubleBufferPanel
  */
  public DoubleBufferPanel() 
  {
    this(new FlowLayout());
  }
  
  /**
   * create a new DoubleBufferPanel
   */
  public DoubleBufferPanel(LayoutManager m) 
  {
    super();
    setLayout(m);
  }
}
