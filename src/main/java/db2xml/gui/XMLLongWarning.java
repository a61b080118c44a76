/*
 * Shows a long message in a read-only text area inside a dialog whose ok button disposes it. The
 * constructor wraps the message with fragment, packs the dialog, centres it over the owner frame
 * and shows it, so a modal instance blocks its caller until ok is pressed.
 */
package db2xml.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class XMLLongWarning extends Dialog {

	private static final int WIDTH = 70;

	/**
	 * Text with a newline after its first character, or with no space from index 60 on, comes back
	 * unchanged. Otherwise the first break is at the first space at or after index 60, and each
	 * later one at the first space at least 60 past the previous break, while more than 70
	 * characters remain. Each new line begins with the space it broke at.
	 */
	private String fragment(String in) {

		// first of all check if a line break is already in the text
		if (in.indexOf('\n') > 0)
			return in;
		int len = in.length();
		int first = 0;
		// find first break point after 60 characters
		int last = in.indexOf(' ', 60);
		if (last < 0)
			return in;
		String out = in.substring(first, last) + "\n";

		// find next break points
		while ((len - last) > WIDTH) {
			first = last;
			last = in.indexOf(' ', last + WIDTH - 10);
			if (last < 0) {
				// last fragment
				return out + in.substring(first) + "\n";
			} else
				// intermediate fragment
				out += in.substring(first, last) + "\n";
		}

		// last fragment
		return out + in.substring(last) + "\n";

	}

	public Dimension getMinimumSize() {
		return new Dimension(500, 150);
	}

	public Dimension getPreferredSize() {
		return new Dimension(500, 150);
	}

	public XMLLongWarning(Frame frame, String message, boolean wait) {
		this(frame, message, wait, "Warning");
	}

	public XMLLongWarning(Frame frame, String message, boolean wait,
			String title) {
		super(frame, title, wait);
		this.setLayout(new BorderLayout());

		TextArea taLongText = new TextArea(5, 95);
		taLongText.setEditable(false);
		taLongText.setText(this.fragment(message));
		this.add("Center", taLongText);
		Button okButton = new Button("ok");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				XMLLongWarning.this.dispose();
			}
		});
		Panel p = new Panel();
		p.add(okButton);
		this.add("South", p);

		// center the dialogue
		this.pack();
		Point loc = frame.getLocation();
		Dimension size = frame.getSize();
		Dimension mySize = this.getSize();
		// With the fixed 500x150 size, an 800x600 owner at (100,100) places the dialog at
		// (250,325).
		loc.translate((size.width - mySize.width) / 2,
				(size.height - mySize.height) / 2);
		this.setLocation(loc);

		this.setVisible(true);
	}
}
