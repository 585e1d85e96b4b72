package velteVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Document XML (JDOM) lié à un fichier : configuration, métadonnées d'une carte ou d'une donnée,
 * session ou traces. Les informations sont les fils directs de la racine.
 */
public class Traceur
{
	/**
	 * Both stay null with the no-argument constructor until charger() succeeds.
	 */
	protected Document document = null;
	protected String chemin = null;

	public Traceur()
	{
		super();
	}

	/**
	 * Nouveau document dont la racine s'appelle rac, écrit en path par enregistrer().
	 */
	public Traceur(String path, String rac)
	{
		super();
		chemin = path;
		document = new Document(new Element(rac));
	}

	/**
	 * Lit le fichier XML path ; renvoie false s'il manque ou n'est pas du XML.
	 */
	public boolean charger(String path)
	{
		try
		{
			// Any failure leaves document and chemin as they were before the call.
			document = new SAXBuilder().build(new File(path));
			chemin = path;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void enregistrer()
	{
		// Overwrites the whole file. An IOException is only printed, so the caller never learns
		// that the save failed.
		try (OutputStream sortie = new FileOutputStream(chemin))
		{
			// The pretty format puts line breaks and indentation between tags. Readers of the file
			// have to ignore whitespace.
			new XMLOutputter(Format.getPrettyFormat()).output(document, sortie);
		}
		catch (IOException e)
		{
			System.out.println("Erreur d'écriture de " + chemin + " : " + e.getMessage());
		}
	}

	/**
	 * Texte du fils nom de la racine, "" s'il n'existe pas.
	 */
	public String exporteInfo(String nom)
	{
		Element elt = document.getRootElement().getChild(nom);
		// A missing child and a child with empty text both give "", so callers cannot tell them
		// apart.
		return (elt == null) ? "" : elt.getText();
	}

	/**
	 * Le type du fichier est le nom de sa racine ("carte", "image", "texte", "session" ...).
	 */
	public String exporteType()
	{
		return document.getRootElement().getName();
	}

	/**
	 * Fixe la valeur du fils nom de la racine, en remplaçant l'ancien s'il existe.
	 */
	public void ajouterElt(String nom, String valeur)
	{
		Element racine = document.getRootElement();
		// Only the first child with this name is looked at. Replacing it keeps its place among the
		// root's children.
		Element elt = racine.getChild(nom);
		if (elt == null)
		{
			elt = new Element(nom);
			racine.addContent(elt);
		}
		elt.setText(valeur);
	}

	/**
	 * {heures, minutes, secondes} de l'instant présent.
	 */
	public int[] horodatage()
	{
		Calendar maintenant = Calendar.getInstance();
		// HOUR_OF_DAY gives the hour on 0 to 23, not 1 to 12.
		return new int[] {maintenant.get(Calendar.HOUR_OF_DAY), maintenant.get(Calendar.MINUTE), maintenant.get(Calendar.SECOND)};
	}

	/**
	 * Elément nom portant les fils donnés par paires (nom, texte).
	 */
	protected Element element(String nom, String... fils)
	{
		Element elt = new Element(nom);
		// A trailing argument without a partner is ignored, since i + 1 must stay within the
		// array.
		for (int i = 0; i + 1 < fils.length; i += 2)
		{
			elt.addContent(new Element(fils[i]).setText(fils[i + 1]));
		}
		return elt;
	}

	/**
	 * Pour chaque fils nom de la racine, dans l'ordre, la liste [texte de premier, texte de second].
	 */
	protected ArrayList paires(String nom, String premier, String second)
	{
		ArrayList liste = new ArrayList();
		Iterator i = document.getRootElement().getChildren(nom).iterator();
		while (i.hasNext())
		{
			Element elt = (Element) i.next();
			ArrayList paire = new ArrayList();
			// getChildText gives null when the child is absent, so a pair can hold null.
			paire.add(elt.getChildText(premier));
			paire.add(elt.getChildText(second));
			liste.add(paire);
		}
		return liste;
	}
}
