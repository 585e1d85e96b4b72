/*
 * Panel holding one Texte inside a borderless scroll pane and passing copy, cut, paste, icon
 * insertion and text import and export to it. The text pane exists only after nouveauTexte and is
 * cleared by reset, so those calls need nouveauTexte first. Every typed key is reported to the
 * Interface as a modification.
 */
package evreMex;

import valleTor.Interface;

import cyveTro.Texte;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;


public class Carnet extends JPanel implements KeyListener {
	private Interface diplomate = null;
	private JScrollPane conteneur = null;
	private Texte texte = null;
	
	public Carnet (Interface i) {
		super();
		
		setLayout(new BorderLayout());
		diplomate = i;
	}
	
	public JTextPane getTexte() {
		return texte;
	}

	/**
	 * Discards any previous pane and scroll pane first, so only one is ever shown.
	 */
	public void nouveauTexte() {
		if (conteneur != null) {
			if (texte != null) {
				conteneur.remove(texte);
			}
			remove(conteneur);
		}
		
		texte = new Texte();
		texte.addKeyListener(this);
		conteneur = new JScrollPane(texte);
		conteneur.setBorder(null);
		add(conteneur);
	}
	
	public void enregistrer(String chemin) {
	}
	
	public void charger(String chemin) {
	}
	
	public void reset() {
		if (conteneur != null) {
			remove(conteneur);
		}
		texte = null;
	}
	
	public void copierImage(ImageIcon im) {
		texte.insertIcon(im);
	}
	
	public void copier() {
		texte.copy();
	}
	
	public void couper() {
		texte.cut();
	}
	
	public void coller() {
		texte.paste();
	}
	
	public void importeTexte(String t) {
		// matches needs the whole string, so only exactly "vide" empties the pane; "vide " is set
		// as given.
		if (!t.matches("vide")) {
			texte.setText(t);
		}
		else {
			texte.setText("");
		}
	}
	
	public String exporteTexte() {
		return texte.getText();
	}

	public void keyTyped(KeyEvent arg0) {
						diplomate.modifEffectuee(true);
		
	}

	public void keyPressed(KeyEvent arg0) {
		
	}

	public void keyReleased(KeyEvent arg0) {
		
	}
	
}
