/*
 * Drives a student session in the real window. A session starts on a prepared map, and the user
 * moves around it with views, rule, zoom, coordinates and stops. Data are opened from stops and
 * from Docs, the history tree is annotated, the notebook is edited, and the session is saved,
 * reloaded or quit. Most tests start with carteVallee, which writes a map with two views and one
 * stop linked to an image stored in georefs. Results are checked through the component finder, the
 * history text from historique, screen pixels, or the files written to sessions and traces.
 */
package valleTor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.swing.core.MouseButton.LEFT_BUTTON;
import static org.assertj.swing.core.MouseButton.RIGHT_BUTTON;

import cyveTro.Carte;

import cyveTro.Images;

import evreMex.Carnet;
import evreMex.Docs;
import evreMex.Historique;
import evreMex.Visualisation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;

import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.TypeMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.JPopupMenuFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.assertj.swing.fixture.JTreeFixture;
import org.junit.Test;

import velteVo.TraceurCarte;
import velteVo.TraceurDonnee;

/**
 * Les travaux d'une session d'élève, menés depuis la fenêtre.
 */
public class SessionTest extends FenetrePilotee {

	/**
	 * Builds the map vallee with the satellite view from carte plus a topographique view, and stop
	 * 1 at (50, 50) linking roche.jpg under the type affleurement.
	 */
	private File carteVallee() throws Exception {
		TraceurCarte tr = carte("vallee");
		image("cartes/topo.jpg", Color.blue);
		tr.ajouteVue("topographique", "topo.jpg");
		tr.ajouteArret(1, 50, 50);
		tr.ajouteDonneeArret("roche.jpg", 1, "affleurement");
		tr.enregistrer();
		// Stops open their data from georefs, so the linked image and its XML are written there.
		donnee("georefs/roche.jpg", "image", "affleurement");
		return fichier("cartes/vallee.jpg");
	}

	@Test
	public void nouvelleSessionMontreLaCarteEtRemplitLHistorique() throws Exception {
		nouvelleSession("marie", carteVallee());

		assertThat(carteAffichee().getChemin()).isEqualTo(fichier("cartes/vallee.jpg").getPath());
		// The history root is the session name, with the map one level down and the creation date
		// as the next child of the root.
		assertThat(historique()).startsWith("marie\n Carte\n  vallee.jpg\n Date de création\n");
		robot.finder().find(JButtonMatcher.withText("topographique").andShowing());
		// Saving becomes available once a session has started.
		fenetre.menuItemWithPath("Fichier", "Enregistrer la session").requireEnabled();
	}

	@Test
	public void nouvelleSessionRefuseNomsEtCartesInvalides() throws Exception {
		carteVallee();
		// An empty name and a name containing a space are both refused before any file chooser
		// appears.
		for (String nom : new String[] {"", "jean pierre"}) {
			menu("Fichier", "Nouvelle session");
			repondre(nom);
			robot.waitForIdle();
			assertThat(robot.finder().findAll(new TypeMatcher(JFileChooser.class, true))).isEmpty();
		}
		// Three maps are refused in turn: an unsupported png, a jpg without XML, and a jpg whose
		// XML root is image instead of carte.
		image("cartes/plan.png", Color.gray);
		nouvelleSession("marie", fichier("cartes/plan.png"));
		message("Le type de fichier que vous voulez charger n'est pas supporté !");
		image("cartes/nue.jpg", Color.gray);
		nouvelleSession("marie", fichier("cartes/nue.jpg"));
		message("La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !");
		donnee("cartes/photo.jpg", "image", "paysage");
		nouvelleSession("marie", fichier("cartes/photo.jpg"));
		message("La donnée que vous avez voulu charger n'est pas une carte !");
		// Every attempt was refused, so there is no session to save.
		fenetre.menuItemWithPath("Fichier", "Enregistrer la session").requireDisabled();
	}

