/*
 * Appends timestamped entity and action records, and pointer actions with x and y, to the root of
 * the inherited JDOM document.
 */
package velteVo;

import org.jdom.Element;

public class TraceurTraces extends Traceur
{
	public TraceurTraces()
	{
		super();
	}

	public TraceurTraces(String path, String rac)
	{
		super(path, rac);
	}
	
	public void ajouterTraces (String entité, String action)
	{
		// Builds <entité><action> holding heures, minutes and secondes from horodatage indices 0
		// to 2; entité and action become element names, so they must be valid XML names.
		Element elt = new Element (entité);		
		Element act = new Element (action);		
		
		int[] hms = horodatage ();
		
		Element h = new Element ("heures");
		h.setText (Integer.toString(hms[0]));
		Element m = new Element ("minutes");
		m.setText (Integer.toString(hms[1]));
		Element s = new Element ("secondes");
		s.setText (Integer.toString(hms[2]));

		elt.addContent(act);
		act.addContent(h);
		act.addContent(m);
		act.addContent(s);
		document.getRootElement().addContent(elt);
	}
	
	public void ajouterAction (String action, int x, int y)
	{
		Element elt = new Element (action);		
		Element X = new Element ("x");
		X.setText (Integer.toString(x));
		Element Y = new Element ("y");
		Y.setText (Integer.toString(y));
		
		elt.addContent(X);
		elt.addContent(Y);
		
		document.getRootElement().addContent(elt);
	}
}
