package velteVo;

import cyveTro.Arret;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jdom.Element;

/**
 * Session d'un utilisateur (racine "session") : carte, date de création, données consultées
 * depuis le Docs et depuis les arrêts, annotations de l'historique et carnet.
 */
public class TraceurSession extends Traceur
{
	public TraceurSession()
	{
		super();
	}

	public TraceurSession(String path, String rac)
	{
		super(path, rac);
	}

	public void ajouterDate(String j, String m, String a, String h, String min, String s)
	{
		// ajouterElt replaces any earlier value, so the session keeps only the last date given.
		ajouterElt("jour", j);
		ajouterElt("mois", m);
		ajouterElt("annee", a);
		ajouterElt("heures", h);
		ajouterElt("minutes", min);
		ajouterElt("secondes", s);
	}

	public void ajouteDonneeDocs(String nom, String j, String m, String a, String h, String min, String s)
	{
		// One element per consultation, so the same name opened twice is listed twice.
		document.getRootElement().addContent(element("docs", "nom", nom, "jour", j, "mois", m, "annee", a, "heures", h, "minutes", min, "secondes", s));
	}

	/**
	 * Noms des données du Docs, dans l'ordre de consultation.
	 */
	public ArrayList exporteDocsHisto()
	{
		ArrayList noms = new ArrayList();
		Iterator i = document.getRootElement().getChildren("docs").iterator();
		while (i.hasNext())
		{
			noms.add(((Element) i.next()).getChildText("nom"));
		}
		return noms;
	}

	/**
	 * Appended in consultation order. Repeated openings of one stop's data are all kept.
	 */
	public void ajouteDonneeArret(String id, String nom, String j, String m, String a, String h, String min, String s)
	{
		document.getRootElement().addContent(element("arret", "id", id, "nom", nom, "jour", j, "mois", m, "annee", a, "heures", h, "minutes", min, "secondes", s));
	}

	/**
	 * Un Arret par identifiant, dans l'ordre de première consultation ; ses liens sont les noms
	 * des données consultées.
	 */
	public ArrayList exporteArretsHisto()
	{
		LinkedHashMap<String, ArrayList> noms = new LinkedHashMap<String, ArrayList>();
		Iterator i = document.getRootElement().getChildren("arret").iterator();
		while (i.hasNext())
		{
			Element elt = (Element) i.next();
			// LinkedHashMap keeps ids in order of first appearance. A data file consulted twice at
			// one stop gives its name twice in that stop's list.
			noms.computeIfAbsent(elt.getChildText("id"), k -> new ArrayList()).add(elt.getChildText("nom"));
		}
		ArrayList arrets = new ArrayList();
		for (String id : noms.keySet())
		{
			// The session stores no position for a stop, so x and y are set to 0.
			Arret arret = new Arret(Integer.parseInt(id), 0, 0);
			arret.importeListeLiens(noms.get(id));
			arrets.add(arret);
		}
		return arrets;
	}

	public void ajouterAnnotation(String noeud, String texte)
	{
		document.getRootElement().addContent(element("annotation", "noeud", noeud, "texte", texte));
	}

	/**
	 * noeud est la donnée annotée, comme pour ajouterAnnotation. Son annotation reçoit le nouveau
	 * texte et passe en dernier, comme dans l'historique.
	 */
	public void modifierAnnotation(String noeud, String texte)
	{
		Iterator i = document.getRootElement().getChildren("annotation").iterator();
		while (i.hasNext())
		{
			Element annotation = (Element) i.next();
			// Matches on noeud only. Two nodes may carry the same text, and only the first
			// annotation for this node is replaced. When no annotation matches, nothing is added.
			if (annotation.getChildText("noeud").equals(noeud))
			{
				// The remove goes through the iterator, and the method returns right after adding,
				// so the live child list is never iterated after it changes.
				i.remove();
				ajouterAnnotation(noeud, texte);
				return;
			}
		}
	}

	/**
	 * Chaque annotation est une liste [noeud, texte].
	 */
	public ArrayList exporteAnnotations()
	{
		return paires("annotation", "noeud", "texte");
	}

	public void ajouteCarnet(String texte)
	{
		// Replaces the notebook text rather than appending to it.
		ajouterElt("carnet", texte);
	}
}