	@Test
	public void sansConfigurationLeProgrammeSArrete() throws Exception {
		// A working directory without config.xml makes the window report the error and exit.
		System.setProperty("user.dir", dossier.newFolder("vide").getPath());
		// The window is built on its own thread so that this thread stays free to answer the error
		// dialog.
		new Thread(() -> new Interface()).start();
		message("Erreur de chargement du fichier de configuration !!!");
		// Polls for the exit status at most 100 times, 50 ms apart, or five seconds in all. The
		// no-exit security manager records the status in sortie instead of ending the JVM.
		for (int i = 0; i < 100 && sortie == null; i++) Thread.sleep(50);
		assertThat(sortie).isEqualTo(0);
	}
	private void ouvrirArret(Carte c, double zoom, int x, int y, String type, String donnee) {
		// The stop is located where dessine places it at the given zoom, so this also works after
		// zooming.
		robot.click(c, dessine(c, zoom, x, y), RIGHT_BUTTON, 1);
		new JPopupMenuFixture(robot, robot.findActivePopupMenu()).menuItemWithPath(type, donnee).click();
		robot.waitForIdle();
	}

	/** L'historique, une fois sa fenêtre activée par un clic, comme le ferait l'utilisateur. */
	private JTreeFixture arbre() {
		JTreeFixture arbre = fenetre.tree();
		// A click at (2, 2) inside the tree gives it focus before paths are clicked or popups are
		// shown.
		robot.click(arbre.target(), new Point(2, 2));
		return arbre;
	}

	private JTextComponentFixture ecrireCarnet(String texte) {
		JTextPane carnet = robot.finder().findByType(Carnet.class).getTexte();
		// The click gives focus to the notebook text pane so that the typed text lands there.
		robot.click(carnet);
		return new JTextComponentFixture(robot, carnet).enterText(texte);
	}

	private String contenu(JTextPane texte) {
		return GuiActionRunner.execute(() -> texte.getDocument().getText(0, texte.getDocument().getLength()));
	}

	private Color pixel(Component c, int x, int y) throws Exception {
		// Waits for pending painting, then reads the real screen pixel at the component's
		// on-screen origin plus (x, y).
		robot.waitForIdle();
		Point p = GuiActionRunner.execute(() -> c.getLocationOnScreen());
		return new java.awt.Robot().getPixelColor(p.x + x, p.y + y);
	}

	@Test
	public void surLaCarteVuesRegletZoomCoordonneesEtArrets() throws Exception {
		nouvelleSession("marie", carteVallee());
		Carte c = carteAffichee();

		// The topographique button changes both the displayed image and the map path.
		fenetre.button(JButtonMatcher.withText("topographique")).click();
		assertThat(c.getImage().getDescription()).isEqualTo(fichier("cartes/topo.jpg").getPath());
		assertThat(c.getChemin()).isEqualTo(fichier("cartes/topo.jpg").getPath());

		// A left drag draws the rule: a black line starting near the pressed point and a white
		// label near the cursor.
		robot.pressMouse(c, new Point(20, 150), LEFT_BUTTON);
		robot.moveMouse(c, new Point(250, 100));
		assertThat(pixel(c, 43, 145)).as("trait de la réglette, parti du point pressé").isEqualTo(Color.black);
		assertThat(pixel(c, 252, 102)).as("étiquette de la réglette").isEqualTo(Color.white);
		robot.releaseMouse(LEFT_BUTTON);

		robot.moveMouse(c, new Point(100, 100));
		// Before the coordinates display is turned on, the point beside the cursor is not white;
		// afterwards a white frame is drawn there.
		assertThat(pixel(c, 112, 112)).isNotEqualTo(Color.white);
		menu("Affichage", "Coordonnées géographiques");
		robot.moveMouse(c, new Point(100, 100));
		assertThat(pixel(c, 112, 112)).as("cadre des coordonnées").isEqualTo(Color.white);

		// After ten wheel notches, the stop menu is expected at the point that dessine gives for
		// the image point (30, 30) at zoom 0.5.
		robot.rotateMouseWheel(c, 10);
		ouvrirArret(c, 0.5, 30, 30, "affleurement", "roche.jpg");
		Images vue = robot.finder().find(new GenericTypeMatcher<Images>(Images.class) {
			protected boolean isMatching(Images i) {
				return i.getClass() == Images.class;
			}
		});
		assertThat(vue.getChemin()).isEqualTo(fichier("georefs/roche.jpg").getPath());
		// Opening the data adds an Arrêt 1 node with the data name as its child.
		assertThat(historique()).endsWith(" Arrêt 1\n  roche.jpg\n");
		// Once a data item is open, the coordinates menu item is disabled.
		fenetre.menuItemWithPath("Affichage", "Coordonnées géographiques").requireDisabled();
	}

