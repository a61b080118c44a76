/*
 * Shows a one-line message above an ok button that disposes the dialog; the constructor packs and
 * shows it at once, and with wait set it is modal and blocks until ok is pressed.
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

public class XMLWarning extends Dialog {

	public Dimension getMinimumSize() {
		return new Dimension(650, 150);
	}

	public Dimension getPreferredSize() {
		return new Dimension(650, 150);
	}

	public XMLWarning(Frame frame, String message, boolean wait) {
		super(frame, "Warning", wait);

		this.setLayout(new BorderLayout());
		// An AWT Label does not wrap, so the whole message stays on one line.
		this.add("North", new Label(message, Label.CENTER));
		Button okButton = new Button("ok");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				XMLWarning.this.dispose();
			}
		});
		Panel panel = new Panel();
		panel.add(okButton);
		this.add("South", panel);
		this.pack();
		this.setVisible(true);
	}
}
