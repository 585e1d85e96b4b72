package valleTor;

import static org.assertj.swing.core.BasicRobot.robotWithNewAwtHierarchy;
import static org.assertj.swing.finder.JFileChooserFinder.findFileChooser;
import static org.assertj.swing.finder.JOptionPaneFinder.findOptionPane;

import cyveTro.Carte;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.assertj.swing.core.MouseButton;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.security.NoExitSecurityManagerInstaller;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import velteVo.TraceurCarte;
import velteVo.TraceurDonnee;

/**
 * Lance la vraie fenêtre du programme dans un dossier de travail neuf, avec le config.xml du projet,
 * et la pilote comme un utilisateur : menus, boîtes de dialogue, sélecteurs de fichiers, clics.
 */
public abstract class FenetrePilotee {
	@Rule public TemporaryFolder dossier = new TemporaryFolder();
	protected File travail;
	protected Robot robot;
	protected FrameFixture fenetre;
	protected Integer sortie = null;
	private NoExitSecurityManagerInstaller sansSortie;

	@Before
	public void lancer() throws Exception {
		// Un point dans le chemin : les métadonnées se trouvent par le dernier point du nom.
		travail = dossier.newFolder("travail.terrain");
		// config.xml and logo.jpg are read from the project directory, so the tests must run from
		// there.
		Files.copy(new File("config.xml").toPath(), fichier("config.xml").toPath());
		Files.copy(new File("logo.jpg").toPath(), fichier("logo.jpg").toPath());
		// The folders exist from the start, so that list() on them gives an array rather than
		// null.
		for (String d : new String[] {"traces", "donnees", "sessions", "cartes", "docs", "georefs"}) {
			fichier(d).mkdir();
		}
		// The program is expected to find its files through user.dir, which now points to the
		// working folder.
		System.setProperty("user.dir", travail.getPath());
		// System.exit is intercepted and its status stored in sortie. The JVM running the tests
		// therefore keeps going, and tests can check the status.
		sansSortie = NoExitSecurityManagerInstaller.installNoExitSecurityManager(statut -> sortie = statut);
		robot = robotWithNewAwtHierarchy();
		robot.settings().delayBetweenEvents(20);
		// The window is built on the event dispatch thread.
		Interface i = GuiActionRunner.execute(() -> new Interface());
		fenetre = new FrameFixture(robot, i);
	}

	@After
	public void fermer() {
		robot.cleanUp();
		sansSortie.uninstall();
	}

	protected File fichier(String chemin) {
		return new File(travail, chemin);
	}

	protected File image(String chemin, Color couleur) throws Exception {
		BufferedImage im = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(couleur);
		g.fillRect(0, 0, 300, 200);
		g.dispose();
		File f = fichier(chemin);
		ImageIO.write(im, "jpg", f);
		return f;
	}

	/** Carte cartes/nom.jpg et ses métadonnées, que le test complète puis enregistre. */
	protected TraceurCarte carte(String nom) throws Exception {
		image("cartes/" + nom + ".jpg", Color.green);
		TraceurCarte tr = new TraceurCarte(fichier("cartes/" + nom + ".xml").getPath(), "carte");
		tr.ajouterElt("reglet", "actif");
		tr.ajouterElt("zoom", "actif");
		tr.ajouterElt("unite", "km");
		tr.ajouteVue("satellite", nom + ".jpg");
		return tr;
	}

	/** Donnée (image .jpg ou texte .txt) et ses métadonnées enregistrées à côté. */
	protected File donnee(String chemin, String racine, String typeGeologique) throws Exception {
		File f = fichier(chemin);
		if (chemin.endsWith(".txt")) Files.writeString(f.toPath(), "Granite rose à gros grains");
		else image(chemin, Color.red);
		// Swaps a lower-case extension for .xml: "docs/roche.jpg" becomes "docs/roche.xml".
		TraceurDonnee tr = new TraceurDonnee(f.getPath().replaceFirst("\\.[a-z]+$", ".xml"), racine);
		tr.ajouterElt("typeGeologique", typeGeologique);
		tr.ajouterElt("reglet", "actif");
		tr.ajouterElt("zoom", "actif");
		tr.enregistrer();
		return f;
	}

	protected void menu(String... chemin) {
		fenetre.menuItemWithPath(chemin).click();
	}

