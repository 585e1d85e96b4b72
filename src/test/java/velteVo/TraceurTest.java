/*
 * Round-trips map and session metadata through XML files in a temporary folder: each test fills a
 * tracer, calls enregistrer, loads the file into a fresh instance with charger and checks what the
 * export methods return. A final test expects charger to report failure by returning false, not by
 * throwing.
 */
package velteVo;

import static org.assertj.core.api.Assertions.assertThat;

import cyveTro.Arret;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Les métadonnées écrites puis relues comme Interface les utilise.
 */
public class TraceurTest {
	/**
	 * JUnit creates a new empty folder before each test and deletes it afterwards, so the tests
	 * never see each other's files.
	 */
	@Rule public TemporaryFolder dossier = new TemporaryFolder();

	private String chemin(String nom) {
		return new File(dossier.getRoot(), nom).getPath();
	}

	@Test
	public void carteEnregistreeEstRelue() {
		TraceurCarte tr = new TraceurCarte(chemin("plan.xml"), "carte");
		tr.enregistrer();
		TraceurCarte neuve = new TraceurCarte();
		assertThat(neuve.charger(chemin("plan.xml"))).isTrue();
		// The five numeric fields of a map saved with nothing added are only checked through their
		// sum, 3.0, so no single default value is fixed here; latitude and longitude must parse as
		// integers.
		assertThat(Double.parseDouble(neuve.exporteInfo("echelle")) + Integer.parseInt(neuve.exporteInfo("latitude"))
			+ Integer.parseInt(neuve.exporteInfo("longitude")) + Double.parseDouble(neuve.exporteInfo("echelleLatitude"))
			+ Double.parseDouble(neuve.exporteInfo("echelleLongitude"))).isEqualTo(3.0);

		tr.ajouterElt("reglet", "actif");
		tr.ajouterElt("reglet", "inactif");
		tr.ajouteEchelle(0.02);
		tr.ajouteCoord("162012", "21588", "-0.4", "0.6");
		tr.ajouteVue("satellite", "plan.jpg");
		tr.ajouteVue("topographique", "topo.jpg");
		tr.ajouteArret(1, 60, 100);
		tr.ajouteArret(2, 160, 100);
		tr.ajouteArret(3, 260, 100);
		// Each document is filed under a stop id and a category; stop 1 gets three documents in
		// two categories.
		tr.ajouteDonneeArret("roche.jpg", 1, "affleurement");
		tr.ajouteDonneeArret("lame.jpg", 1, "lame-mince");
		tr.ajouteDonneeArret("falaise.jpg", 1, "affleurement");
		tr.ajouteDonneeArret("coupe.jpg", 3, "affleurement");
		// After removing lame.jpg from stop 1 and deleting stop 2, only stops 1 and 3 are expected
		// back, with roche.jpg and falaise.jpg still in insertion order under affleurement.
		tr.suppLien(1, "lame.jpg");
		tr.suppArret(2);
		// Saving again through the same tracer overwrites plan.xml, which the reload below reads.
		tr.enregistrer();

		TraceurCarte lu = new TraceurCarte();
		assertThat(lu.charger(chemin("plan.xml"))).isTrue();
		assertThat(lu.exporteType()).isEqualTo("carte");
		assertThat(lu.exporteInfo("reglet")).isEqualTo("inactif");
		// An unknown key is expected to yield an empty string.
		assertThat(lu.exporteInfo("absent")).isEmpty();
		assertThat(lu.exporteInfo("echelle") + " " + lu.exporteInfo("latitude") + " " + lu.exporteInfo("longitude") + " "
			+ lu.exporteInfo("echelleLatitude") + " " + lu.exporteInfo("echelleLongitude")).isEqualTo("0.02 162012 21588 -0.4 0.6");
		assertThat(lu.exporteVues().toString()).isEqualTo("[[satellite, plan.jpg], [topographique, topo.jpg]]");
		// construitArrets returns a raw list, so its elements are cast to Arret.
		ArrayList arrets = lu.construitArrets();
		assertThat(arrets).hasSize(2);
		Arret premier = (Arret) arrets.get(0);
		Arret dernier = (Arret) arrets.get(1);
		assertThat(new int[] {premier.getId(), premier.getX(), premier.getY(), dernier.getId()}).containsExactly(1, 60, 100, 3);
		assertThat(premier.exporteListeLiens().toString()).isEqualTo("[[affleurement, roche.jpg, falaise.jpg]]");
		assertThat(dernier.exporteListeLiens().toString()).isEqualTo("[[affleurement, coupe.jpg]]");
	}