	@Test
	public void historiqueRouvreAnnoteEtModifie() throws Exception {
		nouvelleSession("marie", carteVallee());
		ouvrirArret(carteAffichee(), 1, 50, 50, "affleurement", "roche.jpg");
		// Clicking the map node in the history shows the map again after the data.
		arbre().clickPath("marie/Carte/vallee.jpg");
		assertThat(carteAffichee().getChemin()).endsWith("vallee.jpg");

		// An annotation becomes a child of the annotated node, labelled "Annotation : " followed
		// by its text.
		arbre().showPopupMenuAt("marie/Arrêt 1/roche.jpg").menuItemWithPath("Annoter").click();
		repondre("faille visible");
		arbre().showPopupMenuAt("marie/Carte/vallee.jpg").menuItemWithPath("Annoter").click();
		repondre("faille visible");
		// Modifying the map annotation replaces its text. In the session file it moves last among
		// the annotations, yet after reloading it still sits under vallee.jpg.
		arbre().showPopupMenuAt("marie/Carte/vallee.jpg/Annotation : faille visible").menuItemWithPath("Modifier").click();
		repondre("faille normale");
		menu("Fichier", "Enregistrer la session");
		message("La session a été enregistrée avec succès !");

		menu("Fichier", "Charger une session ...");
		// The only file in sessions is the one just saved.
		choisir(fichier("sessions").listFiles()[0]);
		assertThat(historique()).contains("  vallee.jpg\n   Annotation : faille normale\n Date")
			.endsWith("  roche.jpg\n   Annotation : faille visible\n");
	}

	@Test
	public void carnetSaisieCopierCouperCollerEtInsertions() throws Exception {
		nouvelleSession("marie", carteVallee());
		menu("Fichier", "Enregistrer la session");
		message("La session a été enregistrée avec succès !");
		JTextPane texte = robot.finder().findByType(Carnet.class).getTexte();
		JTextComponentFixture carnet = ecrireCarnet("gneiss");
		// The save item is checked as enabled after typing in the notebook.
		fenetre.menuItemWithPath("Fichier", "Enregistrer la session").requireEnabled();

		carnet.selectAll();
		menu("Carnet", "Couper");
		// Cutting everything leaves the notebook empty, and pasting brings back gneiss.
		carnet.requireText("");
		menu("Carnet", "Coller");
		carnet.selectAll();
		menu("Carnet", "Copier");
		// Caret 6 is the end of "gneiss", so pasting the copied word gives "gneissgneiss".
		GuiActionRunner.execute(() -> carnet.target().setCaretPosition(6));
		menu("Carnet", "Coller");
		carnet.requireText("gneissgneiss");

		menu("Carnet", "Insertion depuis la zone de visualisation /!\\");
		// The image from the visualisation zone is inserted as an icon at offset 12, right after
		// the twelve typed characters.
		assertThat(texte.getStyledDocument().getCharacterElement(12).getAttributes().getAttribute(StyleConstants.IconAttribute)).isNotNull();

		menu("Outils", "Docs");
		choisir(donnee("docs/granite.txt", "texte", "paysage"));
		GuiActionRunner.execute(() -> robot.finder().findByType(Docs.class, false).exporteTexte().selectAll());
		menu("Carnet", "Insertion depuis la zone de Docs /!\\");
		// The selected Docs text is appended after the icon.
		assertThat(carnet.target().getText()).endsWith("Granite rose à gros grains");
	}

