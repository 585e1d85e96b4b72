/*
 * Displays a map image whose stops can be added, linked, deleted and opened, and turns the pointer
 * position into latitude and longitude. In edit mode the first two left clicks calibrate through
 * ajouteCoord. Later left clicks add a stop, attach a link to a clicked stop or delete one, and
 * right clicks open a menu of a stop's links. The mouse handlers keep the pointer's image position
 * in xCourant and yCourant, and paint draws the centred image, the stops, the ruler and the
 * coordinate box from that state, with changes reported through the inherited diplomate.
 */
package cyveTro;

import valleTor.Interface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class Carte extends Images
{
	/**
	 * Seconds of arc per pixel. With the defaults of 1 and origins of 0, the readout shows the
	 * pixel position itself, so y 3725 reads as 1°2'5".
	 */
	private double echelleLat = 1;
	private double echelleLong = 1;
	
	private int latitude1 = -1;
	private int latitude2 = -1;
	private int latitudeOrigine = 0;
	
	/**
	 * Stops in creation order; a new stop takes the last stop's id plus one.
	 */
	private ArrayList listeArrets = null;
	
	private int longitude1 = -1;
	private int longitude2 = -1;
	private int longitudeOrigine = 0;
	
	private boolean pointeurIN = false;

	/**
	 * -1 in both coordinates marks a calibration point not yet taken; mouseClicked and paint test
	 * these pairs to stay in calibration mode.
	 */
	private int x1 = -1;
	private int x2 = -1;
	private int xCourant;
	
	private int y1 = -1;
	private int y2 = -1;
	private int yCourant;
	
	/**
	 * The stored origins and scales restore an earlier calibration, but the calibration points
	 * start unset, so in edit mode the next two left clicks still go to ajouteCoord.
	 */
	public Carte (String path, double ech, String unit, boolean regletDisp, boolean zoomDisp, boolean modeEd, Interface interf, ArrayList list, int latO, int longO, double echLat, double echLong)
	{
		super (path, ech, unit, regletDisp, zoomDisp, modeEd, interf);
		listeArrets = new ArrayList();
		latitudeOrigine = latO; longitudeOrigine = longO;
		echelleLat = echLat; echelleLong = echLong;
		if (list!=null) listeArrets.addAll(list);
		if (modeEdition)
		{
			curseurDefaut = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
		}
	}
	
	public void ajoutArret (int x, int y)
	{
		if (modeEdition)
		{
			Arret rech = recherche (x, y);
			if (rech==null)
			{
				// Stops 1, 2 and 3 with stop 3 deleted give the next stop id 3 again; with stop 2
				// deleted instead, the next id is 4.
				int id = listeArrets.isEmpty() ? 1 : ((Arret)listeArrets.get(listeArrets.size()-1)).getId()+1;
				Arret arretCourant = new Arret (id, x, y);
				diplomate.ajouteArretCarte (id, x, y);
				listeArrets.add(arretCourant);	
			}
			else
			{			
				// A non-empty answer holds the link at index 0 and its type at index 1; an empty
				// answer means there is nothing to attach.
				ArrayList retour = diplomate.ajouteDonneeCarte(rech.getId());
	
				if (!retour.isEmpty())
				{
					rech.ajouteLien((String)retour.get(0), (String)retour.get(1));
				}
			}
		}
	}

	/**
	 * Asks for the latitude or longitude of a clicked point, in seconds of arc; a cancelled (null)
	 * or empty answer gives null.
	 */
	private Integer demandeAngle (String nom, String titre)
	{
		String question = "Quel est la " + nom + " de ce point ? (sous la forme xx°xx'xx\") ";
		String saisie = JOptionPane.showInputDialog (this, question, titre, JOptionPane.QUESTION_MESSAGE);
		while (saisie!=null && !saisie.matches(""))
		{
			// Requires degree, minute and second marks in that order; numbers that fail to parse
			// ask again.
			if (saisie.contains("°") && saisie.contains("'") && saisie.contains("\"") && saisie.indexOf("°")<saisie.indexOf("'") && saisie.indexOf("'")<saisie.indexOf("\""))
			{
				String degres = saisie.substring(0, saisie.indexOf("°"));
				String minutes = saisie.substring(saisie.indexOf("°")+1, saisie.indexOf("'"));
				String secondes = saisie.substring(saisie.indexOf("'")+1, saisie.indexOf("\""));
				
				try {
					// For 12°30'15" this gives 12*3600 + 30*60 + 15 = 45015. Only the degree part
					// keeps a sign, so -1°30'0" gives -1800.
					return Integer.parseInt(degres)*3600 + Integer.parseInt(minutes)*60 + Integer.parseInt(secondes);
				} catch (NumberFormatException e) {}
			}
			saisie = JOptionPane.showInputDialog (this, "Erreur ! Respectez la syntaxe !\n" + question, titre, JOptionPane.QUESTION_MESSAGE);
		}
		return null;
	}

	// Calibrates the map from two clicked points whose coordinates (in seconds of arc) are entered by the user
	private void ajouteCoord (int x, int y) 
	{
		// Without a latitude the longitude is not asked, and the point is not recorded.
		Integer latitudeTemp = demandeAngle ("latitude", "Parametrage (1/2)");
		Integer longitudeTemp = (latitudeTemp == null) ? null : demandeAngle ("longitude", "Parametrage (2/2)");
		
		if (latitudeTemp != null && longitudeTemp != null)
		{
			// The first complete answer fills point 1, and the second fills point 2 and computes
			// the scales; once both are set, nothing here changes them.
			if (x1 == -1 && y1 == -1)
			{
				x1 = x;
				y1 = y;
				latitude1 = latitudeTemp;
				longitude1 = longitudeTemp;
			}
			else
			{
				if (x2 == -1 && y2 == -1)
				{
					x2 = x;
					y2 = y;
					latitude2 = latitudeTemp;
					longitude2 = longitudeTemp;
											
					// Seconds of arc per pixel: latitude along y, longitude along x, as paint reads
					// them; equal x or y on both points gives an infinite scale.
					echelleLat = (double)(latitude2-latitude1)/(y2-y1);
					// Example: point 1 at (100, 200) with latitude 180000 and longitude 7200, and
					// point 2 at (300, 600) with 180400 and 7600, give echelleLat 400/400 = 1.0
					// and echelleLong 400/200 = 2.0.
					echelleLong = (double)(longitude2-longitude1)/(x2-x1);
					// Origins extrapolate point 1 back to pixel 0, rounded to the nearest second.
					longitudeOrigine = (int)Math.round(longitude1 - (x1*echelleLong));
					// With those numbers, longitudeOrigine is 7200 - 100*2 = 7000 and
					// latitudeOrigine is 180000 - 200*1 = 179800.
					latitudeOrigine = (int)Math.round(latitude1 - (y1*echelleLat));
					
					diplomate.ajouteCoordonnees(latitudeOrigine, longitudeOrigine, echelleLat, echelleLong);
				}
			}
		}
	}
	
	public void mouseClicked (MouseEvent evenement) 
	{
		if (evenement.getButton()==MouseEvent.BUTTON1)
		{
			// In edit mode, left clicks go to calibration while either point is unset. Outside
			// edit mode they reach the stop handlers, which only change stops in edit mode.
			if (modeEdition && ((x1 == -1 && y1 == -1) || (x2 == -1 && y2 == -1)))
			{
				ajouteCoord (xImage(evenement), yImage(evenement));
			}
			else
			{
				if (diplomate!=null) diplomate.rapportTrace("carte", "clic");
			
				if (diplomate.isModeSuppArret())
				{
					// Mouse positions are divided by zoom, less the centring offset, to get image
					// coordinates, as stops are stored unzoomed.
					suppArret (xImage(evenement), yImage(evenement));
				}
				else
				{
					ajoutArret (xImage(evenement), yImage(evenement));
				}
			}
			repaint();
		}
		else if (evenement.getButton()==MouseEvent.BUTTON3)
		{
			// The right button opens the link menu in both modes; the menu actions decide what a
			// choice does.
			ouvertureArret (xImage(evenement), yImage(evenement));
			repaint();
		}
	}
	
	public void mouseDragged (MouseEvent evenement)
	{
		super.mouseDragged(evenement);
		xCourant = xImage(evenement); yCourant = yImage(evenement);
	}
	
	public void mouseEntered (MouseEvent evenement){pointeurIN=true;};
	
	public void mouseExited (MouseEvent evenement){pointeurIN=false;repaint();}
	
	public void mouseMoved (MouseEvent evenement)
	{
		// Every move repaints, not only when the cursor changes, because the coordinate box drawn
		// in paint follows xCourant and yCourant.
		xCourant = xImage(evenement); yCourant = yImage(evenement);
		Arret rech = recherche (xCourant, yCourant);
		if (rech!=null)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			repaint();
		}
		else
		{
			setCursor(curseurDefaut);
			repaint();
		}
	}
	
	public void mouseReleased (MouseEvent evenement)
	{
		if (regletDispo)
		{
			// Releasing the right button in edit mode sends the ruler length in pixels to
			// ajouteEchelle under "carte"; a zero-length ruler sends nothing.
			if (modeEdition && evenement.getButton() == MouseEvent.BUTTON3 && reglet.getLongueur()>0)
			{
				diplomate.ajouteEchelle (reglet.getLongueur(), "carte");
			}
			regletActif = false;
			setCursor(curseurDefaut);
			if (diplomate!=null) diplomate.rapportTrace("reglet", "fin");
			repaint();
		}	
		xCourant = xImage(evenement); yCourant = yImage(evenement);
	}
	
	public void mouseWheelMoved (MouseWheelEvent evenement)
	{
		super.mouseWheelMoved(evenement);
		xCourant = xImage(evenement); yCourant = yImage(evenement);
	}
		
	/**
	 * Builds a popup for the stop under the point: one submenu per link group, titled by its type,
	 * with one item per link. A point off every stop shows nothing.
	 */
	private void ouvertureArret(int x, int y)
	{
		 Arret arret = recherche (x, y);
		 if (arret!=null)
		 {
			 final JPopupMenu menu = new JPopupMenu ("Données disponibles :");
			 ArrayList liste = arret.exporteListeLiens();
			 Iterator i = liste.iterator();

			 while (i.hasNext())
			 {
				 ArrayList listeDonneesPourUnType = (ArrayList)i.next();
				 Iterator it = listeDonneesPourUnType.iterator();
				 
				 String type = (String)it.next();
				 JMenu item = new JMenu (type);
				 
				 while (it.hasNext())
				 {
					 final String fich = (String)it.next();
					 JMenuItem fichItem = new JMenuItem (fich);
					 fichItem.addActionListener (new ActionListener()
			          {
			             public void actionPerformed (ActionEvent arg0)
			             {
			            	 if (diplomate!=null)
			            	 {
			            		 // Outside edit mode, a choice shows the link and records it in
			            		 // the history. In edit mode it removes the link only while link
			            		 // deletion is on; otherwise it just closes the menu.
			            		 if (!modeEdition)
			            		 {
			            			 diplomate.afficheVisu (fich, "arret");
			            			 diplomate.ajoutArretHisto(arret.getId(), fich);
			            		 }
			            		 else if (diplomate.isModeSuppLien())
			            		 {
			            			 arret.suppLien(fich, type);
			            			 diplomate.suppLienEffectue(arret.getId(), fich);			            			 
			            		 }
			            	 }
			                 menu.setVisible(false);
			             } 
			         } );
					 item.add(fichItem);
				 }
				 menu.add(item);
			 }
			 // Image coordinates go back to component pixels by adding the offset and multiplying
			 // by zoom: x 100 with decalLarg 20 at zoom 2 puts the menu at 240.
			 menu.show (this, (int)((x+decalLarg)*zoom), (int)((y+decalHaut)*zoom));
		 }
	}
	
	public void paint (Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g.create();
		g2.scale(zoom, zoom);
		
		int largImage = (int)(image.getIconWidth()*zoom);
		int hautImage = (int)(image.getIconHeight()*zoom);
	
		Dimension dimension = null;
				
		// On each axis the component is at least the parent's size and grows to the zoomed image
		// where that is larger: an 800x600 image at zoom 1.5 in a 1000x1000 parent gives
		// 1200x1000.
		if (largImage>getParent().getWidth() && hautImage>getParent().getHeight())
		{
			dimension = new Dimension(largImage, hautImage);
		}
		else if (largImage>getParent().getWidth())
		{
			dimension = new Dimension(largImage, getParent().getHeight());
		}
		else if (hautImage>getParent().getHeight())
		{
			dimension = new Dimension(getParent().getWidth(), hautImage);
		}
		else
		{
			dimension = new Dimension(getParent().getSize());
		}
		setPreferredSize(dimension);
		setSize(dimension);
		// Offsets center the image and are divided by zoom because they are used in scaled
		// coordinates; the mouse handlers take them off to get image positions.
		decalHaut = (int) ((getHeight() - hautImage) / (2*zoom));
		decalLarg = (int) ((getWidth()  - largImage) / (2*zoom));
		// With that size, decalHaut is (1000 - 900) / 3 = 33 and decalLarg is 0, so the image is
		// centred only vertically.
		g2.drawImage(image.getImage(), decalLarg, decalHaut, this);
		
		if (!listeArrets.isEmpty() && diplomate.isAffichageArretsActif())
		{
			for (int i=0;i<listeArrets.size();i++)
			{
				Arret temp = (Arret)listeArrets.get(i);
				temp.draw (g2, zoom, decalLarg, decalHaut);
			}
		}
		if (regletDispo && regletActif) reglet.draw (g2, zoom, echelle, unité, decalLarg, decalHaut);
		if (!regletActif && diplomate.isAffichageCoordActif() && pointeurIN)
		{
			// The box sits 10 screen pixels right of and below the pointer; sizes and offsets
			// divided by zoom stay constant on screen under the scaled graphics.
			int xAff = (int)(xCourant+decalLarg+10/zoom);
			int yAff = (int)(yCourant+decalHaut+10/zoom);
			g2.setColor (Color.white);			
			g2.fillRect (xAff, yAff, (int)(110/zoom), (int)(25/zoom));
			g2.setColor (Color.black);
			g2.drawRect (xAff, yAff, (int)(110/zoom), (int)(25/zoom));
			if (modeEdition && ((x1 == -1 && y1 == -1) || (x2 == -1 && y2 == -1)))
			{
				g2.setFont(new Font ("Courrier", Font.PLAIN, (int)(15/zoom)));
				String texte = "";
				if (x1 == -1 && y1 == -1) texte = "Premier point";
				else if (x2 == -1 && y2 == -1) texte = "Deuxieme point";
				g2.drawString (texte, (int)(xAff+3/zoom), (int)(yAff+18/zoom));
			}
			else
			{
				int longitude = (int)Math.round(longitudeOrigine + (xCourant*echelleLong));
				int latitude = (int)Math.round(latitudeOrigine + (yCourant*echelleLat));
				
				// Integer division splits seconds of arc into degrees, minutes and seconds: 45015
				// gives 12, 30 and 15.
				int degres = latitude/3600;
				int minutes = (latitude-(degres*3600))/60;
				int secondes = (latitude-(degres*3600)-(minutes*60));
				
				g2.setFont(new Font ("Courrier", Font.PLAIN, (int)(10/zoom)));
				g2.drawString ((new StringBuffer("Latitude : ").append(Integer.toString(degres)).append("°").append(Integer.toString(minutes)).append("'").append(Integer.toString(secondes)).append("\"")).toString(), (int)(xAff+3/zoom), (int)(yAff+23/zoom));
				
				degres = longitude/3600;
				minutes = (longitude-(degres*3600))/60;
				secondes = (longitude-(degres*3600)-(minutes*60));
				// Longitude sits at offset 11 and latitude at 23, so longitude is the upper line
				// even though it is drawn second.
				g2.drawString ((new StringBuffer("Longitude : ").append(Integer.toString(degres)).append("°").append(Integer.toString(minutes)).append("'").append(Integer.toString(secondes)).append("\"")).toString(), (int)(xAff+3/zoom), (int)(yAff+11/zoom));
			}
		}
		g2.dispose();
	}

	/**
	 * Hit test against a square of half-width diametre/(2*zoom) around each stop centre, matching
	 * the drawn circle: 25 at zoom 1 and 12.5 at zoom 2. The first stop in list order wins, so
	 * where stops overlap, the earlier one, drawn underneath, is picked.
	 */
	private Arret recherche (int x, int y)
	{
		Arret cible = null;		
		boolean trouve = false;
		
		for (int i=0; i<listeArrets.size() && !trouve; i++)
		{
			Arret temp = (Arret)listeArrets.get(i);
			if ((x >= (temp.getX() - (temp.getDiametre()/(2*zoom))) && x <= (temp.getX() + (temp.getDiametre()/(2*zoom))))
					&& (y >= (temp.getY() - (temp.getDiametre()/(2*zoom))) && y <= (temp.getY() + (temp.getDiametre()/(2*zoom)))))
			{
				cible = temp;
				trouve = true;
			}
		}
		return cible;
	}
	
	private void suppArret (int x, int y)
	{
		if (modeEdition)
		{
			Arret rech = recherche (x, y);
			if (rech!=null)
			{
				listeArrets.remove(rech);
				diplomate.suppArretEffectue (rech.getId());
			}
		}
	}
}
