/*
 * Text pane that differs from JTextPane only by a five-pixel white line border.
 */
package cyveTro;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;


public class Texte extends JTextPane {
	
	private String chemin;
	
	public Texte () {
		super();

		setBorder(BorderFactory.createLineBorder(Color.white, 5));
	}

}
