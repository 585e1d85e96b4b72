/*
 * Holds one stop at fixed image coordinates with its links grouped by type, and draws it as a
 * ringed crosshair labelled with its id. Each group in listeLiens is a list whose first element is
 * the type and whose other elements are links. ajouteLien and suppLien keep that shape, and
 * exporteListeLiens returns the same list that Carte reads to build its popup menu.
 */
package cyveTro;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

public class Arret 
{	
	private int id;
	private int x, y;
	private int diametre = 50;
	private ArrayList listeLiens = null;
	
	public Arret (int ident, int X, int Y)
	{
		super();
		id = ident;
		x = X;
		y = Y;	
		listeLiens = new ArrayList();
	}

	public ArrayList exporteListeLiens ()
	{
		return listeLiens;
	}
	
	/**
	 * Adds to the first group whose type contains the given string, so a shorter type matches a
	 * longer one; otherwise it starts a group [type, lien]. A repeated link is stored twice.
	 */
	public void ajouteLien (String lien, String type)
	{
		Iterator i = listeLiens.iterator();
		boolean trouvé = false;
				
		while (i.hasNext() && !trouvé)
		{
			ArrayList listeCourante = (ArrayList)i.next();
			String typ = listeCourante.get(0).toString();
			if (typ.contains(type))
			{
				listeCourante.add(lien);
				trouvé = true;
			}
		}
		if (!trouvé)
		{
			ArrayList nouvelListe = new ArrayList ();
			nouvelListe.add(type);
			nouvelListe.add(lien);
			listeLiens.add(nouvelListe);
		}
	}
	
	public void suppLien (String lien, String type)
	{
		Iterator i = listeLiens.iterator();
		boolean trouvé = false;
				
		while (i.hasNext() && !trouvé)
		{
			ArrayList listeCourante = (ArrayList)i.next();
			String typ = listeCourante.get(0).toString();
			if (typ.contains(type))
			{
				listeCourante.remove(lien);
				// A group left holding only its type header is dropped, so Carte never builds an
				// empty submenu for it.
				if (listeCourante.size()==1) 
				{							
					listeLiens.remove(listeCourante);
				}
				trouvé = true;
			}
		}
	}
	
	public void importeListeLiens (ArrayList l)
	{
		if (l!=null) listeLiens.addAll(l);
	}
	
	public void draw (Graphics2D g2, double zoom, int decalHor, int decalVer)
	{
		// On the graphics that Carte.paint scales by zoom, dividing by zoom keeps the marker's
		// size steady on screen: zoom 2 gives diamAff 25, drawn as 50 pixels.
		int diamAff = (int)(diametre/zoom);
		int xAffichage = x+decalHor;
		int yAffichage = y+decalVer;

		g2.setColor (Color.white);
		g2.fillRect (xAffichage, yAffichage, (diamAff+5)/3, (diamAff+5)/3);
		
		g2.setStroke(new BasicStroke((float)(5/zoom)));
		g2.drawOval(xAffichage-(diamAff/2), yAffichage-(diamAff/2), diamAff, diamAff);
		g2.setColor (Color.black);
		g2.setStroke(new BasicStroke((float)(1/zoom)));
		g2.drawOval(xAffichage-(diamAff/2), yAffichage-(diamAff/2), diamAff, diamAff);
		g2.drawLine(xAffichage, yAffichage-(diamAff/2), xAffichage, yAffichage+(diamAff/2));
		g2.drawLine(xAffichage-(diamAff/2), yAffichage, xAffichage+(diamAff/2), yAffichage);
		g2.setFont(new Font ("Courrier", Font.PLAIN, (int)(15/zoom)));
		g2.drawString(Integer.toString(id), (int)(xAffichage+2/zoom), (int)(yAffichage+16/zoom));
	}

	public int getId() {
		return id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getDiametre() {
		return diametre;
	}
}
