/*
 * Builds and drives the main window of the Géonote application: a JFrame whose constructor reads
 * config.xml from the working directory, lays out four panes (history, visualisation, docs,
 * notebook) in nested split panes, and wires each menu item to a private handler. Sessions, map
 * metadata, data metadata and usage traces are each held by a separate traceur object; handlers
 * load them from the XML file beside the chosen file, push their contents into the panes, and set
 * the flags sauvé, carteModifiée and docsModifié. majAffichage is the one place that turns those
 * flags and the Affichage checkboxes into pane visibility, menu enablement and the title, so many
 * handlers end by calling it. Edit mode is entered only after the password dialog, and
 * confirmation offers to save pending work before a session change, an edit-mode switch or exit.
 */
package valleTor;

import velteVo.FiltreExtensible;
import velteVo.Traceur;
import velteVo.TraceurCarte;
import velteVo.TraceurDonnee;
import velteVo.TraceurSession;
import velteVo.TraceurTraces;

import evreMex.Carnet;
import evreMex.Docs;
import evreMex.Historique;
import evreMex.Visualisation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class Interface extends JFrame {

    /**
     * Shown in the window title, the console banner and the about dialog.
     */
    static final String version = "0.5a";

    // Les "fenêtres" de l'interface.
    private Historique historique = null;
    private Carnet carnet = null;
    private Visualisation visualisation = null;
    private Docs docs = null;

    // Les objets splitPanes.
    private JSplitPane splitPane1 = null;
    /**
     * splitPane2 sits in the right side of splitPane1, and splitPanePrincipal stacks splitPane1
     * above the notebook; repaintSplit resets all three dividers together.
     */
    private JSplitPane splitPane2 = null;
    private JSplitPane splitPanePrincipal = null;

    // Dimensions minimales de la fenêtre.
    private int hauteurMin = 480;
    /**
     * Defaults only: the constructor overwrites both from the config keys largeur and hauteur, and
     * they then serve as both the starting size and the minimum size of the frame.
     */
    private int largeurMin = 640;

    // Les TraceurCarte, TraceurDonnee, TraceurSession et TraceurTraces.
    private TraceurCarte traceurCarteEdition = null;
    /**
     * traceurCarteEdition is created by nouvCarte or modifCarte and traceurDonneeEdition by
     * nouvDonnee or modifDonnee; both stay null until then, so the edit callbacks that write into
     * them depend on one of those steps having run.
     */
    private TraceurDonnee traceurDonneeEdition = null;
    /**
     * Null until nouvelleSession or chargerSession succeeds; ajoutArretHisto, annoter,
     * modifAnnotation, chargerDocs and enregistrerSession all write into it.
     */
    private TraceurSession traceurSession = null;
    /**
     * Created at the end of the constructor, one file per run, and written out by quitter only
     * when tracesActives is true.
     */
    private TraceurTraces traceurTraces = null;

    // Les états d'affichage et d'édition.
    private boolean affichageArretsActif = true;
    /**
     * Exposed to other panes through isAffichageArretsActif and isAffichageCoordActif;
     * majAffichage copies them from the checkboxes while the visualisation is shown and overrides
     * them in edit mode.
     */
    private boolean affichageCoordActif = false;
    /**
     * True once a map's metadata is open for editing; it enables the new-view, delete-stop and
     * delete-link items and is cleared when a datum is edited or edit mode is left.
     */
    private boolean carteEnEdition = false;
    /**
     * Pending-save flags for the edited map and datum: confirmation asks about each, and
     * enregEditM stays enabled while either is true.
     */
    private boolean carteModifiée = false;
    private boolean docsModifié = false;
    /**
     * Set by activation; while false, the save item and the Carnet, Affichage and Docs menus stay
     * disabled even outside edit mode.
     */
    private boolean fenetreActive = false;
    private boolean modeEdition = false;
    /**
     * Armed by suppArret and suppLien, read through isModeSuppArret and isModeSuppLien, and
     * cleared by suppArretEffectue and suppLienEffectue.
     */
    private boolean modeSuppArret = false;
    private boolean modeSuppLien = false;
    /**
     * Read from the config key traces; only the exact value actives turns it on, since matches
     * compares the whole string.
     */
    private boolean tracesActives = true;

    // Etat de la session (modifiée ou sauvée ?)
    private boolean sauvé = true;

    // Le nom d'utilisateur et les paramètres issus du fichier de configuration.
    private String userName = "";
    /**
     * Each espace* path is the working directory followed by the config value, so folder values in
     * config.xml are relative to where the program was started; the extensions* strings are later
     * searched with contains.
     */
    private String espaceCartes = "";
    private String espaceDeTravail = "";
    private String espaceDocs = "";
    private String espaceDonnees = "";
    private String espaceGeorefs = "";
    private String espaceSessions = "";
    private String espaceTraces = "";
    private String extensionsCartes = "";
    private String extensionsDocs = "";
    private String extensionsTextes = "";

    // Les noms de fichiers de sauvegarde.
    private String nomFichierSession = "";
    /**
     * Built in the constructor from the start time; nomFichierSession is built in nouvelleSession.
     */
    private String nomFichierTraces = "";

    // Le menu général.
    private JMenuBar barreM = null;

    // Les menus de la barre.
    private JMenu affichageM = null;
    private JMenu aideM = null;
    private JMenu carnetM = null;
    private JMenu fichierM = null; 
    private JMenu editionM = null;
    private JMenu nouvM = null;
    private JMenu modifM = null;
    private JMenu suppM = null;
    private JMenu outilsM = null;

    // Les items du menu principal "Fichier".
    private JMenuItem chargSessionM = null;
    private JMenuItem enregM = null;
    private JMenuItem nouvSessionM = null;
    private JMenuItem quitterM = null;

    // Les items du menu "Carnet".
    private JMenuItem collerM = null;
    private JMenuItem copierM = null;
    private JMenuItem couperM = null;
    private JMenuItem insertionDocsM = null;
    private JMenuItem insertionVisuM = null;

    // Les items du menu "Affichage".
    private JCheckBoxMenuItem arretsCB = null;
    private JCheckBoxMenuItem carnetCB = null;
    private JCheckBoxMenuItem coordCB = null;
    private JCheckBoxMenuItem docsCB = null;
    private JCheckBoxMenuItem historiqueCB = null;
    private JCheckBoxMenuItem visualisationCB = null;

    // Les items du menu "?".
    private JMenuItem aproposM = null;
    private JMenuItem helpM = null;

    // Les items du menu "Edition".
    private JMenuItem edActiverM = null;
    private JMenuItem edDesactiverM = null;
    private JMenuItem enregEditM = null;
    private JMenuItem modifCarteM = null;
    private JMenuItem modifDocsM = null;

    // Les sous-items du sous-menu "Editon > Nouveau".
    private JMenuItem nouvCarteM = null;
    private JMenuItem nouvDocsM = null;
    /**
     * Starts disabled below; majAffichage enables it only while carteEnEdition is true.
     */
    private JMenuItem nouvVueM = null;

    // Les sous-items du sous-menu "Editon > Supprimer".
    private JMenuItem suppArretM = null;
    private JMenuItem suppCarteM = null;
    private JMenuItem suppDocsM = null;
    private JMenuItem suppLienM = null;

    // Les sous-items du sous-menu "Outils".
    private JMenuItem calendrierM = null;
    private JMenuItem docsM = null;
    private JMenuItem lexiqueM = null;
    private JMenuItem parametrageM = null;

    /**
     * A failed configuration load ends the program before any pane or menu is built; otherwise
     * panes, split panes, menus and listeners are built in that order and the trace file name is
     * fixed last.
     */
    public Interface() {
        super("  Géonote " + version);

        // Esthétique de la fenêtre.
        try {
            // A look-and-feel that cannot be set is ignored and Swing keeps its default one.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {}
        this.setLayout(new BorderLayout());

        // La version de JRE installée (à vérifier dans la console).
        System.out.println("JRE " + System.getProperty("java.version"));
        System.out.println("Geonote " + version);

        // Chargement des paramètres de configuration.
        espaceDeTravail = System.getProperty("user.dir") + File.separator;
        Traceur config = new Traceur();
        // charger reports success as a boolean; on false the else branch shows a warning and
        // exits.
        boolean result = config.charger(espaceDeTravail + "config.xml");

        if (result) {
            espaceTraces = espaceDeTravail + config.exporteInfo("espaceTraces");
            espaceDonnees = espaceDeTravail + config.exporteInfo("espaceDonnees");
            espaceSessions = espaceDeTravail + config.exporteInfo("espaceSessions");
            espaceCartes = espaceDeTravail + config.exporteInfo("espaceCartes");
            espaceDocs = espaceDeTravail + config.exporteInfo("espaceDocs");
            espaceGeorefs = espaceDeTravail + config.exporteInfo("espaceGeorefs");
            extensionsCartes = config.exporteInfo("extensionsCartes");
            extensionsDocs = config.exporteInfo("extensionsDocs");
            extensionsTextes = config.exporteInfo("extensionsTextes");
            String largeur = config.exporteInfo("largeur");
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which aborts
            // construction.
            largeurMin = Integer.parseInt(largeur);
            String hauteur = config.exporteInfo("hauteur");
            hauteurMin = Integer.parseInt(hauteur);
            tracesActives = config.exporteInfo("traces").matches("actives");

            setSize(new Dimension(largeurMin, hauteurMin));
            setMinimumSize(new Dimension(largeurMin, hauteurMin));

        } else {
            // A throwaway parentless JFrame serves as dialog owner here, as in many dialogs of
            // this class.
            JOptionPane.showMessageDialog(new JFrame(), "Erreur de chargement du fichier de configuration !!!", "ERREUR !", JOptionPane.WARNING_MESSAGE);
            System.out.println("Erreur de chargement du fichier de configuration !!!");
            System.exit(0);
        }

        // Paramètrage de la fenêtre.
        setLocationRelativeTo(null);
        setResizable(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Instanciation.
        historique = new Historique(this);
        visualisation = new Visualisation(this);
        carnet = new Carnet(this);
        docs = new Docs(this);

        // La SplitPanePrincipale.
        splitPanePrincipal = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // getHeight is still the configured height set above, so with 480 the notebook divider
        // starts at 360, three quarters down; repaintSplit later reapplies the same ratio from the
        // real size.
        splitPanePrincipal.setDividerLocation(getHeight() * 3 / 4);
        splitPanePrincipal.setPreferredSize(new Dimension(largeurMin, hauteurMin));
        splitPanePrincipal.setMinimumSize(new Dimension(largeurMin, hauteurMin));

        // Les splitPanes 1 et 2.
        splitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // With a width of 640 the history divider sits at 160 and the visualisation/docs divider
        // at 240, the latter measured from splitPane2's own left edge.
        splitPane1.setDividerLocation(getWidth() / 4);
        splitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane2.setDividerLocation(getWidth() * 3 / 8);

        // Les bordures des splitPanes.
        splitPane1.setBorder(null);
        splitPane2.setBorder(null);
        splitPanePrincipal.setDividerSize(4);
        splitPane1.setDividerSize(4);
        splitPane2.setDividerSize(4);

        // Position des fenêtres.
        splitPane2.setLeftComponent(visualisation);
        splitPane2.setRightComponent(docs);

        splitPane1.setLeftComponent(historique);
        splitPane1.setRightComponent(splitPane2);

        splitPanePrincipal.setTopComponent(splitPane1);
        splitPanePrincipal.setBottomComponent(carnet);

        add(splitPanePrincipal, BorderLayout.CENTER);

        // Le menu général.
        barreM = new JMenuBar();
        setJMenuBar(barreM);

        // Initialisation des menus.
        fichierM = new JMenu("Fichier");
        fichierM.setMnemonic(KeyEvent.VK_F);
        barreM.add(fichierM);

        nouvSessionM = new JMenuItem("Nouvelle session");
        nouvSessionM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        nouvSessionM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    nouvelleSession();
                }
            }
        );
        fichierM.add(nouvSessionM);

        chargSessionM = new JMenuItem("Charger une session ...");
        chargSessionM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chargerSession();
                }
            }
        );
        fichierM.add(chargSessionM);

        enregM = new JMenuItem("Enregistrer la session");
        enregM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        enregM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    enregistrerSession();
                }
            }
        );
        fichierM.add(enregM);
        fichierM.addSeparator();

        quitterM = new JMenuItem("Quitter");
        quitterM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
        quitterM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    quitter();
                }
            }
        );
        fichierM.add(quitterM);

        carnetM = new JMenu("Carnet");
        carnetM.setMnemonic(KeyEvent.VK_C);
        barreM.add(carnetM);

        copierM = new JMenuItem("Copier");
        copierM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
        copierM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// The notebook is disabled until a session is activated, so these shortcuts do
                	// nothing before then; copying leaves sauvé alone, while cut and paste mark
                	// the session unsaved.
                	if (carnet.isEnabled()) {
                        carnet.copier();
                        majAffichage();
                	}
                }
            }
        );
        carnetM.add(copierM);

        couperM = new JMenuItem("Couper");
        couperM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
        couperM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	if (carnet.isEnabled()) {
                        carnet.couper();
                        sauvé = false;
                        majAffichage();
                	}
                }
            }
        );
        carnetM.add(couperM);

        collerM = new JMenuItem("Coller");
        collerM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
        collerM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	if (carnet.isEnabled()) {
                        carnet.coller();
                        sauvé = false;
                        majAffichage();
                	}
                }
            }
        );
        carnetM.add(collerM);

        insertionVisuM = new JMenuItem("Insertion depuis la zone de visualisation /!\\");
        insertionVisuM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    insertDepuis("visualisation");
                }
            }
        );
        carnetM.add(insertionVisuM);

        insertionDocsM = new JMenuItem("Insertion depuis la zone de Docs /!\\");
        insertionDocsM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The Docs item passes cours, the key insertDepuis maps to the docs pane.
                    insertDepuis("cours");
                }
            }
        );
        carnetM.add(insertionDocsM);

        affichageM = new JMenu("Affichage");
        affichageM.setMnemonic(KeyEvent.VK_A);
        barreM.add(affichageM);

        coordCB = new JCheckBoxMenuItem("Coordonnées géographiques");
        // Initial states: coordinates and Docs start unticked, the others ticked; majAffichage may
        // still untick or disable them.
        coordCB.setSelected(false);
        coordCB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each checkbox only re-runs majAffichage, which reads all of them at once.
                    majAffichage();
                }
            }
        );
        affichageM.add(coordCB);

        arretsCB = new JCheckBoxMenuItem("Arrêts");
        arretsCB.setSelected(true);
        arretsCB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    majAffichage();
                }
            }
        );
        affichageM.add(arretsCB);

        historiqueCB = new JCheckBoxMenuItem("Historique");
        historiqueCB.setSelected(true);
        historiqueCB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    majAffichage();
                }
            }
        );
        affichageM.add(historiqueCB);

        visualisationCB = new JCheckBoxMenuItem("Visualisation");
        visualisationCB.setSelected(true);
        visualisationCB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    majAffichage();
                }
            }
        );
        affichageM.add(visualisationCB);

        docsCB = new JCheckBoxMenuItem("Docs");
        docsCB.setSelected(false);
        docsCB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    majAffichage();
                }
            }
        );
        affichageM.add(docsCB);

        carnetCB = new JCheckBoxMenuItem("Carnet");
        carnetCB.setSelected(true);
        carnetCB.addActionListener(
           new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   majAffichage();
               }
           }
        );
        affichageM.add(carnetCB);

        outilsM = new JMenu("Outils");
        outilsM.setMnemonic(KeyEvent.VK_O);
        barreM.add(outilsM);

        docsM = new JMenuItem("Docs");
        docsM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chargerDocs();
                }
            }
        );
        outilsM.add(docsM);

        calendrierM = new JMenuItem("Calendrier");
        calendrierM.addActionListener(
           new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   lancementCalendrier();
               }
           }
        );
        outilsM.add(calendrierM);

        lexiqueM = new JMenuItem("Lexique");
        lexiqueM.addActionListener(
           new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    enConstruction();
               }
           }
        );
        outilsM.add(lexiqueM);

        parametrageM = new JMenuItem("Parametrage");
        parametrageM.addActionListener(
              new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                      enConstruction();
                  }
              }
           );
        outilsM.add(parametrageM);

        editionM = new JMenu("Edition");
        barreM.add(editionM);

        edActiverM = new JMenuItem("Activer");
        edActiverM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // true asks for the password first; false leaves edit mode without one.
                    activerEdition(true);
                }
            }
        );
        editionM.add(edActiverM);

        edDesactiverM = new JMenuItem("Desactiver");
        edDesactiverM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    activerEdition(false);
                }
            }
        );
        editionM.add(edDesactiverM);
        editionM.addSeparator();

        nouvM = new JMenu("Nouveau");
        editionM.add(nouvM);

        nouvCarteM = new JMenuItem("Carte ...");
        nouvCarteM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    nouvCarte();
                }
            }
        );
        nouvM.add(nouvCarteM);

        nouvVueM = new JMenuItem("Vue ...");
        nouvVueM.addActionListener(
           new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   nouvVue();
               }
           }
        );
        nouvVueM.setEnabled(false);
        nouvM.add(nouvVueM);

        nouvDocsM = new JMenuItem("Donnée ...");
        nouvDocsM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    nouvDonnee();
                }
            }
        );
        nouvM.add(nouvDocsM);

        modifM = new JMenu("Modifier");
        editionM.add(modifM);

        modifCarteM = new JMenuItem("Carte ...");
        modifCarteM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    modifCarte();
                }
            }
        );
        modifM.add(modifCarteM);

        modifDocsM = new JMenuItem("Donnée ...");
        modifDocsM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    modifDonnee();
                }
            }
        );
        modifM.add(modifDocsM);

        suppM = new JMenu("Supprimer");
        editionM.add(suppM);

        suppCarteM = new JMenuItem("Carte ...");
        suppCarteM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    suppCarte();
                }
            }
        );
        suppM.add(suppCarteM);

        suppArretM = new JMenuItem("Arret ...");
        suppArretM.addActionListener(
           new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   suppArret();
               }
           }
        );
        suppM.add(suppArretM);

        suppLienM = new JMenuItem("Lien ...");
        suppLienM.addActionListener(
           new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   suppLien();
               }
           }
        );
        suppM.add(suppLienM);

        suppDocsM = new JMenuItem("Donnée ...");
        suppDocsM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    suppDonnee();
                }
            }
        );
        suppM.add(suppDocsM);

        enregEditM = new JMenuItem("Enregistrer");
        enregEditM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    enregistrerEdition();
                }
            }
        );
        editionM.add(enregEditM);

        aideM = new JMenu("?");
        barreM.add(aideM);

        helpM = new JMenuItem("Aide");
        helpM.setMnemonic(KeyEvent.VK_F1);
        helpM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    enConstruction();
                }
            }
        );
        aideM.add(helpM);

        aproposM = new JMenuItem("A propos de Géonote ...");
        aproposM.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    aPropos();
                }
            }
        );
        aideM.add(aproposM);

        // Autres écouteurs.
        addComponentListener(
            new ComponentListener() {
                public void componentHidden(ComponentEvent e) {}
                public void componentMoved(ComponentEvent e) {}
                // Every resize resets the three dividers to their fixed ratios, discarding any
                // position the user dragged.
                public void componentResized(ComponentEvent e) {
                    repaintSplit();
                }
                public void componentShown(ComponentEvent e) {}
            }
        );

        addWindowListener(new WindowListener() {
            public void windowActivated (WindowEvent e) {}
            public void windowClosed (WindowEvent e) {}
            // Closing the window goes through the same path as Quitter, so pending work is offered
            // for saving before System.exit.
            public void windowClosing(WindowEvent evt) {
                quitter();
            }
            public void windowDeactivated (WindowEvent e) {}
            public void windowDeiconified (WindowEvent e) {}
            public void windowIconified (WindowEvent e) {}
            public void windowOpened (WindowEvent e) {}
        });

        // Activation.
        activation(false);

        // activation(false) just above has to come after every menu item exists, since it sets
        // their enabled state; pack then sizes the frame from the preferred sizes.
        pack();
        setVisible(true);

        // Création du fichier de traces.
        Date date = new Date();
        // Date.toString gives space-separated fields: weekday, English month abbreviation, day,
        // HH:mm:ss, zone, year; so index 1 is the month, 2 the day, 3 the time and 5 the year.
        String [] dateTab = date.toString().split(" ");
        // The two replaceFirst calls turn 14:05:09 into 14h05m09, keeping colons out of the file
        // name.
        String heure = dateTab[3].replaceFirst(":", "h");
        heure = heure.replaceFirst(":", "m");

        // Unlike the session file name, the month stays an English abbreviation here because
        // traduireDate is not applied.
        nomFichierTraces = "traces_" + dateTab[2] + "-" + dateTab[1] + "-" + dateTab[5] + "_" + heure + ".xml";
        // The name is fixed once per run, and every later ajouterTraces call adds to this same
        // traceur.
        traceurTraces = new TraceurTraces(espaceTraces + File.separator + nomFichierTraces, "traces");

    }

    /**
     * Enables or disables the four panes, the dividers and the session-bound menus together; the
     * edit items follow modeEdition instead of b, and docs is shown only when docs.rapportActivité
     * returns true.
     */
    public void activation(boolean b) {
        fenetreActive = b;
        historique.setEnabled(b);
        visualisation.setEnabled(b);
        carnet.setEnabled(b);
        docs.setEnabled(b);
        splitPanePrincipal.setEnabled(b);
        splitPane1.setEnabled(b);
        splitPane2.setEnabled(b);
        enregM.setEnabled(b);
        affichageM.setEnabled(b);
        carnetM.setEnabled(b);
        docsM.setEnabled(b);
        edDesactiverM.setEnabled(modeEdition);
        nouvM.setEnabled(modeEdition);
        modifM.setEnabled(modeEdition);
        suppM.setEnabled(modeEdition);
        enregEditM.setEnabled(modeEdition);
        docs.setVisible(docs.rapportActivité());
    }

    /**
     * Edit mode hides history, docs and notebook (see majAffichage) and resets all four panes.
     * modeEdition changes before confirmation runs; when leaving, the map and datum flags are
     * cleared only after confirmation has had the chance to save them.
     */
    private void activerEdition(boolean b) {
        if (b) {
            // A wrong password or a cancelled dialog leaves every flag and pane unchanged.
            boolean verif = authentification();
            if (verif) {
                modeEdition = b;
                confirmation();
                majAffichage();
                visualisation.reset();
                historique.reset();
                docs.reset();
                carnet.reset();
            }
        }

        else {
            modeEdition = b;
            confirmation();
            majAffichage();
            visualisation.reset();
            historique.reset();
            docs.reset();
            carnet.reset();
            docsModifié = false;
            carteModifiée = false;
            nouvVueM.setEnabled(false);
            carteEnEdition = false;
        }
    }

    /**
     * Loads into the docs pane the datum named by donnee, a path relative to espaceDocs, reading
     * the XML metadata with the same base name; the metadata type picks one of three loaders and
     * any other type loads nothing.
     */
    public void afficheDocs(String donnee) {
        TraceurCarte tr = new TraceurCarte();

        String chemin = espaceDocs + donnee;
        // The extension is taken from the last dot, so dots in the folder names do not matter.
        String extension = chemin.substring(chemin.lastIndexOf("."));
        String cheminXML = chemin.replace(extension, ".xml");

        boolean result = tr.charger(cheminXML);
        if (result) {

            boolean reglet = false;
            // reglet and zoom are on only when the stored value is exactly actif.
            if (tr.exporteInfo("reglet").matches("actif")) reglet = true;
            boolean zoom = false;
            if (tr.exporteInfo("zoom").matches("actif")) zoom = true;

            String type = tr.exporteType();
            // Maps also carry their stops from construitArrets plus the latitude/longitude origin
            // and per-axis scales parsed here; a non-numeric value makes parseInt or parseDouble
            // throw NumberFormatException.
            if (type.matches("carte"))
                docs.chargerCarte(chemin, Double.parseDouble(tr.exporteInfo("echelle")), tr.exporteInfo("unite"), reglet, zoom, modeEdition, tr.construitArrets(), Integer.parseInt(tr.exporteInfo("latitude")), Integer.parseInt(tr.exporteInfo("longitude")), Double.parseDouble(tr.exporteInfo("echelleLatitude")), Double.parseDouble(tr.exporteInfo("echelleLongitude")));

            else if (type.matches("image"))
                docs.chargerImage(chemin, Double.parseDouble(tr.exporteInfo("echelle")), tr.exporteInfo("unite"), reglet, zoom, modeEdition);

            else if (type.matches("texte"))
                docs.chargerTexte(chemin);

        } else {
            System.out.println("Erreur lors du chargement de la donnee !");
        }
        docsCB.setSelected(true);
        majAffichage();
    }

    /**
     * ndPere chooses the folder: carte reads from espaceCartes, arret from espaceGeorefs, and any
     * other value leaves chemin empty. The visualisation checkbox and refresh happen only after a
     * successful load, and maps also receive their list of views.
     */
    public void afficheVisu(String donnee, String ndPere) {
        String chemin = "";

        TraceurCarte tr = new TraceurCarte();
        if (ndPere.matches("carte"))
            chemin = espaceCartes + donnee;
        else if (ndPere.matches("arret"))
            chemin = espaceGeorefs + donnee;

        // The extension here is taken from the bare file name, so dots in the folder path do not
        // matter.
        String extension = donnee.substring(donnee.lastIndexOf("."));
        String cheminXML = chemin.replace(extension, ".xml");
        boolean result = tr.charger(cheminXML);

        if (result) {
            boolean reglet = false;
            if (tr.exporteInfo("reglet").matches("actif")) reglet = true;
            boolean zoom = false;
            if (tr.exporteInfo("zoom").matches("actif")) zoom = true;

            String type = tr.exporteType();
            if (type.matches("carte"))
                visualisation.chargerCarte(chemin, Double.parseDouble(tr.exporteInfo("echelle")), tr.exporteInfo("unite"), reglet, zoom, modeEdition, tr.construitArrets(), Integer.parseInt(tr.exporteInfo("latitude")), Integer.parseInt(tr.exporteInfo("longitude")), Double.parseDouble(tr.exporteInfo("echelleLatitude")), Double.parseDouble(tr.exporteInfo("echelleLongitude")), tr.exporteVues());

            else if (type.matches("image"))
                visualisation.chargerImage(chemin, Double.parseDouble(tr.exporteInfo("echelle")), tr.exporteInfo("unite"), reglet, zoom, modeEdition);

            else if (type.matches("texte"))
                visualisation.chargerTexte(chemin);

            visualisationCB.setSelected(true);
            majAffichage();
        }
        else {
            System.out.println("Erreur lors du chargement de la donnee !");
        }
    }

    /**
     * Records a visit to stop idArret with datum donnee: marks the session unsaved, adds it to the
     * history tree and stores it in the session with the current day, numeric month, year, hours,
     * minutes and seconds. Requires a session traceur.
     */
    public void ajoutArretHisto(int idArret, String donnee) {
        modifEffectuee(true);
        Date date = new Date();
        // traduireDate makes index 1 a two-digit month; heureTab splits the HH:mm:ss field, so
        // 14:05:09 gives 14, 05 and 09.
        String[] dateTab = traduireDate(date).split(" ");
        String[] heureTab = dateTab[3].split(":");

        historique.ajoutArret(idArret, donnee);

        traceurSession.ajouteDonneeArret(Integer.toString(idArret), donnee, dateTab[2], dateTab[1], dateTab[5], heureTab[0], heureTab[1], heureTab[2]);
    }

    /**
     * Only the pending flag is set; the save item picks it up at the next majAffichage.
     */
    public void ajouteArretCarte(int id, int latitude, int longitude) {
        traceurCarteEdition.ajouteArret(id, latitude, longitude);
        carteModifiée = true;
    }

    /**
     * Stores the origin and the two axis scales as strings in the edited map's metadata.
     */
    public void ajouteCoordonnees(int latOrigine, int longOrigine, double echLat, double echLong) {
        traceurCarteEdition.ajouteCoord(Integer.toString(latOrigine), Integer.toString(longOrigine), Double.toString(echLat), Double.toString(echLong));
        carteModifiée = true;
    }

    /**
     * Asks for a datum to link to map stop id and returns a two-element list, file name then the
     * typeGeologique read from its metadata; the list stays empty on cancel or when the datum has
     * no metadata file. On success the datum and its XML are copied into espaceGeorefs, the folder
     * afficheVisu reads for stops.
     */
    public ArrayList ajouteDonneeCarte(int id) {
        ArrayList resultat = new ArrayList();

        JFileChooser chooser = new JFileChooser(espaceDocs);
        chooser.setDialogTitle("Choix de la donnée à lier");

        FiltreExtensible filtre = new FiltreExtensible("Données");
        filtre.addExtension(".jpg");
        filtre.addExtension(".gif");
        filtre.addExtension(".png");
        filtre.addExtension(".txt");

        chooser.addChoosableFileFilter(filtre);
        // The first registered filter is the chooser's built-in accept-all filter, so removing
        // index 0 leaves only the custom one.
        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);
        int returnVal = chooser.showOpenDialog(chooser.getParent());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fich = chooser.getSelectedFile().getPath();
            // Only the bare file name is kept, so the copy gets the same name whatever folder it
            // came from.
            String fichDest = espaceGeorefs + chooser.getSelectedFile().getName();

            // Ajout de la donnée adéquate au dossier d'entrepôt des références géographiques.
            String ext = fich.substring(fich.lastIndexOf("."));
            String fichXML = fich.replace(ext, ".xml");
            String fichXMLDest = fichDest.replace(ext, ".xml");
            Traceur tr = new Traceur();
            boolean result = tr.charger(fichXML);
            if (result) {

                String typ = tr.exporteInfo("typeGeologique");

                String nom = chooser.getSelectedFile().getName();
                resultat.add(nom);
                resultat.add(typ);

                traceurCarteEdition.ajouteDonneeArret(nom, id, typ);

                // contains on full paths skips the copy when the chosen file already is the
                // destination, as when it was picked inside espaceGeorefs.
                if (!fich.contains(fichDest)) {
                    copier(chooser.getSelectedFile(), new File(fichDest));
                }
                if (!fichXML.contains(fichXMLDest)) {
                    copier(new File(fichXML), new File(fichXMLDest));
                }

                carteModifiée = true;
            }
            else {
                JOptionPane.showMessageDialog(new JFrame(), "La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !", "ERREUR !", JOptionPane.WARNING_MESSAGE, null);
            }
        }
        return resultat;
    }

    /**
     * Turns a measured pixel length into a scale: asks for a unit, then for the real distance
     * matching mesure, and stores distance divided by mesure in the map (cible carte) or image
     * (cible image) metadata, also pushing unit and scale to the visualisation. For example 200
     * pixels measured as 15.5 km gives 0.0775 km per pixel.
     */
    public void ajouteEchelle(double mesure, String cible) {
        // With no decimal places the pattern rounds the pixel count, so 152.6 is shown as 153.
        DecimalFormat df = new DecimalFormat("#######");
        String mesureAffiche = df.format(mesure) + " pixels";
        boolean unitOK = false;

        String unit = JOptionPane.showInputDialog(new JFrame(), "Quel est l'unité de mesure de cette donnee ? ('mm', 'cm', 'm' ou 'km')", "Parametrage (1/2)", JOptionPane.QUESTION_MESSAGE);
        // Cancel (null) or an empty answer leaves the loop with unitOK false, which skips the
        // distance step entirely; any other text outside mm, cm, m and km asks again.
        while ((unit!=null) && !unit.matches("") && (!unitOK)) {                        // Boucle qui s'assure que les parametres ont bien été saisis.
            if (!unit.matches("mm") && !unit.matches("cm") && !unit.matches("m") && !unit.matches("km")) {
                unit = JOptionPane.showInputDialog(new JFrame(), "Erreur ! Respectez la syntaxe !\nQuel est l'unité de mesure de cette donnee ? ('mm', 'cm', 'm' ou 'km')", "Parametrage (1/2)", JOptionPane.QUESTION_MESSAGE);
            }
            else {
                if (cible.matches("carte")) traceurCarteEdition.ajouterElt("unite", unit);
                if (cible.matches("image")) traceurDonneeEdition.ajouterElt("unite", unit);
                visualisation.setUnite(unit);
                unitOK = true;
            }
        }

        if (unitOK) {
            boolean distOK = false;
            String distance = JOptionPane.showInputDialog(this, "Mesure : " + mesureAffiche + "\nDistance equivalente en " + unit + " (par ex. 15.5) :", "Parametrage (2/2) : Saisie de l'echelle de la carte", JOptionPane.QUESTION_MESSAGE);
            // parseDouble throws on non-numeric text, landing in the catch that asks again; cancel
            // or empty ends the loop with nothing stored. A mesure of zero does not throw, since
            // double division yields an infinite or NaN ratio.
            while ((distance!=null) && (!distance.matches("")) && (!distOK)) {
                try {
                    double dist = Double.parseDouble(distance);
                    double rapport = dist/mesure;
                    if (cible.matches("carte")) traceurCarteEdition.ajouteEchelle(rapport);
                    if (cible.matches("image")) traceurDonneeEdition.ajouteEchelle(rapport);
                    visualisation.setEchelle(rapport);
                    distOK = true;
                    // Only the target's flag is set: saving the other, never loaded, would fail.
                    if (cible.matches("carte")) carteModifiée = true;
                    if (cible.matches("image")) docsModifié = true;

                } catch(Exception e) {
                    distance = JOptionPane.showInputDialog(this, "Erreur ! Vous devez saisir un nombre.\nMesure : " + mesureAffiche + "\nDistance equivalente en " + unit + " (par ex. 15.5) :", "Parametrage (2/2) : Saisie de l'echelle de la carte", JOptionPane.QUESTION_MESSAGE);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds an annotation for elt to the session and marks it unsaved, which enables the save item
     * on refresh.
     */
    public void annoter(String elt, String texte) {
        traceurSession.ajouterAnnotation(elt, texte);
        sauvé = false;
        majAffichage();
    }

    /**
     * Shows the version and credits with logo.jpg from the working directory; the single OK entry
     * is both the option list and the default.
     */
    private void aPropos() {

        String [] ok={"OK"};
        ImageIcon icon = new ImageIcon(espaceDeTravail + "logo.jpg");
        String texte = "Géonote (version " + version + ")" + "\n" +
                       "Organisme Exemple" + "\n" +
                       "Scénario : Jean Dupont" + "\n" +
                       "Réalisation : Paul Martin" + "\n" +
                       "Remerciements : A. Durand, B. Petit, C. Moreau, D. Roux";

        JOptionPane.showOptionDialog(this, texte, "A PROPOS", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, icon, ok, ok[0]);
    }

    /**
     * Returns true only when Valider was pressed and the typed password passes
     * motDePasseEditionCorrect; either outcome is announced in a message first.
     */
    private boolean authentification() {
        JPasswordField mdp = new JPasswordField(10);
        Object [] o = {mdp, "Valider", "Annuler"};

        int retour = JOptionPane.showOptionDialog(null, "Saisissez le mot de passe.", "Contrôle d'accès", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, o, null);
        // showOptionDialog returns the index of the chosen entry in o, so 1 is Valider; Annuler
        // gives 2 and closing the dialog gives -1.
        if (retour == 1) {

            char[] mot = mdp.getPassword();
            if (motDePasseEditionCorrect(mot)) {
                JOptionPane.showMessageDialog(new JFrame(), "Mot de passe correct !", "Information", JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(new JFrame(), "Mot de passe incorrect !", "Information", JOptionPane.WARNING_MESSAGE);
            }

            return motDePasseEditionCorrect(mot);

        }
        else {
            return false;
        }
    }

    /**
     * Opens a non-georeferenced datum into the docs pane, checking its extension against
     * extensionsDocs and reading its XML metadata for the type. Images and texts are loaded, added
     * to history and session, and mark the session unsaved; an image is recorded by file name
     * only, a text by its full path.
     */
    private void chargerDocs() {
        JFileChooser chooser = new JFileChooser(espaceDocs);
        chooser.setDialogTitle("Ouverture d'une donnée du docs (donnée non-géoréférencée)");

        FiltreExtensible filtre = new FiltreExtensible("Docs");
        filtre.addExtension(".jpg");
        filtre.addExtension(".gif");
        filtre.addExtension(".rtf");
        // The accept-all filter stays here, which is why the extension is checked again against
        // extensionsDocs below.
        chooser.addChoosableFileFilter(filtre);
        int returnVal = chooser.showOpenDialog(chooser.getParent());

        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String fich = chooser.getSelectedFile().getName();
            String extension = fich.substring(fich.lastIndexOf("."));

            // contains on the configured string accepts an extension that appears anywhere in that
            // text.
            if (extensionsDocs.contains(extension)) {
                String fichXml = chooser.getSelectedFile().getPath().replace(extension, ".xml");

                Traceur tr = new Traceur();
                boolean result = tr.charger(fichXml);

                String ech = "";

                if (result) {
                    ech = tr.exporteInfo("echelle");
                    String type = tr.exporteType();

                    boolean regActif = tr.exporteInfo("reglet").matches("actif");
                    boolean zoomActif = tr.exporteInfo("zoom").matches("actif");
                    String unit = "";
                    if (regActif) unit = tr.exporteInfo("unite");

                    if (type.matches("image")) {
                        docs.chargerImage(chooser.getSelectedFile().getPath(), 1.0, unit, regActif, zoomActif, modeEdition);

                        Date date = new Date();
                        String[] dateTab = traduireDate(date).split(" ");
                        String[] heureTab = dateTab[3].split(":");
                        historique.ajouterDocs(fich);
                        traceurSession.ajouteDonneeDocs(fich, dateTab[2], dateTab[1], dateTab[5], heureTab[0], heureTab[1], heureTab[2]);
                        docsCB.setSelected(true);
                        modifEffectuee(true);
                        majAffichage();
                    }

                    else if (type.matches("texte")) {
                        docs.chargerTexte(chooser.getSelectedFile().getPath());

                        Date date = new Date();
                        String[] dateTab = traduireDate(date).split(" ");
                        String[] heureTab = dateTab[3].split(":");
                        historique.ajouterDocs(chooser.getSelectedFile().getPath());
                        traceurSession.ajouteDonneeDocs(chooser.getSelectedFile().getPath(), dateTab[2], dateTab[1], dateTab[5], heureTab[0], heureTab[1], heureTab[2]);
                        docsCB.setSelected(true);
                        modifEffectuee(true);
                        majAffichage();
                    }
                    else {
                        JOptionPane.showMessageDialog(new JFrame(), "La donnée que vous avez voulu charger n'est pas une image !", "ERREUR !", JOptionPane.WARNING_MESSAGE, null);
                    }
                }
                else {
                    JOptionPane.showMessageDialog(new JFrame(), "La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !", "ERREUR !", JOptionPane.WARNING_MESSAGE, null);
                }
            }
            else {
                JOptionPane.showMessageDialog(new JFrame(), "Le type de fichier que vous voulez charger n'est pas supporté !", "ERREUR !", JOptionPane.WARNING_MESSAGE, null);
            }
        }
    }

    /**
     * Offers to save the current work first. The session traceur is then replaced before loading,
     * and the previous one is put back when the session or its map fails to load.
     */
    private void chargerSession() {
        // confirmation runs before the chooser, so pending work is offered for saving even if the
        // load is then cancelled.
        confirmation();
        JFileChooser chooser = new JFileChooser(espaceSessions);
        chooser.setDialogTitle("Chargement d'une session");

        FiltreExtensible filtre = new FiltreExtensible("Fichiers");
        filtre.addExtension(".xml");
        chooser.addChoosableFileFilter(filtre);

        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);
        int returnVal = chooser.showOpenDialog(chooser.getParent());
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String path = chooser.getSelectedFile().getPath();

            TraceurSession ancienne = traceurSession;
            traceurSession = new TraceurSession();
            boolean result = traceurSession.charger(path);

            if (result) {
                TraceurCarte traceurCarte = new TraceurCarte();

                // The session stores only the map's file name; it is resolved under espaceCartes
                // and its metadata read from the .xml beside it.
                String cheminCarte = espaceCartes + traceurSession.exporteInfo("carte");
                String extension = cheminCarte.substring(cheminCarte.lastIndexOf("."));
                boolean res = traceurCarte.charger(cheminCarte.replace(extension, ".xml"));

                if (res) {
                    // The panes are refilled from the loaded session in the order tree, map, date,
                    // docs, stops, annotations, then notebook text.
                    docs.desactiver();
                    historique.creerArbre(traceurSession.exporteInfo("nom"));
                    historique.ajouterCarte(traceurSession.exporteInfo("carte"));
                    historique.ajouterDate(traceurSession.exporteInfo("jour"), traceurSession.exporteInfo("mois"), traceurSession.exporteInfo("annee"), traceurSession.exporteInfo("heures"), traceurSession.exporteInfo("minutes"), traceurSession.exporteInfo("secondes"));
                    historique.ajouterDocs(traceurSession.exporteDocsHisto());
                    historique.chargeArrets(traceurSession.exporteArretsHisto());

                    // Each annotation entry is a two-element list: the element path, then its
                    // text.
                    ArrayList liste = traceurSession.exporteAnnotations();
                    for (int i=0; i<liste.size(); i++) {
                        ArrayList paire = (ArrayList)liste.get(i);
                        String chemin = paire.get(0).toString();
                        String annotation = paire.get(1).toString();
                        historique.ajouteAnnotation(chemin, annotation);
                    }

                    carnet.nouveauTexte();
                    carnet.importeTexte(traceurSession.exporteInfo("carnet"));

                    boolean regActif = traceurCarte.exporteInfo("reglet").matches("actif");
                    boolean zoomActif = traceurCarte.exporteInfo("zoom").matches("actif");
                    double ech = Double.parseDouble(traceurCarte.exporteInfo("echelle"));
                    String unit = "";
                    if (regActif) unit = traceurCarte.exporteInfo("unite");
                    visualisation.chargerCarte(cheminCarte, ech, unit, regActif, zoomActif, modeEdition, traceurCarte.construitArrets(), Integer.parseInt(traceurCarte.exporteInfo("latitude")), Integer.parseInt(traceurCarte.exporteInfo("longitude")), Double.parseDouble(traceurCarte.exporteInfo("echelleLatitude")), Double.parseDouble(traceurCarte.exporteInfo("echelleLongitude")), traceurCarte.exporteVues());
                    activation(true);
                    majAffichage();

                    // Only a successful load is recorded in the trace file.
                    traceurTraces.ajouterTraces("menu", "chargerSession");

                }
                else {
                    traceurSession = ancienne;
                    JOptionPane.showMessageDialog(new JFrame(), "Lors du chargement de la carte !", "ERREUR !", JOptionPane.WARNING_MESSAGE, null);
                }
            }
            else {
                traceurSession = ancienne;
                JOptionPane.showMessageDialog(new JFrame(), "La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !", "ERREUR !", JOptionPane.WARNING_MESSAGE, null);
            }
        }
    }

    /**
     * Asks about one level at a time: an unsaved session is offered alone, and only when the
     * session is saved are the edited map and datum offered, each with its own prompt. Option 0 is
     * Yes; No or closing the dialog skips that save and leaves its flag set.
     */
    private void confirmation() {
        if (!sauvé) {
            int saveOrNot = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous sauvegarder votre session?", "Confirmation", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE, null);
            if (saveOrNot == 0) enregistrerSession();
        }
        else {
            if (carteModifiée) {
                 int saveOrNot = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous sauvegarder votre carte ?", "Confirmation", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE, null);
                 if (saveOrNot == 0) enregistrerEditionCarte();
            }
            if (docsModifié) {
                 int saveOrNot = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous sauvegarder votre donnée ?", "Confirmation", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE, null);
                 if (saveOrNot == 0) enregistrerEditionDonnee();
            }
        }
    }

    /**
     * Copies source to destination in 512 KiB chunks and returns true only when the whole stream
     * was written; any open, read or write error is swallowed and gives false. An existing
     * destination is overwritten, since FileOutputStream truncates it.
     */
    private boolean copier(File source, File destination) {
        boolean resultat = false;

        FileInputStream sourceFile = null;
        FileOutputStream destinationFile = null;

        try {
            destination.createNewFile();
            sourceFile = new FileInputStream(source);
            destinationFile = new FileOutputStream(destination);

            byte buffer[] = new byte[512 * 1024];
            int nbLecture;

            // read returns -1 at end of stream; each pass writes exactly the bytes read, so a
            // final partial chunk is not padded.
            while ((nbLecture = sourceFile.read(buffer)) != -1) {
                destinationFile.write(buffer, 0, nbLecture);
            }

            resultat = true;

        } catch (FileNotFoundException f) {
        } catch (IOException e) {
        } finally {
            // A stream that never opened is still null here; the NullPointerException from close
            // is caught along with any close failure.
            try {
                sourceFile.close();
            } catch (Exception e) {}
            try {
                destinationFile.close();
            } catch (Exception e) {}
        }
        return resultat;
    }

    private void enConstruction() {
        JOptionPane.showMessageDialog(new JFrame(), "Section en cours de developpement.", "ATTENTION !", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Saves one pending edit per call, the map first; with both pending, the datum needs a second
     * call.
     */
    private void enregistrerEdition() {
    	if (carteModifiée)
    		enregistrerEditionCarte();
    	else if (docsModifié)
        	enregistrerEditionDonnee();
    }

    /**
     * Writes the edited map metadata, clears its flag and refreshes so the save item can turn off.
     */
    public void enregistrerEditionCarte() {
        traceurCarteEdition.enregistrer();
        carteModifiée = false;
        JOptionPane.showMessageDialog(new JFrame(), "La carte a été enregistrée avec succès !", "Information", JOptionPane.INFORMATION_MESSAGE);
        majAffichage();
    }

    public void enregistrerEditionDonnee() {
        traceurDonneeEdition.enregistrer();
        docsModifié = false;
        JOptionPane.showMessageDialog(new JFrame(), "La donnée a été enregistrée avec succès !", "Information", JOptionPane.INFORMATION_MESSAGE);
        majAffichage();
    }

    /**
     * The notebook text is copied into the session before writing, so the file holds the current
     * notes; sauvé then becomes true and majAffichage disables the save item.
     */
    private void enregistrerSession() {
        traceurSession.ajouteCarnet(carnet.exporteTexte());
        traceurSession.enregistrer();

        traceurTraces.ajouterTraces("menu", "enregistrer");

        sauvé = true;
        JOptionPane.showMessageDialog(new JFrame(), "La session a été enregistrée avec succès !", "Information", JOptionPane.INFORMATION_MESSAGE);
        majAffichage();
    }

    public boolean isAffichageArretsActif() {
        return affichageArretsActif;
    }

    public boolean isAffichageCoordActif() {
        return affichageCoordActif;
    }

    /**
     * Copies content from docs (key cours) or visualisation (key visualisation) into the notebook,
     * preferring an image, then a map, then text. Text goes through the clipboard: JTextPane.copy
     * puts the pane's selection there and carnet.coller pastes it. The session is then marked
     * unsaved.
     */
    private void insertDepuis(String provenance) {
    	ImageIcon im = null;
    	ImageIcon carte = null;
    	JTextPane texte = null;

    	if (provenance.matches("cours")) {
        	im = docs.exporteImage();
        	carte = docs.exporteCarte();
        	texte = docs.exporteTexte();
    	}

    	else if (provenance.matches("visualisation")) {
        	im = visualisation.exporteImage();
        	carte = visualisation.exporteCarte();
        	texte = visualisation.exporteTexte();
    	}

    	if (im != null) {
            carnet.copierImage(im);
        }
    	else if (carte != null) {
        	carnet.copierImage(carte);
    	}
    	else if (texte != null) {
    		texte.copy();
    		carnet.coller();
    	}
        modifEffectuee(true);
    }

    public boolean isModeSuppArret() {
        return modeSuppArret;
    }

    public boolean isModeSuppLien() {
        return modeSuppLien;
    }

    private void lancementCalendrier() {
        enConstruction();
    }

    /**
     * Recomputes the whole view from the checkboxes and the flags modeEdition, fenetreActive,
     * sauvé, carteEnEdition, carteModifiée and docsModifié; it never changes those flags, so it
     * can be called any number of times.
     */
    private void majAffichage() {

        if (modeEdition) {
            // Edit mode deactivates the docs pane before its visibility is computed below.
            docs.desactiver();
        }

        // A hidden pane's divider went to the edge; one shown again gets the layout of repaintSplit.
        boolean[] cachees = {!historique.isVisible(), !visualisation.isVisible(), !docs.isVisible(), !carnet.isVisible()};
        // History, docs and notebook are hidden in edit mode whatever their checkboxes say;
        // visualisation follows its checkbox alone.
        historique.setVisible(historiqueCB.isSelected() && !modeEdition);
        visualisation.setVisible(visualisationCB.isSelected());
        docs.setVisible(docs.rapportActivité() && docsCB.isSelected() && !modeEdition);
        carnet.setVisible(carnetCB.isSelected() && !modeEdition);

        // A split pane is shown only when at least one of its children is, so hiding history,
        // visualisation and docs hides the whole top row.
        splitPane2.setVisible(visualisation.isVisible() || docs.isVisible());
        splitPane1.setVisible(historique.isVisible() || splitPane2.isVisible());
        // Example: unticking Historique hides it; ticking it again finds cachees[0] true and
        // historique now visible, so the dividers are reset.
        if ((cachees[0] && historique.isVisible()) || (cachees[1] && visualisation.isVisible())
                || (cachees[2] && docs.isVisible()) || (cachees[3] && carnet.isVisible())) {
            repaintSplit();
        }

        if (visualisation.isVisible()) {
            affichageArretsActif = arretsCB.isSelected();
            affichageCoordActif = coordCB.isSelected();
        }
        // The stops checkbox is usable only while the visualisation is visible and is unticked
        // otherwise, so showing the pane again starts with stops off.
        arretsCB.setEnabled(visualisation.isVisible());
        if (!arretsCB.isEnabled()) {
            arretsCB.setSelected(false);
        }
        // Geographic coordinates only make sense on a map that is shown.
        coordCB.setEnabled(visualisation.isVisible() && visualisation.exporteTypeActif().matches("carte"));
        if (!coordCB.isEnabled()) {
            coordCB.setSelected(false);
        }
        nouvSessionM.setEnabled(!modeEdition);
        chargSessionM.setEnabled(!modeEdition);
        // Save is offered only when the session is unsaved, a session is active and edit mode is
        // off.
        enregM.setEnabled(!sauvé && !modeEdition && fenetreActive);
        docsCB.setEnabled(docs.rapportActivité());
        if (!docs.rapportActivité()) {
            docsCB.setSelected(false);
        }

        carnetM.setEnabled(!modeEdition && fenetreActive);
        affichageM.setEnabled(!modeEdition && fenetreActive);
        docsM.setEnabled(!modeEdition && fenetreActive);

        edActiverM.setEnabled(!modeEdition);
        edDesactiverM.setEnabled(modeEdition);
        nouvM.setEnabled(modeEdition);
        nouvVueM.setEnabled(carteEnEdition);
        modifM.setEnabled(modeEdition);
        suppM.setEnabled(modeEdition);
        suppArretM.setEnabled(carteEnEdition);
        suppLienM.setEnabled(carteEnEdition);
        enregEditM.setEnabled(carteModifiée || docsModifié);

        // Edit mode overrides the values copied from the checkboxes above: coordinates are always
        // on, stops only for a map.
        if (modeEdition) {
            this.setTitle("  Géonote " + version + "  ~  MODE EDITION  /!\\");
            affichageCoordActif = true;
            String typeActif = visualisation.exporteTypeActif();
            if (typeActif.matches("carte")) {
                affichageArretsActif = true;
            }
            else {
                affichageArretsActif = false;
            }
        }
        else {
            this.setTitle("  Géonote " + version);
        }
        // validate lays out the split panes again after the visibility changes; repaint then
        // redraws them.
        this.validate();
        this.repaint();
    }

    /**
     * Replaces the session's annotation for elt and marks the session unsaved.
     */
    public void modifAnnotation(String elt, String texte) {
        traceurSession.modifierAnnotation(elt, texte);
        sauvé = false;
        majAffichage();
    }

    /**
     * Reopens an existing map's metadata: the XML beside the chosen image is loaded into a new
     * traceurCarteEdition, the map is shown with its stops, origin and views but scale 1.0 with
     * ruler and zoom on, and ruler, zoom and level are asked again. Without metadata nothing is
     * opened.
     */
    private void modifCarte() {
        JFileChooser chooser = new JFileChooser(espaceCartes);
        chooser.setDialogTitle("Choix de la carte à modifier");

        FiltreExtensible filtre = new FiltreExtensible("Images");
        filtre.addExtension(".jpg");
        filtre.addExtension(".gif");
        chooser.addChoosableFileFilter(filtre);

        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);
        int returnVal = chooser.showOpenDialog(chooser.getParent());

        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String fich = chooser.getSelectedFile().getPath();
            String ext = fich.substring(fich.lastIndexOf("."));
            String fichXML = fich.replace(ext, ".xml");

            traceurCarteEdition = new TraceurCarte();
            boolean res = traceurCarteEdition.charger(fichXML);

            if (res) {
                visualisation.chargerCarte(fich, 1.0, "", true, true, modeEdition, traceurCarteEdition.construitArrets(), Integer.parseInt(traceurCarteEdition.exporteInfo("latitude")), Integer.parseInt(traceurCarteEdition.exporteInfo("longitude")), Double.parseDouble(traceurCarteEdition.exporteInfo("echelleLatitude")), Double.parseDouble(traceurCarteEdition.exporteInfo("echelleLongitude")), traceurCarteEdition.exporteVues());

                // Yes returns 0; No or closing the dialog stores inactif.
                int reglet = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous activer le reglet sur cette donnee ? (Pensez à faire une mesure ...)", "Parametrage (1/3)", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
                if (reglet == 0) {
                    traceurCarteEdition.ajouterElt("reglet", "actif");
                    visualisation.activeReglet(true);
                }
                else {
                    traceurCarteEdition.ajouterElt("reglet", "inactif");
                    visualisation.activeReglet(false);
                }

                int zoom = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous activer le zoom sur cette donnee ?", "Parametrage (2/3)", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
                if (zoom == 0)
                    traceurCarteEdition.ajouterElt("zoom", "actif");
                else
                    traceurCarteEdition.ajouterElt("zoom", "inactif");

                // Only college, lycee or universite ends the loop; cancelling returns null and
                // just asks again, so the dialog cannot be left without one of them.
                boolean nivoOK = false;
                while (!nivoOK) {
                    String nivo = JOptionPane.showInputDialog(new JFrame(), "Quel est le niveau d'utilisation de cette carte ? ('college', 'lycee' ou 'universite')", "Parametrage (3/3)", JOptionPane.QUESTION_MESSAGE);
                    if (nivo != null) {
                        if (nivo.matches("college") || nivo.matches("lycee") || nivo.matches("universite")) {
                            traceurCarteEdition.ajouterElt("niveau", nivo);
                            nivoOK = true;
                        }
                    }
                }

                carteModifiée = true;
                carteEnEdition = true;

                majAffichage();
            }
            else {
                JOptionPane.showMessageDialog(new JFrame(), "La carte que vous avez voulu ouvrir ne possède pas de métadonnées !", "ERREUR !", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Same flow for a datum from espaceDonnees: a text is only displayed, an image also gets its
     * geological type, ruler and zoom, and both then get a level and an optional comment. It sets
     * docsModifié and clears carteEnEdition, so the map-only edit items turn off.
     */
    private void modifDonnee() {
        JFileChooser chooser = new JFileChooser(espaceDonnees);
        chooser.setDialogTitle("Choix de la donnée à modifier");

        FiltreExtensible filtre = new FiltreExtensible("Donnees");
        filtre.addExtension(".jpg");
        filtre.addExtension(".gif");
        filtre.addExtension(".txt");
        chooser.addChoosableFileFilter(filtre);

        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);
        int returnVal = chooser.showOpenDialog(chooser.getParent());

        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String fich = chooser.getSelectedFile().getPath();
            String ext = fich.substring(fich.lastIndexOf("."));
            String fichXML = fich.replace(ext, ".xml");

            traceurDonneeEdition = new TraceurDonnee();
            boolean res = traceurDonneeEdition.charger(fichXML);

            if (res) {
                String type = traceurDonneeEdition.exporteType();

                if (type.matches("texte")) {
                    visualisation.chargerTexte(fich);
                }

                else if (type.matches("image")) {
                    visualisation.chargerImage(fich, 1.0, "", true, true, modeEdition);
                    boolean typeGOK = false;
                    String typ = "";
                    while (!typeGOK) {
                        // The geological type must be one of the seven listed words; null or
                        // anything else asks again.
                        typ = JOptionPane.showInputDialog(new JFrame(), "Quel est le type géologique de cette donnee ? ('paysage', 'affleurement', 'échantillon-roches', 'lame-mince', 'paléontologie', 'log-stratigraphique' ou 'géochimie')", "Parametrage (2/6)", JOptionPane.QUESTION_MESSAGE);
                        if (typ != null && (typ.matches("paysage") || typ.matches("affleurement") || typ.matches("échantillon-roches") || typ.matches("lame-mince") || typ.matches("paléontologie") || typ.matches("log-stratigraphique") || typ.matches("géochimie"))) {
                            traceurDonneeEdition.ajouterElt("typeGeologique", typ);
                            typeGOK = true;
                        }
                    }

                    int reglet = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous activer le reglet sur cette donnee ? (Pensez à faire une mesure ...)", "Parametrage (1/4)", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
                    if (reglet == 0) {
                        traceurDonneeEdition.ajouterElt("reglet", "actif");
                        visualisation.activeReglet(true);
                    }
                    else {
                        traceurDonneeEdition.ajouterElt("reglet", "inactif");
                        visualisation.activeReglet(false);
                    }

                    int zoom = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous activer le zoom sur cette donnee ?", "Parametrage (2/4)", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
                    if (zoom == 0)
                        traceurDonneeEdition.ajouterElt("zoom", "actif");
                    else
                        traceurDonneeEdition.ajouterElt("zoom", "inactif");
                }

                boolean nivoOK = false;
                while (!nivoOK) {
                    String nivo = JOptionPane.showInputDialog(new JFrame(), "Quel est le niveau d'utilisation de cette donnee ? ('college', 'lycee' ou 'universite')", "Parametrage (3/4)", JOptionPane.QUESTION_MESSAGE);
                    if (nivo != null && (nivo.matches("college") || nivo.matches("lycee") || nivo.matches("universite"))) {
                        traceurDonneeEdition.ajouterElt("niveau", nivo);
                        nivoOK = true;
                    }
                }
                // A cancelled or empty comment stores nothing.
                String commentaire = JOptionPane.showInputDialog(new JFrame(), "Commentaire :", "Parametrage (4/4)", JOptionPane.QUESTION_MESSAGE);
                if ((commentaire!=null) && !commentaire.matches("")) {
                    traceurDonneeEdition.ajouterElt("commentaire", commentaire);
                }

                docsModifié = true;
                carteEnEdition = false;

                majAffichage();
            }
            else {
                JOptionPane.showMessageDialog(new JFrame(), "La donnée que vous avez voulu ouvrir ne possède pas de métadonnées !", "ERREUR !", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * b true means there is unsaved work: sauvé becomes !b, and the display is refreshed only when
     * that value actually changes, so repeated edits do not re-run majAffichage.
     */
    public void modifEffectuee(boolean b) {
        boolean temp = sauvé;
        sauvé = !b;
        if (temp != sauvé) {
            majAffichage();
        }
    }

    /**
     * Walks both arrays in step and stops at the first differing character; the length check below
     * rejects entries that match only as a prefix or run longer.
     */
    private boolean motDePasseEditionCorrect(char [] saisie) {
        String mot = "geonote";
        char [] mdp = new char[mot.length()];
        mdp = mot.toCharArray();
        boolean retour = true;
        for (int i=0; i<mdp.length && i<saisie.length && retour; i++) {
            retour = (saisie[i]==mdp[i]);
        }
        // Une saisie vide ou de longueur différente est refusée.
        if (saisie.length != mdp.length) {
            retour = false;
        }
        return retour;
    }

    /**
     * Walks the entry and the expected word in step up to the shorter length, and retour holds the
     * result of the last comparison made.
     */
    private boolean motDePasseParamCorrect(char [] saisie) {
        String mot = "titi";
        char [] mdp = new char[mot.length()];
        mdp = mot.toCharArray();
        boolean retour = true;
        for (int i=0; i<mdp.length && i<saisie.length && retour; i++) {
            retour = (saisie[i]==mdp[i]);
        }
        return retour;
    }

    /**
     * Creates metadata for a new map: the image is copied into espaceCartes unless already there,
     * a new TraceurCarte is made for the .xml of the same name with root carte, and the copy is
     * shown blank. A first view with a non-empty type is recorded, then ruler, zoom and level are
     * asked, and the user is told to mark two points for the geographic coordinates.
     */
    private void nouvCarte() {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setDialogTitle("Choix de la carte principale à editer");

        FiltreExtensible filtre = new FiltreExtensible("Images");
        filtre.addExtension(".jpg");
        filtre.addExtension(".gif");
        chooser.addChoosableFileFilter(filtre);

        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);
        int returnVal = chooser.showOpenDialog(chooser.getParent());

        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String fich = chooser.getSelectedFile().getPath();

            String fichDest = espaceCartes + chooser.getSelectedFile().getName();
            if (!fich.contains(fichDest)) {
                System.out.println("copie !!!!!");
                copier(chooser.getSelectedFile(), new File(fichDest));
            }

            String ext = fichDest.substring(fichDest.lastIndexOf("."));
            String fichXML = fichDest.replace(ext, ".xml");

            traceurCarteEdition = new TraceurCarte(fichXML, "carte");

            // null stops, origin 0,0, unit scales and an empty view list give a blank map ready
            // for its first view.
            visualisation.chargerCarte(fichDest, 1.0, "", true, true, modeEdition, null, 0, 0, 1.0, 1.0, new ArrayList());
            String type = "";
            // type starts empty, so the dialog is shown at least once; cancel or an empty answer
            // asks again.
            while ((type==null) || (type.matches(""))) {
                type = JOptionPane.showInputDialog(new JFrame(), "Quel est le type de cette vue (satellite, topographique, ...) ? ", "Parametrage (1/5)", JOptionPane.QUESTION_MESSAGE);
            }
            traceurCarteEdition.ajouteVue(type, chooser.getSelectedFile().getName());
            // The type bar is rebuilt from the views now stored in the edit traceur.
            visualisation.rechargeTypBarre(traceurCarteEdition.exporteVues(), espaceCartes);
            int reglet = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous activer le reglet sur cette donnee ? (Pensez à faire une mesure ...)", "Parametrage (2/5)", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
            if (reglet == 0) {
                traceurCarteEdition.ajouterElt("reglet", "actif");
                visualisation.activeReglet(true);
            }
            else {
                traceurCarteEdition.ajouterElt("reglet", "inactif");
                visualisation.activeReglet(false);
            }

            int zoom = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous activer le zoom sur cette donnee ?", "Parametrage (3/5)", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
            if (zoom == 0) {
                traceurCarteEdition.ajouterElt("zoom", "actif");
            }
            else {
                traceurCarteEdition.ajouterElt("zoom", "inactif");
            }

            boolean nivoOK = false;
            while (!nivoOK) {
                String nivo = JOptionPane.showInputDialog(new JFrame(), "Quel est le niveau d'utilisation de cette carte ? ('college', 'lycee' ou 'universite')", "Parametrage (4/5)", JOptionPane.QUESTION_MESSAGE);
                if (nivo != null) {
                    if (nivo.matches("college") || nivo.matches("lycee") || nivo.matches("universite")) {
                        traceurCarteEdition.ajouterElt("niveau", nivo);
                        nivoOK = true;
                    }
                }
            }

            JOptionPane.showMessageDialog(new JFrame(), "Veuillez indiquer 2 points pour le paramétrage des coordonnées géographiques.", "Parametrage (5/5)", JOptionPane.INFORMATION_MESSAGE);

            // carteEnEdition makes majAffichage enable the new-view, delete-stop and delete-link
            // items.
            carteModifiée = true;
            carteEnEdition = true;

            majAffichage();
        }
    }

    /**
     * Creates metadata for a new datum: copies the file into espaceDocs unless already there and
     * starts a TraceurDonnee typed texte for .txt and image otherwise. Images are shown and asked
     * for geological type, ruler and zoom, texts are only shown, and both then need a level and
     * may get a comment.
     */
    private void nouvDonnee() {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setDialogTitle("Choix de la donnée à éditer");

        FiltreExtensible filtre = new FiltreExtensible("Donnees");
        filtre.addExtension(".jpg");
        filtre.addExtension(".gif");
        filtre.addExtension(".txt");
        chooser.addChoosableFileFilter(filtre);

        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);
        int returnVal = chooser.showOpenDialog(chooser.getParent());

        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String fich = chooser.getSelectedFile().getPath();

            String fichDest = espaceDocs + chooser.getSelectedFile().getName();
            if (!fich.contains(fichDest)) {
                copier(chooser.getSelectedFile(), new File(fichDest));
            }

            String ext = fichDest.substring(fichDest.lastIndexOf("."));
            String fichXML = fichDest.replace(ext, ".xml");

            // ext keeps its dot, so notes.txt gives .txt and type texte, while photo.jpg gives
            // image.
            traceurDonneeEdition = new TraceurDonnee(fichXML, ext.matches(".txt") ? "texte" : "image");

            if (!ext.matches(".txt")) {
                visualisation.chargerImage(fichDest, 1.0, "", true, true, modeEdition);
                boolean typeGOK = false;
                String typ = "";
                while (!typeGOK) {
                    typ = JOptionPane.showInputDialog(new JFrame(), "Quel est le type géologique de cette donnee ? ('paysage', 'affleurement', 'échantillon-roches', 'lame-mince', 'paléontologie', 'log-stratigraphique' ou 'géochimie')", "Parametrage (2/6)", JOptionPane.QUESTION_MESSAGE);
                    if (typ!=null && !typ.matches("")) {
                        if (typ.matches("paysage") || typ.matches("affleurement") || typ.matches("échantillon-roches") || typ.matches("lame-mince") || typ.matches("paléontologie") || typ.matches("log-stratigraphique") || typ.matches("géochimie")) {
                                traceurDonneeEdition.ajouterElt("typeGeologique", typ);
                                typeGOK = true;
                        }
                    }
                }
                int reglet = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous activer le reglet sur cette donnee ? (Pensez à faire une mesure ...)", "Parametrage (1/4)", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
                if (reglet == 0) {
                    traceurDonneeEdition.ajouterElt("reglet", "actif");
                    visualisation.activeReglet(true);
                }
                else {
                    traceurDonneeEdition.ajouterElt("reglet", "inactif");
                    visualisation.activeReglet(false);
                }

                int zoom = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous activer le zoom sur cette donnee ?", "Parametrage (2/4)", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
                if (zoom == 0)
                    traceurDonneeEdition.ajouterElt("zoom", "actif");
                else
                    traceurDonneeEdition.ajouterElt("zoom", "inactif");
            }
            else {
                visualisation.chargerTexte(fichDest);
            }

            boolean nivoOK = false;
            while (!nivoOK) {
                String nivo = JOptionPane.showInputDialog(new JFrame(), "Quel est le niveau d'utilisation de cette donnee ? ('college', 'lycee' ou 'universite')", "Parametrage (3/4)", JOptionPane.QUESTION_MESSAGE);
                if (nivo != null && (nivo.matches("college") || nivo.matches("lycee") || nivo.matches("universite"))) {
                    traceurDonneeEdition.ajouterElt("niveau", nivo);
                    nivoOK = true;
                }
            }
            String commentaire = JOptionPane.showInputDialog(new JFrame(), "Commentaire :", "Parametrage (4/4)", JOptionPane.QUESTION_MESSAGE);
            if ((commentaire!=null) && !commentaire.matches("")) {
                traceurDonneeEdition.ajouterElt("commentaire", commentaire);
            }

            docsModifié = true;
            carteEnEdition = false;

            majAffichage();
        }
    }

    /**
     * Starts a session for a user on a main map: the name must be non-empty and free of spaces, as
     * it becomes part of the session file name. The map's extension must appear in
     * extensionsCartes and its metadata type must be carte; only then is the map shown, the
     * history tree started, the notebook reset, a new TraceurSession created and the panes
     * activated.
     */
    private void nouvelleSession() {
        confirmation();
        userName = JOptionPane.showInputDialog(this, "Nom d'utilisateur :", "Nouvelle session", JOptionPane.INFORMATION_MESSAGE);
        // Cancel returns null and ends here silently, as does a name that fails the check.
        if (userName != null) {
            if (!userName.matches("") && !userName.contains(" ")) {
                JFileChooser chooser = new JFileChooser(espaceCartes);
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setDialogTitle("Choix de la carte principale de la nouvelle session");

                FiltreExtensible filtre = new FiltreExtensible("Cartes");
                filtre.addExtension(".jpg");
                chooser.addChoosableFileFilter(filtre);

                int returnVal = chooser.showOpenDialog(chooser.getParent());

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    docs.desactiver();
                    String fich = chooser.getSelectedFile().getName();
                    String extension = fich.substring(fich.lastIndexOf("."));

                    // extension keeps its dot, such as .jpg, and is looked up as a substring of
                    // the configured list.
                    if (extensionsCartes.contains(extension)) {
                        String fichXml = chooser.getSelectedFile().getPath().replace(extension, ".xml");
                        TraceurCarte tr = new TraceurCarte();
                        boolean result = tr.charger(fichXml);

                        String ech = "";

                        if (result) {
                            String type = tr.exporteType();
                            if (type.matches("carte")) {
                                ech = tr.exporteInfo("echelle");

                                boolean regActif = tr.exporteInfo("reglet").matches("actif");
                                boolean zoomActif = tr.exporteInfo("zoom").matches("actif");
                                String unit = "";
                                if (regActif) unit = tr.exporteInfo("unite");

                                visualisation.chargerCarte(chooser.getSelectedFile().getPath(), Double.parseDouble(ech), unit, regActif, zoomActif, modeEdition, tr.construitArrets(), Integer.parseInt(tr.exporteInfo("latitude")), Integer.parseInt(tr.exporteInfo("longitude")), Double.parseDouble(tr.exporteInfo("echelleLatitude")), Double.parseDouble(tr.exporteInfo("echelleLongitude")), tr.exporteVues());

                                Date date = new Date();
                                String[] dateTab = traduireDate(date).split(" ");
                                String[] heureTab = dateTab[3].split(":");
                                String heure = dateTab[3].replaceFirst(":", "h");
                                heure = heure.replaceFirst(":", "m");
                                // For user u at 14:05:09 this gives session_u_ followed by
                                // day-month-year with a two-digit month from traduireDate, then
                                // _14h05m09.xml.
                                nomFichierSession = "session_" + userName + "_" + dateTab[2] + "-" + dateTab[1] + "-" + dateTab[5] + "_" + heure + ".xml";

                                historique.creerArbre(userName);
                                historique.ajouterCarte(fich);
                                historique.ajouterDate(dateTab[2], dateTab[1], dateTab[5], heureTab[0], heureTab[1], heureTab[2]);
                                carnet.nouveauTexte();

                                traceurSession = new TraceurSession(espaceSessions + File.separator + nomFichierSession, "session");
                                traceurSession.ajouterElt("nom", userName);
                                traceurSession.ajouterElt("carte", fich);
                                traceurSession.ajouterDate(dateTab[2], dateTab[1], dateTab[5], heureTab[0], heureTab[1], heureTab[2]);

                                activation(true);
                                // modifEffectuee(true) marks the new session unsaved, so
                                // Enregistrer becomes enabled.
                                modifEffectuee(true);

                                traceurTraces.ajouterTraces("menu", "nouvelleSession");
                            }
                            else {
                                System.out.println("PAS carte !");
                                JOptionPane.showMessageDialog(new JFrame(), "La donnée que vous avez voulu charger n'est pas une carte !", "ERREUR !", JOptionPane.WARNING_MESSAGE, null);
                            }
                        }
                        else {
                            JOptionPane.showMessageDialog(new JFrame(), "La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !", "ERREUR !", JOptionPane.WARNING_MESSAGE, null);
                        }
                    }
                    else {
                        JOptionPane.showMessageDialog(new JFrame(), "Le type de fichier que vous voulez charger n'est pas supporté !", "ERREUR !", JOptionPane.WARNING_MESSAGE, null);
                    }
                }
            }
        }
    }

    /**
     * Adds another image as a view of the map being edited and needs traceurCarteEdition; the item
     * is enabled only while carteEnEdition. The copy into espaceCartes happens only after a
     * non-empty type is given, so cancelling changes nothing.
     */
    private void nouvVue() {
        JFileChooser chooser = new JFileChooser(espaceDonnees);
        chooser.setDialogTitle("Choix de la vue à ajouter");

        FiltreExtensible filtre = new FiltreExtensible("Données");
        filtre.addExtension(".jpg");
        filtre.addExtension(".gif");
        filtre.addExtension(".png");
        chooser.addChoosableFileFilter(filtre);

        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);
        int returnVal = chooser.showOpenDialog(chooser.getParent());

        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String fich = chooser.getSelectedFile().getPath();
            String fichDest = espaceCartes + chooser.getSelectedFile().getName();
            String type = JOptionPane.showInputDialog(new JFrame(), "Quel est le type de cette vue (satellite, topographique, ...) ?\n(évitez les accents)", "Parametrage (1/1)", JOptionPane.QUESTION_MESSAGE);
            if ((type!=null) && (!type.matches(""))) {
                // The view is stored under its type and bare file name, the same name its copy
                // receives in espaceCartes.
                traceurCarteEdition.ajouteVue(type, chooser.getSelectedFile().getName());
                visualisation.rechargeTypBarre(traceurCarteEdition.exporteVues(), espaceCartes);
                if (!fich.contains(fichDest)) {
                    copier(chooser.getSelectedFile(), new File(fichDest));
                }
                carteModifiée = true;
            }
        }
    }

    /**
     * Offers to save, records the exit in the trace file, writes that file only when traces are
     * active, then releases the window and ends the JVM.
     */
    private void quitter() {
        confirmation();
        traceurTraces.ajouterTraces("menu", "quitter");
        if (tracesActives) traceurTraces.enregistrer();

        this.dispose();
        System.exit(0);
    }

    /**
     * Public entry for appending an entity/action pair to this run's trace file.
     */
    public void rapportTrace(String entité, String action) {
        traceurTraces.ajouterTraces(entité, action);
    }

    /**
     * Resets the dividers from the frame size: for 1024 by 768, splitPane1 goes to 256, splitPane2
     * to 384 and the notebook divider to 576.
     */
    private void repaintSplit() {
        splitPane1.setDividerLocation(this.getWidth() / 4);
        splitPane2.setDividerLocation(this.getWidth() * 3 / 8);
        splitPanePrincipal.setDividerLocation(this.getHeight() * 3 / 4);
    }

    /**
     * Only arms the delete mode; the stop itself is removed later by suppArretEffectue with the
     * selected id.
     */
    private void suppArret() {
        JOptionPane.showMessageDialog(new JFrame(), "Selectionnez l'arrêt à supprimer.", "Suppression", JOptionPane.INFORMATION_MESSAGE);
        modeSuppArret = true;
    }

    /**
     * Removes stop i from the edited map metadata and disarms the delete mode.
     */
    public void suppArretEffectue(int i) {
        traceurCarteEdition.suppArret(i);
        modeSuppArret = false;
    }

    /**
     * Deletes the chosen image and the .xml of the same name from disk; each success is announced
     * separately and a failed deletion shows nothing.
     */
    private void suppCarte() {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setDialogTitle("Choix de la carte à supprimer");

        FiltreExtensible filtre = new FiltreExtensible("Images");
        filtre.addExtension(".jpg");
        filtre.addExtension(".gif");
        chooser.addChoosableFileFilter(filtre);

        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);
        int returnVal = chooser.showOpenDialog(chooser.getParent());

        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String fich = chooser.getSelectedFile().getPath();
            String ext = fich.substring(fich.lastIndexOf("."));
            String fichXML = fich.replace(ext, ".xml");

            // File.delete returns false when nothing was removed, so b2 is false for a map with no
            // metadata file.
            boolean b1 = chooser.getSelectedFile().delete();
            File xml = new File(fichXML);
            boolean b2 = xml.delete();

            if (b1) {
                JOptionPane.showMessageDialog(new JFrame(), "La carte a été supprimée avec succès !", "Information", JOptionPane.INFORMATION_MESSAGE);
            }

            if (b2) {
                JOptionPane.showMessageDialog(new JFrame(), "Les métadonnées de la carte ont été supprimées avec succès !", "Information", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        this.repaint();
    }

    /**
     * Same deletion as suppCarte for a datum image and its metadata file.
     */
    private void suppDonnee() {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setDialogTitle("Choix de la donnée à supprimer");

        FiltreExtensible filtre = new FiltreExtensible("Images");
        filtre.addExtension(".jpg");
        filtre.addExtension(".gif");
        chooser.addChoosableFileFilter(filtre);

        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);
        int returnVal = chooser.showOpenDialog(chooser.getParent());

        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String fich = chooser.getSelectedFile().getPath();
            String ext = fich.substring(fich.lastIndexOf("."));
            String fichXML = fich.replace(ext, ".xml");

            boolean b1 = chooser.getSelectedFile().delete();
            File xml = new File(fichXML);
            boolean b2 = xml.delete();

            if (b1) {
                JOptionPane.showMessageDialog(new JFrame(), "La donnée a été supprimée avec succès !", "Information", JOptionPane.INFORMATION_MESSAGE);
            }

            if (b2) {
                JOptionPane.showMessageDialog(new JFrame(), "Les métadonnées de la donnée ont été supprimées avec succès !", "Information", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        this.repaint();
    }

    /**
     * Only arms the link-delete mode; suppLienEffectue performs the removal.
     */
    private void suppLien() {
        JOptionPane.showMessageDialog(new JFrame(), "Selectionnez le lien à supprimer.", "Suppression", JOptionPane.INFORMATION_MESSAGE);
        modeSuppLien = true;
    }

    /**
     * Passes the index and link to the edited map's traceur and disarms the mode.
     */
    public void suppLienEffectue(int i, String lien) {
        traceurCarteEdition.suppLien(i, lien);
        modeSuppLien = false;
    }

    /**
     * Replaces the English month abbreviation of Date.toString with its two-digit number, so index
     * 1 of the split result is numeric; no weekday abbreviation contains a month abbreviation, so
     * the weekday field is untouched.
     */
    private String traduireDate(Date date) {
        String temp = date.toString().replace("Jan", "01");
        temp = temp.replace("Feb", "02");
        temp = temp.replace("Mar", "03");
        temp = temp.replace("Apr", "04");
        temp = temp.replace("May", "05");
        temp = temp.replace("Jun", "06");
        temp = temp.replace("Jul", "07");
        temp = temp.replace("Aug", "08");
        temp = temp.replace("Sep", "09");
        temp = temp.replace("Oct", "10");
        temp = temp.replace("Nov", "11");
        temp = temp.replace("Dec", "12");

        return temp;
    }

    /**
     * Builds and shows the frame straight from the main thread.
     */
    public static void main(String[] args) {
        new Interface();
    }
}
