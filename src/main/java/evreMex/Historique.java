/*
 * Shows the session as a JTree of string labels: a root, then groups such as "Carte", "Docs",
 * "Arrêt n" and "Date de création", whose document leaves may carry "Annotation : ..." children.
 * Selecting an image leaf asks the Interface to show it according to its group; a right-click
 * opens a menu to annotate a document or edit an annotation, and both edits are reported back.
 * Methods that touch the tree need creerArbre first, because tree is null until then and after
 * reset. Most changes clear selectionListenerActif while they run so the selections they trigger
 * are ignored.
 */
package evreMex;

import valleTor.Interface;

import cyveTro.Arret;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;


public class Historique extends JPanel {
	private JTree tree = null;
	private Interface diplomate = null;
	private JScrollPane conteneur = null;
	/**
	 * Cleared during edits so selection events raised while the model is swapped or nodes are
	 * expanded do not open documents.
	 */
	private boolean selectionListenerActif = true;
	private MyTreeCellRenderer renderer = null;
	
	/**
	 * Draws each cell as a text area with the node's label on white; a node whose first child's
	 * label contains "Annotation" turns green, marking an annotated document.
	 */
	private static class MyTreeCellRenderer extends JTextArea implements TreeCellRenderer {		
		final Historique historique;

		MyTreeCellRenderer(Historique historique) {
			this.historique = historique;
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Every user object is cast to String, so nodes must be built with string labels.
			DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) value;
			String text = (String) dmt.getUserObject();
			setText(text);
			setBackground(Color.WHITE);
			setFont(new Font("Courrier",Font.BOLD,12));
			// Only the first child is tested; a group whose first leaf is a path stays white.
			if (!dmt.isLeaf()) {
				DefaultMutableTreeNode fils = (DefaultMutableTreeNode) dmt.getFirstChild();
				String textFils = (String) fils.getUserObject();
				if (textFils.contains("Annotation")) {
					setBackground(new Color(168, 210, 159));
				}
			}
			return this;
		}
	}

	
	public Historique(Interface i) {
		super();
		
		setLayout(new BorderLayout());
		diplomate = i;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
	}
	
	
	/**
	 * Throws away any earlier tree and builds a new one with a single root labelled racine; only
	 * one node can be selected at a time.
	 */
	public void creerArbre (String racine) {
		if (conteneur != null) {
			if (tree != null) {
				conteneur.remove(tree);
			}
			remove(conteneur);
		}
			
		
		DefaultMutableTreeNode rac = new DefaultMutableTreeNode(racine);
		tree = new JTree(rac);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);		
		tree.setBorder(BorderFactory.createLineBorder(Color.white,5));
		tree.setCellRenderer(new MyTreeCellRenderer(this));
		
		tree.setVisible(true);
		
		tree.addTreeSelectionListener(new TreeSelectionListener () {
			public void valueChanged (TreeSelectionEvent e) {
				if (selectionListenerActif) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)(tree.getLastSelectedPathComponent());
					// Only labels ending in an image extension are acted on; the parent's label
					// picks the call: exactly "Carte" calls afficheVisu with "carte", and any
					// label containing "Arr" calls it with "arret".
					if (node != null && verifExtension(node.getUserObject().toString())) {
						if (node.getParent().toString().matches("Carte")) {
							diplomate.afficheVisu(node.getUserObject().toString(), "carte");
						}
						else if (node.getParent().toString().contains("Arr")) {
							diplomate.afficheVisu(node.getUserObject().toString(), "arret");
						}
						else if (node.getParent().toString() == "Docs") {
							diplomate.afficheDocs(node.getUserObject().toString());
						}
					}
				}
			}
		}
		);
		
		tree.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent arg0) {
				// Only the right button opens the menu, at the click point.
				if (arg0.getButton() == MouseEvent.BUTTON3) {
					ouvreMenu(arg0.getX(), arg0.getY());
				}
			}
			public void mousePressed(MouseEvent arg0) {}
			public void mouseReleased(MouseEvent arg0) {}
			public void mouseEntered(MouseEvent arg0) {}
			public void mouseExited(MouseEvent arg0) {}
		}
		);
		
		conteneur = new JScrollPane(tree);
		conteneur.setBorder(null);
		add(conteneur);
		validate();
	}
	
	private void ouvreMenu(int x, int y) {
		// The nearest row is used even when the click falls between rows. Only leaves get a menu:
		// a label containing "." gets Annoter, else one containing "Annotation" gets Modifier; the
		// dot test comes first, so an annotation whose text holds a dot is offered Annoter.
		TreePath path = tree.getClosestPathForLocation(x, y);
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		String noeud = node.toString();
		final JPopupMenu menu = new JPopupMenu();
		
		if (node.isLeaf()) {
			if (noeud.contains(".")) {
				final JMenuItem annoter = new JMenuItem("Annoter");
				annoter.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						menu.setVisible(false);
						annote(node);
					}
				}
				);
				menu.add(annoter);
				menu.show(tree, x, y);
			}
			else if (noeud.contains("Annotation")) {
				final JMenuItem modifier = new JMenuItem("Modifier");
				modifier.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						menu.setVisible(false);
						modifieAnnotation(node);
					}
				}
				);
				menu.add(modifier);
				menu.show(tree, x, y);
			}
		}
	}
	
	/**
	 * The edited annotation is removed and re-added as the last child of its parent; the session is
	 * told the annotated document, its parent. If the dialog
	 * is cancelled, saisie is null and the label becomes "Annotation : null". The model is then
	 * reset so the tree shows the structural change.
	 */
	private void modifieAnnotation(DefaultMutableTreeNode elt) {
		selectionListenerActif = false;
		
		if (elt != null) {
			String saisie = JOptionPane.showInputDialog(diplomate, "Votre texte :", "Annotation", JOptionPane.INFORMATION_MESSAGE);
			DefaultMutableTreeNode pere = (DefaultMutableTreeNode) elt.getParent();
			pere.remove(elt);
			if (diplomate != null) {
				diplomate.modifAnnotation(pere.toString(), saisie);
			}
			elt = new DefaultMutableTreeNode (new StringBuffer("Annotation : ").append(saisie).toString());
			pere.add(elt);
			tree.setModel(new DefaultTreeModel((DefaultMutableTreeNode) tree.getModel().getRoot()));
			tree.expandPath(new TreePath(pere.getPath()));
		}
		
		selectionListenerActif = true;
	}
	
	/**
	 * Adds the dialog text as the newest annotation child of the chosen document and reports the
	 * document's label with it; a cancelled dialog gives the label "Annotation : null".
	 */
	private void annote(DefaultMutableTreeNode elt) {
		selectionListenerActif = false;
		
		if (elt != null) {
			String saisie = JOptionPane.showInputDialog(diplomate, "Votre texte :", "Annotation", JOptionPane.INFORMATION_MESSAGE);
			DefaultMutableTreeNode annotation = new DefaultMutableTreeNode (new StringBuffer("Annotation : ").append(saisie).toString());
			elt.add(annotation);
			tree.expandPath(new TreePath(elt.getPath()));
			if (diplomate != null) {
				diplomate.annoter(elt.toString(), saisie);
			}
		}
		selectionListenerActif = true;
	}
	
	/**
	 * Finds the node whose label equals chemin anywhere in the tree and appends the annotation to
	 * it; with no match it only prints an error.
	 */
	public void ajouteAnnotation(String chemin, String annotation) {
		selectionListenerActif = false;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode elt = rechercher(root, chemin);
		if (elt != null) {
			DefaultMutableTreeNode eltAnnotation = new DefaultMutableTreeNode (new StringBuffer("Annotation : ").append(annotation).toString());
			elt.add(eltAnnotation);
		}
		else {
			System.out.println("Erreur : nd non trouvé");
		}
		selectionListenerActif = true;
	}
	
	/**
	 * The suffix test is case-sensitive over the listed spellings only: "a.png" and "a.PNG" pass,
	 * "a.Png" does not.
	 */
	private boolean verifExtension(String chemin) {
		if (chemin.endsWith(".jpg") || chemin.endsWith(".JPG") || chemin.endsWith(".jpeg")
				|| chemin.endsWith(".JPEG") || chemin.endsWith(".gif") || chemin.endsWith(".GIF")
					|| chemin.endsWith(".png") || chemin.endsWith(".PNG")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Adds a fresh "Carte" group with one leaf on every call, even if one already exists, then
	 * sets a new model over the same root so the tree shows it.
	 */
	public void ajouterCarte(String nomCarte) {
		selectionListenerActif = false;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode carte = new DefaultMutableTreeNode ("Carte");
		DefaultMutableTreeNode nouvo = new DefaultMutableTreeNode (nomCarte);
		carte.add(nouvo);
		root.add(carte);
		tree.setModel(new DefaultTreeModel(root));
		
		selectionListenerActif = true;		
	}
	
	/**
	 * Searches only racine's direct children, returning the first whose whole label matches
	 * cherché as a regular expression, or null: "Arrêt 3" finds "Arrêt 3" but not "Arrêt 31".
	 */
	private DefaultMutableTreeNode rechercherN1 (DefaultMutableTreeNode racine, String cherché) {
		DefaultMutableTreeNode cible = null;
		DefaultMutableTreeNode temp = null;
		boolean trouvé = false;
		
		Enumeration enumeration = racine.children();
		while (enumeration.hasMoreElements() && !trouvé)	{
			temp = (DefaultMutableTreeNode)enumeration.nextElement();
			if (temp.toString().matches(cherché)) {
				cible = temp;
				trouvé = true;
			}
		}
		return cible;
	}
	
	/**
	 * Depth-first, each node before its children, stopping at the first label equal to cherché;
	 * null when none matches.
	 */
	private DefaultMutableTreeNode rechercher(DefaultMutableTreeNode racine, String cherché) {
		
		DefaultMutableTreeNode cible = null;

		if (racine.toString().equals(cherché)) {
			cible = racine;
		}
		else {
			DefaultMutableTreeNode temp = null;
			boolean trouvé = false;
			
			Enumeration enumeration = racine.children();
			while (enumeration.hasMoreElements() && !trouvé) {
				temp = (DefaultMutableTreeNode)enumeration.nextElement();
				cible = rechercher(temp, cherché);
				if (cible != null) {
					trouvé = true;
				}
			}
		}
		return cible;
	}
	
	/**
	 * Reuses the root's "Docs" group or creates it, appends the entry (duplicates allowed), then
	 * refreshes the model and opens the group.
	 */
	public void ajouterDocs(String donnée) {
		selectionListenerActif = false;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode docs = rechercherN1(root, "Docs");
		if (docs == null) {
			docs = new DefaultMutableTreeNode ("Docs");
			root.add(docs);
		}
		DefaultMutableTreeNode nouvo = new DefaultMutableTreeNode (donnée);
		docs.add(nouvo);		
		tree.setModel(new DefaultTreeModel(root));
		tree.expandPath(new TreePath(docs.getPath()));
		
		selectionListenerActif = true;
	}
	
	/**
	 * Adds each element's string form in list order, refreshing the model once per element.
	 */
	public void ajouterDocs(ArrayList liste) {
		for (int i=0; i<liste.size(); i++) {
			ajouterDocs(liste.get(i).toString());
		}
	}
	
	/**
	 * Same pattern as ajouterDocs with a group labelled "Arrêt " plus id, so id 4 gives "Arrêt 4",
	 * created on first use.
	 */
	public void ajoutArret(int id, String donnee) {
		selectionListenerActif = false;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode arret = rechercherN1(root, "Arrêt " + id);
		if (arret == null) {
			arret = new DefaultMutableTreeNode ("Arrêt " + id);
			root.add(arret);
		}
		DefaultMutableTreeNode nouvo = new DefaultMutableTreeNode (donnee);
		arret.add(nouvo);
		tree.setModel(new DefaultTreeModel(root));
		tree.expandPath(new TreePath(arret.getPath()));
		
		selectionListenerActif = true;
		
	}
	
	/**
	 * After this the tree is null until creerArbre runs again.
	 */
	public void reset() {
		if (conteneur != null) {
			remove(conteneur);
		}
		tree = null;
	}
	
	public void ajouterDate(String j, String m, String a, String h, String min, String s) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode date = new DefaultMutableTreeNode ("Date de création");
		// The leaf reads j, m and a separated by spaces, then the time in brackets: h "9", min
		// "5", s "30" end it with "(à 9h5m30)".
		String chaineDate = new StringBuffer(String.valueOf(j)).append(" ").append(m).append(" ").append(a).append(" (à ").append(h).append("h").append(min).append("m").append(s).append(")").toString();
		DefaultMutableTreeNode nouvo = new DefaultMutableTreeNode (chaineDate);
		date.add(nouvo);
		root.add(date);
		tree.setModel(new DefaultTreeModel(root));
	}
	
	/**
	 * Builds one "Arrêt id" group per Arret in list order, with a leaf per link's string form;
	 * unlike ajoutArret it never reuses a group, so a repeated id gives two groups. Each element
	 * must be an Arret or the cast throws.
	 */
	public void chargeArrets(ArrayList liste) {		
		
		selectionListenerActif = false;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		Arret courant = null;
		Iterator i = liste.iterator();
		while (i.hasNext()) {
			courant = (Arret)i.next();
			DefaultMutableTreeNode temp = new DefaultMutableTreeNode ("Arrêt " + courant.getId());
			ArrayList listLiens = courant.exporteListeLiens();
			Iterator j = listLiens.iterator();
			while (j.hasNext()) {	
				DefaultMutableTreeNode lien = new DefaultMutableTreeNode (j.next().toString());
				temp.add(lien);
			}
			root.add(temp);
		}
		tree.setModel(new DefaultTreeModel(root));
		
		selectionListenerActif = true;
	}
}
