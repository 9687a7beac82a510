/*
 * Records a vulnerability as suppressed by appending its location to O360/suppressedfiles.txt in
 * the active project. The folder and the file are created on first use. Later calls append to the
 * file.
 */
package com.o360.sastplugin.actions;

import com.o360.sastplugin.Activator;
import com.o360.sastplugin.model.Vulnerability;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;

public class Suppression extends Action {
	public boolean suppressVulnerability(Vulnerability data) {
		if (data != null) {
			final IProject project = Activator.getDefault().activeProject;
			final IFolder o360Folder = project.getFolder("O360");

			// The folder is created only when it is missing, then refreshed so the workspace sees
			// it before the file is used.
			if (!o360Folder.exists() && !project.exists(o360Folder.getFullPath())) {
				try {
					o360Folder.create(true, true, null);
					o360Folder.refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e) {
					return false;
				}
			}
			final IFile responseFile = o360Folder.getFile("suppressedfiles.txt");
			// Each entry is "path@line,column" wrapped in newlines, for example
			// "\nsrc/A.java@12,7\n", so consecutive entries are separated by a blank line.
			String responseString = "\n" + data.getFilePath() + "@" + data.getLineNumber() + "\n";
			// getBytes uses the platform default charset.
			InputStream inputStream = new ByteArrayInputStream(responseString.getBytes());
			if (responseFile.exists()) {
				try {
					responseFile.appendContents(inputStream, true, true, null);
				} catch (CoreException e) {
					return false;
				}
			} else {
				try {
					// Flag value 4 is IResource.ALWAYS_DELETE_PROJECT_CONTENT; IResource.FORCE would be 1.
					responseFile.create(inputStream, 4, null);
				} catch (CoreException e) {
					return false;
				}
			}
		}
		// Returns false only when a CoreException occurs; a null vulnerability also returns true
		// without writing anything.
		return true;
	}
}
