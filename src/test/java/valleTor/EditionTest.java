/*
 * Drives the program's window through its edit mode the way a user would. Each test unlocks
 * editing with the password, then creates, modifies, links, deletes or saves maps and data through
 * menus, dialogs, file choosers and clicks. It then reopens the written XML with Traceur or
 * TraceurCarte to check what was stored. Each FenetrePilotee helper waits for the next option pane
 * or chooser and answers it blindly, so the answers must follow exactly the order in which the
 * window raises the dialogs. Most map tests start from creerCarte, which leaves a calibrated
 * plan.jpg open in edit mode.
 */
package valleTor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.swing.core.MouseButton.LEFT_BUTTON;
import static org.assertj.swing.core.MouseButton.RIGHT_BUTTON;

import cyveTro.Arret;
import cyveTro.Carte;
import cyveTro.Images;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPopupMenu;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.TypeMatcher;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.fixture.JPopupMenuFixture;
import org.junit.Test;

import velteVo.Traceur;
import velteVo.TraceurCarte;

/**
 * Les travaux du mode édition, menés depuis la fenêtre avec le mot de passe du programme.
 */
public class EditionTest extends FenetrePilotee {

	private void activer() {
		// The confirmation message must follow the password; a wrong password yields "Mot de passe
		// incorrect !" instead, as the first test checks.
		activerEdition("geonote", "Mot de passe correct !");
	}

	/** Edition > Nouveau > Carte sur plan.jpg, questions puis calage par deux points. */
	private Carte creerCarte() throws Exception {
		// The answers match the dialogs one to one: view name, yes for the rule, yes for the zoom,
		// level, then two calibration points, each with a latitude and a longitude.
		activer();
		menu("Edition", "Nouveau", "Carte ...");
		choisir(image("plan.jpg", Color.green));
		repondre("satellite");
		oui();
		oui();
		repondre("lycee");
		message("Veuillez indiquer 2 points pour le paramétrage des coordonnées géographiques.");
		Carte c = carteAffichee();
		// Calibration clicks are given in image pixels, and clic converts them to where the
		// centered image is actually drawn.
		clic(c, 20, 30, LEFT_BUTTON);
		repondre("45°00'00\"");
		// A decimal longitude is rejected and the same question is asked again, so the next answer
		// still belongs to the first point.
		repondre("6.5");
		dialogue().requireMessage("Erreur ! Respectez la syntaxe !\nQuel est la longitude de ce point ? (sous la forme xx°xx'xx\") ");
		repondre("6°00'00\"");
		// The second point lies 200 pixels right of and 150 pixels below the first, and the scale
		// checks in the next test rely on these distances.
		clic(c, 220, 180, LEFT_BUTTON);
		repondre("44°59'00\"");
		repondre("6°02'00\"");
		return c;
	}

	/** Edition > Nouveau > Donnée sur un texte nom.txt, avec son niveau et sans commentaire. */
	private void nouveauTexte(String nom, String niveau) throws Exception {
		// The text content is arbitrary; only the metadata written for it is checked.
		Files.writeString(fichier(nom + ".txt").toPath(), "Granite rose");
		menu("Edition", "Nouveau", "Donnée ...");
		choisir(fichier(nom + ".txt"));
		// The answer order is the level, then an empty comment.
		repondre(niveau);
		repondre("");
	}

	private TraceurCarte lireCarte(String nom) {
		TraceurCarte tr = new TraceurCarte();
		// An unreadable or missing XML fails here rather than later on an empty document.
		assertThat(tr.charger(fichier("cartes/" + nom + ".xml").getPath())).isTrue();
		return tr;
	}

	private Traceur lire(String chemin) {
		Traceur tr = new Traceur();
		assertThat(tr.charger(fichier(chemin).getPath())).isTrue();
		return tr;
	}

	private JPopupMenuFixture menuArret(Carte c, int x, int y) {
		clic(c, x, y, RIGHT_BUTTON);
		// A right click on a stop opens its popup, whose submenus are link types and whose items
		// are data names, as the menuItemWithPath calls show.
		return new JPopupMenuFixture(robot, robot.findActivePopupMenu());
	}

	private Images imageAffichee() {
		return robot.finder().find(new GenericTypeMatcher<Images>(Images.class) {
			protected boolean isMatching(Images i) {
				// The exact class comparison matches only a plain Images component, not an
				// instance of a subclass.
				return i.getClass() == Images.class;
			}
		});
	}

