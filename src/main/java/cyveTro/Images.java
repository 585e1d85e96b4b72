/*
 * Shows an image that the mouse wheel zooms and that a measuring rule (Reglet) can be dragged
 * across. Pressing a button starts the rule at the pointer, dragging moves its end, and releasing
 * hides it. In edit mode the right button draws the rule in write mode, and on release a nonzero
 * length is sent to the Interface as a new scale. Each paint scales the graphics by zoom, so
 * pointer positions are divided by zoom to reach image pixels.
 */
package cyveTro;

import valleTor.Interface;

import velteVo.Reglet;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;


public class Images extends JComponent implements MouseListener, MouseMotionListener, MouseWheelListener { 
	
	protected String chemin = null;
	protected ImageIcon image = null;
	/**
	 * Drawing scale factor; the wheel keeps it between 0.02 and 5, and pointer positions are
	 * divided by it.
	 */
	protected double zoom = 1.0;
	/**
	 * Passed with unité to Reglet.draw on each paint; set by the constructor or setEchelle.
	 */
	protected double echelle = 1.0;
	protected Reglet reglet = null;
	/**
	 * When false, presses, drags, releases and the wheel leave the rule untouched.
	 */
	protected boolean regletDispo = true;
	protected boolean zoomActif = true;
	protected Interface diplomate= null;
	protected String unité = "m";
	protected Cursor curseurDefaut = Cursor.getDefaultCursor();
	/**
	 * True only from a press that starts the rule until the next release; paint draws the rule
	 * only then.
	 */
	protected boolean regletActif = false;
	/**
	 * Lets the right button draw the rule in write mode; also given to the Reglet when it is
	 * built.
	 */
	protected boolean modeEdition = false;
	// Where the image is drawn in the pane, in image pixels; Carte centres a smaller image.
	protected int decalLarg = 0;
	protected int decalHaut = 0;
	
	public Images (String path, double ech, String unit, boolean regletDisp, boolean zoomDisp, boolean modeEd, Interface i) {
		
		image = new ImageIcon(path);
		chemin = path;
		echelle = ech;
		unité=unit;
		regletDispo = regletDisp;
		zoomActif = zoomDisp;
		modeEdition = modeEd;
		diplomate = i;
		reglet = new Reglet(modeEdition);
		
		// The component listens to its own pointer events, which drive the rule and the zoom.
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}
	
	/**
	 * Swaps the picture but keeps zoom, scale and rule as they are.
	 */
	public void charger (String path) {
		
		image = new ImageIcon(path);	
		chemin = path;
		repaint();
	}
	
	public String getChemin() {
		
		return chemin;
	}
	
	public void setUnité(String u) {
		
		unité = u;
	}
	
	public void setEchelle(double e) {
		
		echelle = e;
	}
	
	public void paint (Graphics g) {
		
		super.paint(g);
		Graphics2D g2 = (Graphics2D) g.create();
		
		// Scaling before any drawing lets the image and rule be drawn in image pixels.
		g2.scale(zoom, zoom);
		
		// Zoomed size: an 800 by 600 image at zoom 1.5 gives 1200 by 900.
		int largImage = (int)(image.getIconWidth() * zoom);
		int hautImage = (int)(image.getIconHeight() * zoom);
		
		Dimension dimension = null;

		// Each axis takes the larger of the zoomed image and the parent: in a 1000 by 700 parent,
		// 1200 by 900 stays 1200 by 900, while zoom 0.5 (400 by 300) gives 1000 by 700.
		if (largImage > getParent().getWidth() && hautImage > getParent().getHeight()) {
			dimension = new Dimension(largImage,hautImage);
		}
		else if (largImage > getParent().getWidth()) {
			dimension = new Dimension(largImage, getParent().getHeight());
		}
		else if (hautImage > getParent().getHeight()) {
			dimension = new Dimension(getParent().getWidth(), hautImage);
		}
		else {
			dimension = new Dimension(getParent().getSize());
		}
		
		setPreferredSize(dimension);
		setSize(dimension);
		
		
		int decalHaut = 0, decalLarg = 0;
		
		
		g2.drawImage(image.getImage(), decalLarg,decalHaut,this);
		
		if (regletDispo && regletActif){
			reglet.draw(g2, zoom, echelle, unité, decalLarg, decalHaut);
		}
		
		// Releases the copy made above so its scale does not affect later painting.
		g2.dispose();
	}

