package velteVo;

/**
 * Métadonnées d'une donnée (racine "image" ou "texte").
 */
public class TraceurDonnee extends Traceur
{
	public TraceurDonnee()
	{
		super();
	}

	public TraceurDonnee(String path, String rac)
	{
		super(path, rac);
		// A new data file starts at scale 1.0, like a new map.
		ajouteEchelle(1.0);
	}

	public void ajouteEchelle(double echelle)
	{
		ajouterElt("echelle", Double.toString(echelle));
	}
}