	@Test
	public void motDePasseActiveEtDesactiveLEdition() throws Exception {
		String titre = fenetre.target().getTitle();
		// A password one letter short is refused and leaves both the title and the Nouveau menu
		// unchanged.
		activerEdition("geonot", "Mot de passe incorrect !");
		assertThat(fenetre.target().getTitle()).isEqualTo(titre);
		fenetre.menuItemWithPath("Edition", "Nouveau").requireDisabled();

		activer();
		assertThat(fenetre.target().getTitle()).contains("MODE EDITION");
		fenetre.menuItemWithPath("Edition", "Nouveau").requireEnabled();

		// An unsaved new data makes Desactiver ask whether to save it; answering yes writes
		// docs/granite.xml with the root texte.
		nouveauTexte("granite", "lycee");
		menu("Edition", "Desactiver");
		dialogue().requireMessage("Voulez-vous sauvegarder votre donnée ?");
		oui();
		message("La donnée a été enregistrée avec succès !");
		assertThat(fenetre.target().getTitle()).isEqualTo(titre);
		assertThat(lire("docs/granite.xml").exporteType()).isEqualTo("texte");
	}

	@Test
	public void nouvelleCarteCaleeAvecArretsEtEchelleSOuvreEnSession() throws Exception {
		Carte c = creerCarte();
		assertThat(fichier("cartes/plan.jpg")).exists();
		clic(c, 60, 100, LEFT_BUTTON);
		clic(c, 160, 100, LEFT_BUTTON);
		// A right-button drag over 100 pixels, answered as 2 km, gives the scale 2 / 100 = 0.02
		// that is checked below.
		glisser(c, new Point(20, 150), new Point(120, 150), RIGHT_BUTTON);
		repondre("km");
		repondre("2");
		menu("Edition", "Enregistrer");
		message("La carte a été enregistrée avec succès !");
		menu("Edition", "Desactiver");

		TraceurCarte tr = lireCarte("plan");
		assertThat(Arrays.asList(tr.exporteInfo("echelle"), tr.exporteInfo("unite"), tr.exporteInfo("niveau")))
			.containsExactly("0.02", "km", "lycee");
		// 45°00'00" = 162000" en y = 30 et 44°59'00" en y = 180 ; 6°00'00" = 21600" en x = 20 et
		// 6°02'00" en x = 220.
		assertThat(Double.parseDouble(tr.exporteInfo("echelleLatitude"))).isCloseTo(-0.4, org.assertj.core.data.Offset.offset(1e-9));
		// Latitude scale: (161940 - 162000) / (180 - 30) = -60 / 150 = -0.4 second per pixel.
		// Longitude scale: (21720 - 21600) / (220 - 20) = 120 / 200 = 0.6.
		assertThat(Double.parseDouble(tr.exporteInfo("echelleLongitude"))).isCloseTo(0.6, org.assertj.core.data.Offset.offset(1e-9));
		// The origin is the value in seconds at pixel 0: 162000 - 30 × (-0.4) = 162012 and 21600 -
		// 20 × 0.6 = 21588.
		assertThat(tr.exporteInfo("latitude")).isEqualTo("162012");
		assertThat(tr.exporteInfo("longitude")).isEqualTo("21588");

		// The saved map opens in a student session, and its satellite view appears as a button.
		nouvelleSession("paul", fichier("cartes/plan.jpg"));
		Carte session = carteAffichee();
		assertThat(session.getChemin()).isEqualTo(fichier("cartes/plan.jpg").getPath());
		robot.finder().find(JButtonMatcher.withText("satellite").andShowing());
		// Stops come back in click order, so the second one has x = 160.
		ArrayList arrets = tr.construitArrets();
		assertThat(arrets).hasSize(2);
		assertThat(((Arret) arrets.get(1)).getX()).isEqualTo(160);
	}

	@Test
	public void petiteCarteRepondLaOuSontDessinesSesArrets() throws Exception {
		donnee("docs/roche.jpg", "image", "affleurement");
		Carte c = creerCarte();
		// The 300 by 200 image is smaller than its component, so it is centered and its pixel (0,
		// 0) is drawn away from the corner.
		assertThat(dessine(c, 1, 0, 0)).as("image plus petite que sa zone, centrée").isNotEqualTo(new Point(0, 0));
		clic(c, 100, 40, LEFT_BUTTON);
		// A second left click on an existing stop opens a chooser to link a data item to it.
		clic(c, 100, 40, LEFT_BUTTON);
		choisir(fichier("docs/roche.jpg"));
		menu("Edition", "Enregistrer");
		message("La carte a été enregistrée avec succès !");
		menu("Edition", "Desactiver");
		Arret arret = (Arret) lireCarte("plan").construitArrets().get(0);
		assertThat(Arrays.asList(arret.getX(), arret.getY())).containsExactly(100, 40);

		nouvelleSession("paul", fichier("cartes/plan.jpg"));
		Carte session = carteAffichee();
		// The raw component point (100, 40) falls in the margin around the centered image, so no
		// popup must appear.
		robot.click(session, new Point(100, 40), RIGHT_BUTTON, 1);
		assertThat(robot.finder().findAll(new TypeMatcher(JPopupMenu.class, true))).as("clic dans la marge").isEmpty();
		robot.moveMouse(session, dessine(session, 1, 100, 40));
		// Hovering over the drawn stop position turns the cursor into a hand.
		assertThat(session.getCursor().getType()).isEqualTo(Cursor.HAND_CURSOR);
		menuArret(session, 100, 40).menuItemWithPath("affleurement", "roche.jpg").click();
		// The linked data opens from its georefs copy, not from docs.
		assertThat(imageAffichee().getChemin()).isEqualTo(fichier("georefs/roche.jpg").getPath());
	}

