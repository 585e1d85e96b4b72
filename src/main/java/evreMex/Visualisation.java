package evreMex;

import valleTor.Interface;

import cyveTro.Carte;
import cyveTro.Images;
import cyveTro.Texte;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Gère la fenêtre de visualisation.
 * 
 * On place ici un objet JScrollPane.
 * Pour un texte, l'objet texte est créé et on met le scrollbar sur le texte créé.
 * Pour une image ou une carte, l'objet correspondant est créé et on met le scrollbar
 * dessus.
 * Des méthodes pour exporter permettent à la classe Interface d'effectuer des actions
 * sur l'objet qui convient.
 * Des méthodes de rechargement donnent la possibilité à Interface de rafraichir l'affichage.
 * Des méthodes de modifications permettent à Interface de modifier l'échelle, l'unité de
 * mesure ou l'activation de la réglette sans se soucier de savoir si un texte ou une image
 * est affichée.
 */

public class Visualisation extends JPanel {
    public Carte carte = null;     //panel où s'affiche la carte si c'est une carte.
    private JScrollPane conteneur = null;     //placer carte et image dedans pour navigation
    private Interface diplomate = null;
    private Images image = null;   //panel où s'affiche image si c'est une image.
    private Texte texte = null;    //le panel ou s'affiche texte si c'est un texte.
    private JMenuBar vuesBarre = null;

    public Visualisation(Interface i)   //crée la zone de visualisation vide
    {
        super();
        setLayout(new BorderLayout());
        diplomate=i;
    }

    /**
     * This has no effect when a text or nothing is shown.
     */
    public void activeReglet(boolean b) {
        if (carte != null) {
            carte.setRegletDispo(b);
        }    //passer à l'objet carte
        else if (image != null) {
            image.setRegletDispo(b);
        }    //passer à l'objet image
    }

    public void chargerCarte(String path, double ech, String unité, boolean reg, boolean zoom, boolean edition, ArrayList listArrets, int latitudeO, int longitudeO, double echLati, double echLongi, ArrayList listeVues)   //charge une carte dans la fenêtre de travail
    {
        // The previous scroll pane is removed so that only one content sits in CENTER.
        if (conteneur != null) {
            remove(conteneur);
        }
        carte = new Carte(path, ech, unité, reg, zoom, edition, diplomate, listArrets, latitudeO, longitudeO, echLati, echLongi);
        conteneur = new JScrollPane(carte);
        conteneur.setBorder(null);
        conteneur.revalidate();
        add(conteneur, BorderLayout.CENTER);
        // At most one of carte, image and texte is non-null; the others are cleared on each load.
        texte = null;
        image = null;
        if (listeVues != null) {
            // The views are in the map's folder: "C:\cartes\plan.png" gives "C:\cartes\" and
            // "/cartes/plan.png" gives "/cartes/", to which view file names are appended.
            String esp = new File(path).getAbsoluteFile().getParent();
            rechargeTypBarre(listeVues, esp + File.separator);
        } else if (vuesBarre != null) {
            // Without a list of views, the bar of the previous map is removed.
            remove(vuesBarre);
        }
        System.out.println("hauteur : " + conteneur.getHeight());
        System.out.println("largeur : " + conteneur.getWidth());
        validate();
    }

    public void chargerImage(String path, double ech, String unité, boolean reg, boolean zoom, boolean edition)   //charge une image dans la fenêtre de travail
    {
        if (conteneur != null) {
            remove(conteneur);
        }
        // A view bar only belongs to a map, so it is removed when an image is shown.
        if (vuesBarre != null) {
            remove(vuesBarre);
        }
        image = new Images(path, ech, unité, reg, zoom, edition, diplomate);
        conteneur = new JScrollPane(image);
        conteneur.setBorder(null);
        conteneur.revalidate();
        // With BorderLayout, add without a constraint places the pane in CENTER.
        add(conteneur);
        texte = null;
        carte = null;
        validate();
    }

    public void chargerTexte(String path)   //charge un texte dans la fenêtre de travail
    {
        if (conteneur != null) {
            remove(conteneur);
        }
        if (vuesBarre != null) {
            remove(vuesBarre);
        }
        texte = new Texte();
        try {
            // Le type du fichier (texte brut ou RTF) choisit la manière de le lire.
            texte.setPage(new File(path).toURI().toURL());
        } catch (Exception e) {
            System.out.println("Erreur de lecture du texte " + path + " : " + e.getMessage());
        }
        conteneur = new JScrollPane(texte);
        conteneur.setBorder(null);
        conteneur.revalidate();
        add(conteneur);
        image = null;
        carte = null;
        validate();
    }

    public ImageIcon exporteCarte() {
        if (carte != null) {
            return carte.getImage();
        } else {
            return null;
        }
    }

    public ImageIcon exporteImage()   //exporte l'image s'il y en a une.
            {
        if (image != null) {
            return image.getImage();
        } else {
            return null;
        }  //renvoyer à l'objet image.
    }

    public JTextPane exporteTexte()    //exporte le texte s'il y en a un.
    {
        if (texte != null) {
            return texte;
        } else {
            return null;
        }   //renvoyer l'objet texte.
    }

    /**
     * This returns "texte" also when nothing is loaded, for instance after reset.
     */
    public String exporteTypeActif() {
        if (image != null) {
            return "image";
        } else if (carte != null) {
            return "carte";
        } else {
            return "texte";
        }
    }

    /**
     * This returns an empty string when a text or nothing is shown.
     */
    public String exporteUnite() {
        String result = "";
        if (carte != null) {
            result = carte.getUnité();
        }
        else
            {
            if (image != null) {
                result = image.getUnité();
            }
        }
        return result;
    }

    public void rechargeTypBarre(ArrayList l, final String dossier) {
        // l must not be null; chargerCarte only calls this when listeVues is non-null.
        Iterator i = l.iterator();
        // The old bar is removed first so that two bars are never stacked in NORTH.
        if (vuesBarre != null) {
            remove(vuesBarre);
        }
        if (!l.isEmpty()) {
            vuesBarre = new JMenuBar();
            while (i.hasNext()) {
                // chaque vue : nom du bouton, puis fichier relatif au dossier
                final ArrayList courant = (ArrayList) (i.next());
                JButton bouton = new JButton((String) courant.get(0));
                bouton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        // This reads the field carte when the button is clicked, not when the bar
                        // is built, so the view is loaded into whatever map is shown at that
                        // moment.
                        carte.charger(dossier + courant.get(1));
                    }
                });
                vuesBarre.add(bouton);
            }
            add(vuesBarre, BorderLayout.NORTH);
        }
        // This also runs on an empty list, so that a removed bar disappears from the display.
        validate();
    }

    /**
     * This clears the panel and all three content references; it does not revalidate the display.
     */
    public void reset() {
        if (conteneur != null) {
            remove(conteneur);
        }
        if (vuesBarre != null) {
            remove(vuesBarre);
        }
        texte = null;
        image = null;
        carte = null;
    }

    /**
     * The map takes priority over the image; the text has no scale.
     */
    public void setEchelle(double e) {
        if (carte != null) {
            carte.setEchelle(e);
        }    //passer à l'objet carte
        else if (image != null) {
            image.setEchelle(e);
        }    //passer à l'objet image

    }

    public void setUnite(String u) {
        if (carte != null) {
            carte.setUnité(u);
        }
        else if (image != null) {
            image.setUnité(u);
        }

    }
}
