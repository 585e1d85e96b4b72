/*
 * Accepts in a Swing file chooser every directory and any file whose lower-cased name ends with
 * one of the registered lower-cased extensions, and shows them after the description.
 */
package velteVo;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre de sélecteur de fichiers : les dossiers et les fichiers portant une des extensions.
 */
public class FiltreExtensible extends FileFilter
{
	private String description;
	private ArrayList<String> extensions = new ArrayList<String>();

	public FiltreExtensible(String desc)
	{
		super();
		description = desc;
	}

	public void addExtension(String extension)
	{
		extensions.add(extension.toLowerCase());
	}

	public boolean accept(File f)
	{
		if (f.isDirectory()) return true;
		String nom = f.getName().toLowerCase();
		for (String extension : extensions)
		{
			// This is a plain suffix test, so an extension registered as "jpg" also accepts a name
			// such as "xjpg".
			if (nom.endsWith(extension)) return true;
		}
		return false;
	}

	public String getDescription()
	{
		// The list prints in ArrayList form, for example "Images [.jpg, .png]".
		return description + " " + extensions;
	}
}