	@Test
	public void sessionEnregistreeEstRelue() {
		TraceurSession tr = new TraceurSession(chemin("session.xml"), "session");
		tr.ajouterElt("nom", "marie");
		tr.ajouterElt("carte", "vallee.jpg");
		// The six strings are read back in order under the keys jour, mois, annee, heures, minutes
		// and secondes.
		tr.ajouterDate("12", "12", "2026", "05", "44", "26");
		tr.ajouteDonneeDocs("lame.jpg", "12", "12", "2026", "05", "45", "00");
		tr.ajouteDonneeArret("2", "roche.jpg", "12", "12", "2026", "05", "46", "00");
		tr.ajouteDonneeDocs("/docs/granite.txt", "12", "12", "2026", "05", "47", "00");
		tr.ajouteDonneeArret("1", "coupe.jpg", "12", "12", "2026", "05", "48", "00");
		tr.ajouteDonneeArret("2", "falaise.jpg", "12", "12", "2026", "05", "49", "00");
		tr.ajouterAnnotation("vallee.jpg", "faille");
		tr.ajouterAnnotation("roche.jpg", "pli");
		// The reloaded annotations list roche.jpg before the modified vallee.jpg entry.
		tr.modifierAnnotation("vallee.jpg", "faille normale");
		// The embedded newline is expected to survive the save and load.
		tr.ajouteCarnet("ligne 1\nligne 2");
		tr.enregistrer();

		TraceurSession lu = new TraceurSession();
		assertThat(lu.charger(chemin("session.xml"))).isTrue();
		assertThat(lu.exporteInfo("nom") + " " + lu.exporteInfo("carte") + " " + lu.exporteInfo("jour") + "/" + lu.exporteInfo("mois") + "/"
			+ lu.exporteInfo("annee") + " " + lu.exporteInfo("heures") + ":" + lu.exporteInfo("minutes") + ":" + lu.exporteInfo("secondes"))
			.isEqualTo("marie vallee.jpg 12/12/2026 05:44:26");
		assertThat(lu.exporteDocsHisto()).containsExactly("lame.jpg", "/docs/granite.txt");
		ArrayList arrets = lu.exporteArretsHisto();
		assertThat(arrets).hasSize(2);
		assertThat(((Arret) arrets.get(0)).getId()).isEqualTo(2);
		assertThat(((Arret) arrets.get(0)).exporteListeLiens()).containsExactly("roche.jpg", "falaise.jpg");
		assertThat(((Arret) arrets.get(1)).exporteListeLiens()).containsExactly("coupe.jpg");
		assertThat(lu.exporteAnnotations().toString()).isEqualTo("[[roche.jpg, pli], [vallee.jpg, faille normale]]");
		assertThat(lu.exporteInfo("carnet")).isEqualTo("ligne 1\nligne 2");
	}

	@Test
	public void chargerUnFichierAbsentOuNonXmlEchoue() throws Exception {
		// This file exists but holds plain text, so loading it tests the parse failure rather than
		// the missing-file case on the next line.
		Files.writeString(new File(chemin("faux.xml")).toPath(), "pas du XML");
		assertThat(new Traceur().charger(chemin("absent.xml"))).isFalse();
		assertThat(new Traceur().charger(chemin("faux.xml"))).isFalse();
	}
}