	/**
	 * Position in the image of a pointer event: the pane position divided by zoom, less the
	 * offset where the image is drawn.
	 */
	protected int xImage(MouseEvent e) {
		return (int)(e.getX()/zoom) - decalLarg;
	}

	protected int yImage(MouseEvent e) {
		return (int)(e.getY()/zoom) - decalHaut;
	}

	public ImageIcon getImage() {
		
		return image;
	}
	
	
	public void mouseClicked(MouseEvent arg0) {
		
	}

	/**
	 * Left and right buttons both start the rule at one point, so its length is zero until a drag;
	 * other buttons do nothing.
	 */
	public void mousePressed(MouseEvent arg0) {
		
		if (arg0.getButton() == MouseEvent.BUTTON3) {
			// The right button acts only in edit mode and puts the rule in write mode; the left
			// button uses read mode.
			if (regletDispo && modeEdition) {
				regletActif = true;
				reglet.setModeEcriture(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				reglet.setDepart(xImage(arg0), yImage(arg0));
				reglet.setArrivée(xImage(arg0), yImage(arg0));
				if (diplomate != null) {
					diplomate.rapportTrace("reglet", "depart");
				}
			}
		}
		else if (arg0.getButton() == MouseEvent.BUTTON1) {
			if (regletDispo) {
				regletActif = true;
				reglet.setModeEcriture(false);
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				reglet.setDepart(xImage(arg0), yImage(arg0));
				reglet.setArrivée(xImage(arg0), yImage(arg0));
				if (diplomate != null) {
					diplomate.rapportTrace("reglet", "depart");
				}
			}
		}
	}

	/**
	 * A release of any button ends the rule, which the repaint then leaves undrawn.
	 */
	public void mouseReleased(MouseEvent arg0) {
		
		if (regletDispo) {
			// Only a right-button release in edit mode with a nonzero length reports a scale.
			if (modeEdition && arg0.getButton() == MouseEvent.BUTTON3) {
				if (diplomate != null && reglet.getLongueur() > 0){
					diplomate.ajouteEchelle(reglet.getLongueur(), "image");
				}
			}
			regletActif = false;
			setCursor(curseurDefaut);
			if (diplomate != null) {
				diplomate.rapportTrace("reglet", "fin");
			}
			repaint();
		}
	}

	public void mouseEntered(MouseEvent arg0) {
		
	}

	public void mouseExited(MouseEvent arg0) {
		
	}

	/**
	 * Moves the rule's end even when no press started it; it is only drawn while regletActif is
	 * true.
	 */
	public void mouseDragged(MouseEvent arg0) {
		if (regletDispo) {
			reglet.setArrivée(xImage(arg0), yImage(arg0));
			repaint();
		}
	}

	public void mouseMoved(MouseEvent arg0) {
		
	}

	public void mouseWheelMoved(MouseWheelEvent arg0) {
		
		if (zoomActif) {
			// Each notch moves zoom by 0.05, and a positive rotation zooms out: zoom 1.0 with
			// rotation 2 gives 0.9.
			double facteurTemp = zoom - (arg0.getWheelRotation()*0.05);
			if (facteurTemp > 0.02 && facteurTemp < 5) {
				zoom = facteurTemp;
			}
			else {
				// Outside the open range, zoom is pinned to the bound in the wheel's direction:
				// zoom 0.05 with rotation 1 gives 0.0, so 0.02.
				if (arg0.getWheelRotation() > 0) {
					zoom = 0.02;
				}
				else {
					zoom = 5;
				}
			}
		}
		
		if (regletDispo) {
			// Zoom changes the pane-to-image mapping, so the rule's end is recomputed at the
			// pointer.
			reglet.setArrivée(xImage(arg0),yImage(arg0));
		}
		
		repaint();
	}
	
	public void setRegletDispo(boolean b) {
		regletDispo = b;
	}
	
	public String getUnité() {
		return unité;
	}
}
