/*
 * Lists every workspace project in a dialog on the active workbench window's shell and returns the
 * one the user picks. Each project is shown by its toString text, and the result is null when the
 * user cancels or nothing is selected.
 */
package com.o360.sastplugin.swt;

import com.o360.sastplugin.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.dialogs.ListDialog;

public class ProjectSelectionDialog {

    public IProject openProjectSelectionDialog() {
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = workspaceRoot.getProjects();
		
		// Prepare dialog
		ListDialog dialog = new ListDialog(Activator.getDefault()
				.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		dialog.setContentProvider(ArrayContentProvider.getInstance());
		dialog.setLabelProvider(new LabelProvider());
		dialog.setInput(projects);
		dialog.setTitle("Choose Project");
		dialog.setMessage("Select a project from the list:");
		// Preselects the first project; in an empty workspace the list starts with nothing
		// selected.
		if (projects.length > 0)
			dialog.setInitialSelections(
					new Object[] { projects[0] });
		
		// Open dialog and store result
		IProject selectedProject = null;
		int dialogResult = dialog.open();
		// Only OK counts, so cancelling or closing the window leaves the result null.
		if (dialogResult == Dialog.OK) {
			Object[] result = dialog.getResult();
			if (result.length > 0)
				selectedProject = (IProject) result[0];
		}
		
        return selectedProject;
    }
}
