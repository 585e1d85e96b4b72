/*
 * Visualisation that remembers whether a document has been loaded: each of the three loaders sets
 * the flag, desactiver clears it and rapportActivité reads it.
 */
package evreMex;

import valleTor.Interface;

import java.util.ArrayList;


public class Docs extends Visualisation {
	private boolean actif = false;
	
	public Docs(Interface i) {
		super(i);
	}
	
	public void chargerImage(String path, double ech, String unit, boolean reg, boolean zoom, boolean edition) {
		super.chargerImage(path, ech, unit, reg, zoom, edition);
		actif = true;
	}
	
	public void chargerTexte(String path) {
		super.chargerTexte(path);
		actif = true;
	}
	
	public void chargerCarte(String path, double ech, String unit, boolean reg, boolean zoom, boolean edition, ArrayList l, int latO, int longO, double echLat, double echLong) {
		// Forwards every argument and adds null as the parent loader's last one.
		super.chargerCarte(path, ech, unit, reg, zoom, edition, l, latO, longO, echLat, echLong, null);
		actif = true;
	}
	
	public boolean rapportActivité() {
		return actif;
	}
	
	public void desactiver() {
		actif = false;
	}
}
