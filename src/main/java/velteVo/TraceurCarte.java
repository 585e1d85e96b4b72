/*
 * Keeps a map's metadata as direct children of the XML root. Scale and geographic calibration are
 * single values that are replaced in place, while views and stops are repeated elements appended
 * in order. Each stop element holds id, x, y and any number of link children, each naming a data
 * item and its type. Stops are found by comparing their id text. construitArrets turns the stop
 * elements back into Arret objects together with their links.
 */
package velteVo;

import cyveTro.Arret;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Métadonnées d'une carte (racine "carte") : échelle, calage géographique, vues et arrêts avec
 * leurs liens vers des données.
 */
public class TraceurCarte extends Traceur
{
	public TraceurCarte()
	{
		super();
	}

	/**
	 * Une nouvelle carte a l'échelle 1.0, l'origine 0,0 et des échelles géographiques de 1.0.
	 */
	public TraceurCarte(String path, String rac)
	{
		super(path, rac);
		ajouteEchelle(1.0);
		ajouteCoord("0", "0", "1.0", "1.0");
	}

	public void ajouteEchelle(double echelle)
	{
		ajouterElt("echelle", Double.toString(echelle));
	}

	public void ajouteCoord(String latitudeO, String longitudeO, String echelleLat, String echelleLong)
	{
		ajouterElt("latitude", latitudeO);
		ajouterElt("longitude", longitudeO);
		ajouterElt("echelleLatitude", echelleLat);
		ajouterElt("echelleLongitude", echelleLong);
	}

	public void ajouteVue(String type, String fichier)
	{
		document.getRootElement().addContent(element("vue", "type", type, "fichier", fichier));
	}

	/**
	 * Chaque vue est une liste [type, fichier], dans l'ordre d'ajout.
	 */
	public ArrayList exporteVues()
	{
		return paires("vue", "type", "fichier");
	}

	public void ajouteArret(int id, int x, int y)
	{
		document.getRootElement().addContent(element("arret", "id", Integer.toString(id), "x", Integer.toString(x), "y", Integer.toString(y)));
	}

	public void ajouteDonneeArret(String nom, int id, String type)
	{
		Element arret = arret(id);
		// An unknown id adds nothing and reports nothing.
		if (arret != null) arret.addContent(element("lien", "nom", nom, "type", type));
	}

	public void suppArret(int id)
	{
		Element arret = arret(id);
		// Only the first stop with that id is found, so a duplicated id leaves the later copies in
		// place.
		if (arret != null) document.getRootElement().removeContent(arret);
	}

	public void suppLien(int id, String nom)
	{
		Element arret = arret(id);
		if (arret == null) return;
		Iterator i = arret.getChildren("lien").iterator();
		while (i.hasNext())
		{
			// Only the first link with that name is removed, because the loop returns right after
			// it.
			if (((Element) i.next()).getChildText("nom").equals(nom))
			{
				i.remove();
				return;
			}
		}
	}

	/**
	 * Les arrêts de la carte, leurs liens regroupés par type.
	 */
	public ArrayList construitArrets()
	{
		ArrayList arrets = new ArrayList();
		Iterator i = document.getRootElement().getChildren("arret").iterator();
		while (i.hasNext())
		{
			Element elt = (Element) i.next();
			// Ids and coordinates are parsed as integers, so a stop with a missing or non-numeric
			// field makes parseInt throw and stops the whole build.
			Arret arret = new Arret(Integer.parseInt(elt.getChildText("id")), Integer.parseInt(elt.getChildText("x")), Integer.parseInt(elt.getChildText("y")));
			Iterator j = elt.getChildren("lien").iterator();
			while (j.hasNext())
			{
				Element lien = (Element) j.next();
				arret.ajouteLien(lien.getChildText("nom"), lien.getChildText("type"));
			}
			arrets.add(arret);
		}
		return arrets;
	}

	private Element arret(int id)
	{
		Iterator i = document.getRootElement().getChildren("arret").iterator();
		while (i.hasNext())
		{
			Element arret = (Element) i.next();
			// Ids are compared as text, so a stored "01" does not match id 1.
			if (arret.getChildText("id").equals(Integer.toString(id))) return arret;
		}
		return null;
	}
}
