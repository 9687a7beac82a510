package com.o360.sastplugin.scanners;

import java.util.HashMap;
import java.util.Map;

public class FolderExtensions {
	//Map of the folder names excluded from scanning
	final Map<String, Integer> folderExt = new HashMap<>();
	
	/**
	 * This is the constructor of the class.
	 * It initializes the folder exclusion values.
	 */
	public FolderExtensions() {
		// Exclusions are matched by exact name; this list must keep the ", " separator because the
		// split below uses it literally.
		String DEFAULT_FOLDER_EXCLUSIONS = "cvs, .svn, .hg, .git, .bzr, bin, obj, backup, .idea, .vscode, node_modules, .gitignore, README, .gradle, build, O360";
		String[] fExc = DEFAULT_FOLDER_EXCLUSIONS.split(", ");
		for(String fName : fExc) {
			// The value 1 only marks presence; lookups depend on the key alone.
			folderExt.put(fName, 1);
		}
		
	}
}
