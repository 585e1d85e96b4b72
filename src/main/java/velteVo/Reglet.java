/*
 * Measures the straight distance between a start point and an end point given in image
 * coordinates, and draws the segment with a length label at its end. Both endpoints start at -1,
 * so the length is 0 until setDepart or setArrivée moves one of them.
 */
package velteVo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.text.DecimalFormat;

public class Reglet 
{
	private int x1 = -1;
	private int y1 = -1;
	private int x2 = -1;
	private int y2 = -1;
	
	private double longueur = 0;
	
	private boolean modeEdition = false;
	private boolean modeEcriture = false;
	
	public Reglet (boolean edition)
	{
		super();
		modeEdition = edition;
	}
	
	public void setDepart (int x, int y)
	{
		x1 = x;
		y1 = y;
	}

	public void setArrivée (int x, int y)
	{
		x2 = x;
		y2 = y;
	}

	public double getLongueur ()
	{
		// Euclidean distance: (0, 0) to (3, 4) gives 5.
		longueur = Math.sqrt ( Math.pow(Math.abs(x1-x2), 2) + Math.pow(Math.abs(y1-y2), 2) );
		return longueur;
	}
	
	public void setModeEcriture (boolean ecriture)
	{
		modeEcriture = ecriture;
	}
	
	public void draw (Graphics2D g, double zoom, double echelle, String unite, int decalHor, int decalVer)
	{
		longueur = Math.sqrt ( Math.pow(Math.abs(x1-x2), 2) + Math.pow(Math.abs(y1-y2), 2) );
		int x1Affichage = x1+decalHor;
		int y1Affichage = y1+decalVer;
		int x2Affichage = x2+decalHor;
		int y2Affichage = y2+decalVer;
		
		g.setColor (Color.white);
		g.setStroke (new BasicStroke((float)(4/zoom)));
		// Both endpoints are shifted by the image offset, so the line runs where the image is drawn.
		g.drawLine (x1Affichage, y1Affichage, x2Affichage, y2Affichage);
		g.setColor (Color.black);
		g.setStroke (new BasicStroke((float)(2/zoom)));
		g.drawLine (x1Affichage, y1Affichage, x2Affichage, y2Affichage);
		
		g.setColor (Color.white);
		// The label box is anchored at the end point and stays 110 by 20 screen pixels when the
		// graphics is scaled by zoom.
		g.fillRect (x2Affichage, y2Affichage, (int)(110/zoom), (int)(20/zoom));
		g.setColor (Color.black);
		g.drawRect (x2Affichage, y2Affichage, (int)(110/zoom), (int)(20/zoom));
		
		double mesure = echelle*longueur;
		String longueurAffiche;
		
		// In edit mode with writing on, the raw length shows as whole pixels, such as "5 px.".
		// Otherwise echelle times the length shows with up to two decimals and the unit appended
		// with no space, so echelle 0.5 gives 2.5 followed by the unit.
		if (modeEdition && modeEcriture)
		{
			DecimalFormat df = new DecimalFormat("########"); 
			longueurAffiche = new StringBuffer(df.format(longueur)).append(" px.").toString();
		}
		else
		{
			DecimalFormat df = new DecimalFormat("########.##");
			longueurAffiche = new StringBuffer(df.format(mesure)).append(unite).toString();			
		}

		g.setFont(new Font ("Courrier", Font.PLAIN, (int)(20/zoom)));
		g.drawString (longueurAffiche, (int)(x2Affichage+10/zoom), (int)(y2Affichage+18/zoom));
	}
}