	@Test
	public void nouvelleVueAjouteUnBouton() throws Exception {
		Carte c = creerCarte();
		menu("Edition", "Nouveau", "Vue ...");
		choisir(image("topo.jpg", Color.blue));
		repondre("topographique");
		fenetre.button(JButtonMatcher.withText("topographique")).click();
		assertThat(c.getImage().getDescription()).isEqualTo(fichier("cartes/topo.jpg").getPath());
		assertThat(fichier("cartes/topo.jpg")).exists();
		menu("Edition", "Enregistrer");
		message("La carte a été enregistrée avec succès !");
		assertThat(lireCarte("plan").exporteVues().toString()).isEqualTo("[[satellite, plan.jpg], [topographique, topo.jpg]]");
	}

	@Test
	public void clicSurUnArretLieUneDonnee() throws Exception {
		donnee("docs/roche.jpg", "image", "affleurement");
		// This image has no XML beside it and is used to check that linking it is refused.
		image("docs/nue.jpg", Color.gray);
		Carte c = creerCarte();
		clic(c, 60, 100, LEFT_BUTTON);
		clic(c, 60, 100, LEFT_BUTTON);
		choisir(fichier("docs/roche.jpg"));
		// Linking copies both the data and its metadata file into georefs.
		assertThat(fichier("georefs/roche.jpg")).exists();
		assertThat(fichier("georefs/roche.xml")).exists();
		menuArret(c, 60, 100).menuItemWithPath("affleurement", "roche.jpg").requireVisible();
		// Escape closes the popup so that the next click reaches the map.
		robot.pressAndReleaseKeys(java.awt.event.KeyEvent.VK_ESCAPE);

		clic(c, 60, 100, LEFT_BUTTON);
		choisir(fichier("docs/nue.jpg"));
		// The refused data adds no link, so only roche.jpg remains on the stop.
		message("La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !");
		menu("Edition", "Enregistrer");
		message("La carte a été enregistrée avec succès !");
		Arret arret = (Arret) lireCarte("plan").construitArrets().get(0);
		assertThat(arret.exporteListeLiens().toString()).isEqualTo("[[affleurement, roche.jpg]]");
	}

	@Test
	public void supprimerArretEtLien() throws Exception {
		donnee("docs/roche.jpg", "image", "affleurement");
		Carte c = creerCarte();
		clic(c, 60, 100, LEFT_BUTTON);
		clic(c, 160, 100, LEFT_BUTTON);
		clic(c, 160, 100, LEFT_BUTTON);
		choisir(fichier("docs/roche.jpg"));

		menu("Edition", "Supprimer", "Arret ...");
		message("Selectionnez l'arrêt à supprimer.");
		// In delete mode the first click removes stop 1. The next click, on a free point, creates
		// a new stop with id 3 rather than reusing 1.
		clic(c, 60, 100, LEFT_BUTTON);
		clic(c, 100, 150, LEFT_BUTTON);
		menu("Edition", "Supprimer", "Lien ...");
		message("Selectionnez le lien à supprimer.");
		// In link delete mode, choosing the link in the stop popup removes it, which leaves stop 2
		// without links.
		menuArret(c, 160, 100).menuItemWithPath("affleurement", "roche.jpg").click();
		menu("Edition", "Enregistrer");
		message("La carte a été enregistrée avec succès !");

		ArrayList arrets = lireCarte("plan").construitArrets();
		assertThat(arrets).hasSize(2);
		assertThat(Arrays.asList(((Arret) arrets.get(0)).getId(), ((Arret) arrets.get(1)).getId())).as("ids jamais repris").containsExactly(2, 3);
		assertThat(((Arret) arrets.get(0)).exporteListeLiens()).isEmpty();
	}

