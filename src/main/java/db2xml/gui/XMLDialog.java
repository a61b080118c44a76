/*
 * Asks a yes/no question in a fixed-size dialog; each button records its answer and closes the
 * dialog, and the caller reads the result with getAnswer.
 */
package db2xml.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** A Dialog asking a yes/no question. */
public class XMLDialog extends Dialog{
    
    /**
     * Stays false unless Yes is pressed.
     */
    private boolean answer;

    public boolean getAnswer(){
	return answer;
    }

    // constraints
    public Dimension getMinimumSize(){
	// pack uses these fixed sizes, so the dialog is always 600x150 however long the question is.
	return new Dimension(600, 150);
    }

    public Dimension getPreferredSize(){
	return new Dimension(600, 150);
    }

    public XMLDialog(Frame parent, String title, String quest, boolean modal){
	super(parent, title, modal);

	setLayout(new BorderLayout());
	add("North", new Label(quest,Label.CENTER));
	Button yes=new Button("Yes");
	yes.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    answer=true;
		    dispose();
		}
	    });
	Button no=new Button("No");
	no.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    answer=false;
		    dispose();
		}
	    });
	Panel p=new Panel();
	p.add(yes);
	p.add(no);
	add("South",p);
	pack();
	// When the dialog is modal, show blocks until a button disposes it, so getAnswer can be called
	// as soon as the constructor returns.
	show();
    }
}
