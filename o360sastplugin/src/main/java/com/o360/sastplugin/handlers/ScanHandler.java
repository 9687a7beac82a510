/*
 * Command handler that picks a project and, after the user confirms, schedules a ScanJob for it.
 * The project comes from the first selected resource or Java element. When the selection is of
 * another kind, or is not structured, a project selection dialog is used instead. Activator's lock
 * blocks a second scan: it is set true just before a job is scheduled and reset here when the
 * dialog is cancelled.
 */
package com.o360.sastplugin.handlers;

import com.o360.sastplugin.Activator;
import com.o360.sastplugin.scanners.ScanJob;
import com.o360.sastplugin.swt.ProjectSelectionDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class ScanHandler extends AbstractHandler {
	@SuppressWarnings("restriction")
	private ProjectSelectionDialog projectSelectionDialog;

	@SuppressWarnings("restriction")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// While lock is true, only the information dialog below is shown.
		if (!checkScanStatus()) {
			ISelection selection = HandlerUtil.getCurrentSelection(event);
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				Object selectedObject = structuredSelection.getFirstElement();
				IProject project = null;
				if (selectedObject instanceof IResource) {
					project = ((IResource) selectedObject).getProject();
				} else if (selectedObject instanceof IJavaElement) {
					IResource resource = ((IJavaElement) selectedObject).getResource();
					if (resource != null) {
						project = resource.getProject();
					} else {
						showWarning("O360 Invalid Selection", "Please Select Project releated files");
					}
				} else { //try to open a project selection dialog
					 // Any other first element, including none, falls back to the dialog; project
					 // stays null, so the shared block below is skipped.
					 projectSelectionDialog = new ProjectSelectionDialog();
					IProject proj = projectSelectionDialog.openProjectSelectionDialog();
				    if(proj == null) {
				    	Activator.getDefault().lock = false;
				    	return null;
				    }
					// activeProject is set before confirmation, so it stays changed even if the
					// user declines.
					Activator.getDefault().activeProject = proj;
					ScanJob job = new ScanJob("Scan Project");
					job.setProject(proj);
					boolean confirmed = MessageDialog.openConfirm(null, "O360 Scan Confirmation",
							"Are you sure to run scan on " + proj.getName() + "?");
					if (confirmed) {
						// lock turns true only on confirmation, right before the job is queued.
						Activator.getDefault().lock = true;
						job.schedule();
					}
				}
				if (project != null) {
					Activator.getDefault().activeProject = project;
					ScanJob job = new ScanJob("Scan Project");
					job.setProject(project);
					boolean confirmed = MessageDialog.openConfirm(null, "O360 Scan Confirmation",
							"Are you sure to run scan on " + project.getName() + "?");
					if (confirmed) {
						Activator.getDefault().lock = true;
						job.schedule();
					}
				}
			} else { //try to open a project selection dialog
				 // A selection that is not structured also goes to the dialog; cancelling it
				 // clears lock.
				 projectSelectionDialog = new ProjectSelectionDialog();
				IProject proj = projectSelectionDialog.openProjectSelectionDialog();
			    if(proj != null) {
					Activator.getDefault().activeProject = proj;
				    ScanJob job = new ScanJob("Scan Project");
				    job.setProject(proj);
				    boolean confirmed = MessageDialog.openConfirm(null, "O360 Scan Confirmation",
								"Are you sure to run scan on " + proj.getName() + "?");
				    if (confirmed) {
						Activator.getDefault().lock = true;
						job.schedule();
				    }
			    }else {
			    	Activator.getDefault().lock = false;
			    }
					
			}
		} else {
			MessageDialog.openInformation(null, "O360 Scan", "Only one scan allowed at a time");
		}
		return null;
	}

	private void showWarning(String title, String message) {
		MessageDialog.openWarning(null, title, message);
	}

	private boolean checkScanStatus() {
		return Activator.getDefault().lock;
	}
}