	@Test
	public void docsOuvreImagesEtTextes() throws Exception {
		nouvelleSession("marie", carteVallee());
		Docs docs = robot.finder().findByType(Docs.class, false);
		menu("Outils", "Docs");
		choisir(donnee("docs/roche.jpg", "image", "affleurement"));
		// Docs takes a nonzero size once something is opened in it.
		assertThat(Arrays.asList(docs.getWidth(), docs.getHeight())).allMatch(taille -> taille > 0);
		assertThat(docs.exporteImage().getDescription()).isEqualTo(fichier("docs/roche.jpg").getPath());

		menu("Outils", "Docs");
		choisir(donnee("docs/granite.txt", "texte", "paysage"));
		assertThat(docs.exporteTexte().getText()).isEqualTo("Granite rose à gros grains");

		// An RTF text with bold markup is shown as its words alone, without the control words.
		Files.writeString(fichier("docs/schiste.rtf").toPath(), "{\\rtf1\\ansi Schiste {\\b ardoisier}}");
		new TraceurDonnee(fichier("docs/schiste.xml").getPath(), "texte").enregistrer();
		menu("Outils", "Docs");
		choisir(fichier("docs/schiste.rtf"));
		assertThat(contenu(docs.exporteTexte()).trim()).isEqualTo("Schiste ardoisier");
		// The history lists the Docs image by its name but the text by its full path.
		assertThat(historique()).contains(" Docs\n  roche.jpg\n  " + fichier("docs/granite.txt").getPath() + "\n");
	}

	@Test
	public void docsRefuseLesAutresDonnees() throws Exception {
		nouvelleSession("marie", carteVallee());
		menu("Outils", "Docs");
		// A map, an image without XML and a bmp are each refused with their own message, and none
		// of them adds a Docs node.
		choisir(fichier("cartes/vallee.jpg"));
		message("La donnée que vous avez voulu charger n'est pas une image !");
		menu("Outils", "Docs");
		choisir(image("docs/nue.jpg", Color.gray));
		message("La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !");
		menu("Outils", "Docs");
		choisir(image("docs/scan.bmp", Color.gray));
		message("Le type de fichier que vous voulez charger n'est pas supporté !");
		assertThat(historique()).doesNotContain("Docs");
	}

	@Test
	public void sessionEnregistreeEstRechargeeALIdentique() throws Exception {
		nouvelleSession("marie", carteVallee());
		menu("Outils", "Docs");
		choisir(donnee("docs/lame.jpg", "image", "lame-mince"));
		menu("Outils", "Docs");
		choisir(donnee("docs/granite.txt", "texte", "paysage"));
		ouvrirArret(carteAffichee(), 1, 50, 50, "affleurement", "roche.jpg");
		arbre().showPopupMenuAt("marie/Arrêt 1/roche.jpg").menuItemWithPath("Annoter").click();
		repondre("pli couché");
		ecrireCarnet("note 1");
		// The whole history text is kept to compare it with the reloaded one.
		String avant = historique();
		menu("Fichier", "Enregistrer la session");
		message("La session a été enregistrée avec succès !");

		menu("Fichier", "Nouvelle session");
		// The empty name is refused, so loading proceeds from the current window.
		repondre("");
		menu("Fichier", "Charger une session ...");
		choisir(fichier("sessions").listFiles()[0]);
		// The history, the notebook text, the displayed map, and the data opened from the stop and
		// from Docs all come back.
		assertThat(historique()).isEqualTo(avant);
		assertThat(robot.finder().findByType(Carnet.class).exporteTexte()).isEqualTo("note 1");
		assertThat(carteAffichee().getChemin()).isEqualTo(fichier("cartes/vallee.jpg").getPath());
		arbre().clickPath("marie/Arrêt 1/roche.jpg");
		assertThat(robot.finder().findByType(Visualisation.class).exporteImage().getDescription()).endsWith("roche.jpg");
		arbre().clickPath("marie/Docs/lame.jpg");
		assertThat(robot.finder().findByType(Docs.class, false).exporteImage().getDescription()).isEqualTo(fichier("docs/lame.jpg").getPath());
	}