	/** La boîte de dialogue affichée ; on y répond en lui donnant sa valeur, comme ses boutons. */
	protected JOptionPaneFixture dialogue() {
		// Waits up to 10 seconds for the dialog to appear.
		return findOptionPane().withTimeout(10000).using(robot);
	}

	protected void valider(JOptionPane pane, Object valeur) {
		// Setting the value closes the option pane as a button press would. waitForIdle lets the
		// program act on it before the next step.
		GuiActionRunner.execute(() -> pane.setValue(valeur));
		robot.waitForIdle();
	}

	protected void message(String texte) {
		JOptionPaneFixture d = dialogue();
		d.requireMessage(texte);
		valider(d.target(), JOptionPane.OK_OPTION);
	}

	protected void repondre(String texte) {
		JOptionPane pane = dialogue().target();
		// The typed text must be in place before the pane closes, because an input dialog reads it
		// at that moment.
		GuiActionRunner.execute(() -> pane.setInputValue(texte));
		valider(pane, JOptionPane.OK_OPTION);
	}

	protected void oui() {
		valider(dialogue().target(), JOptionPane.YES_OPTION);
	}

	protected void non() {
		valider(dialogue().target(), JOptionPane.NO_OPTION);
	}

	/** Choisit f, en passant au filtre "tous les fichiers" si le filtre courant le cache. */
	protected void choisir(File f) {
		JFileChooser chooser = findFileChooser().withTimeout(10000).using(robot).target();
		GuiActionRunner.execute(() -> {
			// Without this step a file hidden by the program's filter could not be selected.
			if (!chooser.getFileFilter().accept(f)) chooser.setFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		robot.waitForIdle();
	}

	protected void nouvelleSession(String nom, File carte) {
		menu("Fichier", "Nouvelle session");
		repondre(nom);
		choisir(carte);
	}

	protected void activerEdition(String motDePasse, String reponse) {
		menu("Edition", "Activer");
		JOptionPane pane = dialogue().requireMessage("Saisissez le mot de passe.").target();
		// In this dialog the password field is the first option, and "Valider" is the value of the
		// button that confirms it.
		GuiActionRunner.execute(() -> ((JPasswordField) pane.getOptions()[0]).setText(motDePasse));
		valider(pane, "Valider");
		message(reponse);
	}

	protected Carte carteAffichee() {
		return robot.finder().findByType(Carte.class, true);
	}

	/** Point de la zone où la carte, centrée quand elle y tient, dessine au zoom donné le point (x, y) de son image. */
	protected Point dessine(Carte carte, double zoom, int x, int y) {
		// With a 300-pixel image at zoom 1 in a 400-pixel-wide area, x = 20 is drawn at 50 + 20 =
		// 70.
		return GuiActionRunner.execute(() -> new Point(
			(int) ((carte.getWidth() - carte.getImage().getIconWidth() * zoom) / 2 + x * zoom),
			(int) ((carte.getHeight() - carte.getImage().getIconHeight() * zoom) / 2 + y * zoom)));
	}

	/** Clic sur le point (x, y) de l'image de la carte, là où il est dessiné. */
	protected void clic(Carte carte, int x, int y, MouseButton bouton) {
		robot.click(carte, dessine(carte, 1, x, y), bouton, 1);
	}

	protected void glisser(Carte carte, Point depart, Point arrivee, MouseButton bouton) {
		robot.pressMouse(carte, depart, bouton);
		// One move halfway, then one at the end, so the component sees a drag in progress before
		// the release.
		robot.moveMouse(carte, new Point((depart.x + arrivee.x) / 2, (depart.y + arrivee.y) / 2));
		robot.moveMouse(carte, arrivee);
		robot.releaseMouse(bouton);
	}

	/** Libellés de l'historique, en ordre préfixe, indentés d'un espace par niveau. */
	protected String historique() {
		javax.swing.JTree arbre = robot.finder().findByType(javax.swing.JTree.class, true);
		return GuiActionRunner.execute(() -> {
			StringBuilder sb = new StringBuilder();
			java.util.Enumeration e = ((DefaultMutableTreeNode) arbre.getModel().getRoot()).preorderEnumeration();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				// Example output: "marie\n Carte\n  vallee.jpg\n".
				sb.append(" ".repeat(n.getLevel())).append(n).append('\n');
			}
			return sb.toString();
		});
	}
}
