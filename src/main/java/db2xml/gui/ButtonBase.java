package db2xml.gui;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Base of the drawn buttons. A mouse press shows the button pressed; a release over it sends an
 * ActionEvent with its action command to its listeners.
 */
public class ButtonBase extends Canvas {

    protected boolean pressed = false;
    private String label;
    private String actionCommand;
    private transient ActionListener actionListener;

    public ButtonBase(String label){
	this.label = label;
	// Without this, processMouseEvent is not called while no MouseListener is registered, and the
	// button would never react.
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void addActionListener(ActionListener l){
	// The field stays null until the first listener is added. Each further add chains that
	// listener into the multicaster.
	actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public void setActionCommand(String command){
	actionCommand = command;
    }

    /**
     * The action command, or the label while none is set.
     */
    public String getActionCommand(){
	return (actionCommand == null) ? label : actionCommand;
    }

    /**
     * Draws a 3-D frame two pixels wide: raised, or sunken when pressed.
     */
    public void zeichneRahmen(Graphics g, Rectangle r, boolean pressed){
	g.setColor(getBackground());
	g.draw3DRect(r.x, r.y, r.width, r.height, !pressed);
	g.draw3DRect(r.x+1, r.y+1, r.width-2, r.height-2, !pressed);
    }

    protected void processMouseEvent(MouseEvent e){
	switch(e.getID()){
	case MouseEvent.MOUSE_PRESSED:
	    pressed = true;
	    repaint();
	    break;
	case MouseEvent.MOUSE_RELEASED:
	    // This is read before pressed is cleared. The action fires only when the press began on
	    // this button and the release is inside its bounds.
	    boolean over = pressed && contains(e.getPoint());
	    pressed = false;
	    repaint();
	    if(over && actionListener != null)
		actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
							       getActionCommand()));
	    break;
	}
	// Passes the event on, so that registered MouseListeners still receive it.
	super.processMouseEvent(e);
    }
}