	@Test
	public void affichageMontreEtCacheLesZones() throws Exception {
		nouvelleSession("marie", carteVallee());
		menu("Outils", "Docs");
		choisir(donnee("docs/lame.jpg", "image", "lame-mince"));
		Interface i = (Interface) fenetre.target();
		// The stop display starts on, and the Arrêts item turns it off.
		assertThat(i.isAffichageArretsActif()).isTrue();
		menu("Affichage", "Arrêts");
		assertThat(i.isAffichageArretsActif()).isFalse();
		Class<?>[] zones = {Historique.class, Visualisation.class, Docs.class, Carnet.class};
		String[] cases = {"Historique", "Visualisation", "Docs", "Carnet"};
		for (int n = 0; n < zones.length; n++) {
			// The exact class match finds each zone without catching subclasses.
			Component zone = robot.finder().find(new TypeMatcherExact(zones[n]));
			assertThat(zone.isVisible()).isTrue();
			menu("Affichage", cases[n]);
			assertThat(zone.isVisible()).as(cases[n]).isFalse();
			menu("Affichage", cases[n]);
			// Once shown again, each zone gets a nonzero size back.
			assertThat(Arrays.asList(zone.getWidth(), zone.getHeight())).as(cases[n]).allMatch(taille -> taille > 0);
		}
	}

	@Test
	public void quitterEcritLesTraces() throws Exception {
		nouvelleSession("marie", carteVallee());
		Carte c = carteAffichee();
		// A map click before quitting, so that a carte/clic entry is traced.
		clic(c, 200, 150, LEFT_BUTTON);
		menu("Fichier", "Quitter");
		dialogue().requireMessage("Voulez-vous sauvegarder votre session?");
		non();
		assertThat(sortie).isEqualTo(0);
		File[] traces = fichier("traces").listFiles();
		assertThat(traces).hasSize(1);
		// Whitespace from pretty printing is removed before looking for nested tags such as
		// <menu><quitter>.
		assertThat(Files.readString(traces[0].toPath()).replaceAll("\\s", ""))
			.contains("<menu><nouvelleSession>", "<reglet><depart>", "<reglet><fin>", "<carte><clic>", "<menu><quitter>");
		// Answering no writes the traces but no session.
		assertThat(fichier("sessions").list()).isEmpty();
	}

	@Test
	public void fermerLaFenetreProposeDEnregistrer() throws Exception {
		nouvelleSession("marie", carteVallee());
		// Closing the frame asks the save question; yes saves one session and one trace file
		// before exiting with status 0.
		fenetre.close();
		oui();
		message("La session a été enregistrée avec succès !");
		assertThat(sortie).isEqualTo(0);
		assertThat(fichier("sessions").list()).hasSize(1);
		assertThat(fichier("traces").list()).hasSize(1);
	}

	@Test
	public void aProposEtSectionsEnConstruction() {
		fenetre.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
			protected boolean isMatching(JMenuItem item) {
				// The about item is matched by the start of its text.
				return item.getText().startsWith("A propos");
			}
		}).click();
		JOptionPane pane = dialogue().requireTitle("A PROPOS").target();
		// The about dialog carries an icon with a positive width.
		assertThat(pane.getIcon().getIconWidth()).isPositive();
		valider(pane, "OK");
		// Each of these four items only shows the in-development message.
		for (String[] chemin : new String[][] {{"Outils", "Calendrier"}, {"Outils", "Lexique"}, {"Outils", "Parametrage"}, {"?", "Aide"}}) {
			menu(chemin);
			message("Section en cours de developpement.");
		}
	}

	/**
	 * Matches components whose class is exactly type; the false argument lets hidden components
	 * match as well.
	 */
	private static class TypeMatcherExact extends GenericTypeMatcher<Component> {
		private final Class<?> type;
		TypeMatcherExact(Class<?> type) {
			super(Component.class, false);
			this.type = type;
		}
		protected boolean isMatching(Component c) {
			return c.getClass() == type;
		}
	}
}