	@Test
	public void modifierUneCarteRemplaceSesReponses() throws Exception {
		// The stored map starts with rule and zoom active, one stop and the level college; the
		// dialogs below must overwrite these answers.
		TraceurCarte tr = carte("vallee");
		tr.ajouteArret(1, 50, 50);
		tr.ajouterElt("niveau", "college");
		tr.enregistrer();
		activer();
		menu("Edition", "Modifier", "Carte ...");
		choisir(fichier("cartes/vallee.jpg"));
		robot.finder().find(JButtonMatcher.withText("satellite").andShowing());
		// Two no answers switch the rule and the zoom off.
		non();
		non();
		repondre("maternelle");
		// Of the two free-text answers, the last one becomes the saved level, and the stop added
		// beforehand is kept.
		repondre("universite");
		menu("Edition", "Enregistrer");
		message("La carte a été enregistrée avec succès !");

		TraceurCarte lu = lireCarte("vallee");
		assertThat(Arrays.asList(lu.exporteInfo("reglet"), lu.exporteInfo("zoom"), lu.exporteInfo("niveau")))
			.containsExactly("inactif", "inactif", "universite");
		assertThat(lu.construitArrets()).hasSize(1);
	}

	@Test
	public void nouvelleDonneeImagePuisModifiee() throws Exception {
		activer();
		menu("Edition", "Nouveau", "Donnée ...");
		choisir(image("roche.jpg", Color.red));
		repondre("granite");
		repondre("affleurement");
		oui();
		// Yes then no sets the rule active and the zoom inactive, as the first assertion shows.
		non();
		repondre("college");
		repondre("belle roche");
		Images im = imageAffichee();
		// A right-button drag of 100 pixels, answered as 5 cm, gives the scale 5 / 100 = 0.05.
		robot.pressMouse(im, new Point(10, 10), RIGHT_BUTTON);
		robot.moveMouse(im, new Point(60, 10));
		robot.moveMouse(im, new Point(110, 10));
		robot.releaseMouse(RIGHT_BUTTON);
		repondre("cm");
		repondre("5");
		menu("Edition", "Enregistrer");
		message("La donnée a été enregistrée avec succès !");
		Traceur tr = lire("docs/roche.xml");
		assertThat(Arrays.asList(tr.exporteType(), tr.exporteInfo("typeGeologique"), tr.exporteInfo("reglet"), tr.exporteInfo("zoom"),
			tr.exporteInfo("niveau"), tr.exporteInfo("commentaire"), tr.exporteInfo("unite"), tr.exporteInfo("echelle")))
			.containsExactly("image", "affleurement", "actif", "inactif", "college", "belle roche", "cm", "0.05");

		menu("Edition", "Modifier", "Donnée ...");
		choisir(fichier("docs/roche.jpg"));
		repondre("paysage");
		non();
		// Modifying swaps the two flags, and the empty comment answer keeps the previous "belle
		// roche".
		oui();
		repondre("lycee");
		repondre("");
		menu("Edition", "Enregistrer");
		message("La donnée a été enregistrée avec succès !");
		tr = lire("docs/roche.xml");
		assertThat(Arrays.asList(tr.exporteInfo("typeGeologique"), tr.exporteInfo("reglet"), tr.exporteInfo("zoom"), tr.exporteInfo("niveau"), tr.exporteInfo("commentaire")))
			.containsExactly("paysage", "inactif", "actif", "lycee", "belle roche");
	}

	@Test
	public void supprimerCarteEtDonnee() throws Exception {
		carte("vallee").enregistrer();
		File roche = donnee("docs/roche.jpg", "image", "affleurement");
		activer();
		// Each deletion reports twice: once for the file and once for its metadata.
		menu("Edition", "Supprimer", "Carte ...");
		choisir(fichier("cartes/vallee.jpg"));
		message("La carte a été supprimée avec succès !");
		message("Les métadonnées de la carte ont été supprimées avec succès !");
		menu("Edition", "Supprimer", "Donnée ...");
		choisir(roche);
		message("La donnée a été supprimée avec succès !");
		message("Les métadonnées de la donnée ont été supprimées avec succès !");
		// Both folders end up empty, so the images and their XML files are all gone.
		assertThat(fichier("cartes").list()).isEmpty();
		assertThat(fichier("docs").list()).isEmpty();
	}

	@Test
	public void enregistrerSauveLaCarteAvantLaDonnee() throws Exception {
		carte("vallee").enregistrer();
		activer();
		menu("Edition", "Modifier", "Carte ...");
		choisir(fichier("cartes/vallee.jpg"));
		oui();
		oui();
		repondre("lycee");
		nouveauTexte("note", "college");
		// With a modified map and a new data both open, the first Enregistrer saves only the map.
		// The second saves the data, and then the menu item is disabled.
		menu("Edition", "Enregistrer");
		message("La carte a été enregistrée avec succès !");
		assertThat(fichier("docs/note.xml")).doesNotExist();
		menu("Edition", "Enregistrer");
		message("La donnée a été enregistrée avec succès !");
		assertThat(fichier("docs/note.xml")).exists();
		fenetre.menuItemWithPath("Edition", "Enregistrer").requireDisabled();
	}
}
