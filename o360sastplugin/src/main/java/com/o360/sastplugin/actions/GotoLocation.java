/*
 * Opens a vulnerability's file from the active project in the default text editor and highlights
 * its reported position. openFileInEditor parses the "line,column" location and then calls
 * highlightText. highlightText opens the editor, turns the line and column into a document offset
 * and length, and queues the styling on the display thread. The background colour is chosen by the
 * vulnerability's risk level.
 */
package com.o360.sastplugin.actions;

import com.o360.sastplugin.Activator;
import com.o360.sastplugin.model.Vulnerability;
import com.o360.sastplugin.utility.Misc;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class GotoLocation extends Action {

	public void highlightText(IFile file, int lineNumber, int columnNumber, Display display, String riskLevel) {
		// Get the active workbench window and page
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		IEditorPart editor = null;
		// The risk level is a 1-based index into Misc.color, so "1" picks color[0]; a non-numeric
		// value throws NumberFormatException.
		Color bgColor = Misc.color[Integer.parseInt(riskLevel) - 1];
		// Open the file in the default text editor
		try {
			// If the editor fails to open, editor stays null and the instanceof check below skips
			// all highlighting.
			editor = page.openEditor(new FileEditorInput(file), EditorsUI.DEFAULT_TEXT_EDITOR_ID, true);
		} catch (PartInitException e) {
			Misc.logStatus(IStatus.WARNING, "Failed to open editor", e);
		}

		// Retrieve the text editor and highlight the selected text
		if (editor instanceof ITextEditor) {
			ITextEditor textEditor = (ITextEditor) editor;
			IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
			if (document != null) {
				int tempoffset = 0;
				try {
					// Line and column are 1-based; for line 3, column 5 this is the offset of the
					// third line plus 4. A line outside the document highlights nothing.
					tempoffset = document.getLineOffset(lineNumber - 1) + columnNumber - 1;
				} catch (BadLocationException e) {
					return;
				}
				int templength = 0;
				try {
					// getLineLength includes the line delimiter; if the call fails, templength
					// stays 0.
					templength = document.getLineLength(lineNumber - 1);
				} catch (BadLocationException e) {
				}
				final int offset = tempoffset;
				final int length = templength - columnNumber;
				// The style range, bold white text, selection and highlight range are all applied
				// inside this runnable on the display thread, which widget access requires.
				display.asyncExec(() -> {
					StyledText styledText = (StyledText) textEditor.getAdapter(Control.class);
					StyleRange styleRange = new StyleRange(offset, length, null, bgColor, SWT.NONE);
					styleRange.fontStyle = SWT.BOLD;
					styleRange.foreground = display.getSystemColor(SWT.COLOR_WHITE);
					styledText.setStyleRange(styleRange);
					textEditor.selectAndReveal(offset, length);
					textEditor.setHighlightRange(offset, length, true);
				});
			}
		}
	}

	public void openFileInEditor(Vulnerability data) {
		if (data == null) {
			return;
		}
		// File paths in a vulnerability are relative to the project chosen for the last scan; with
		// no such project, nothing is opened.
		IProject project = Activator.getDefault().activeProject;
		if (project != null && project.exists()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			IPath path = new Path(data.getFilePath());
			IFile file = project.getFile(path);
			String[] lineColumn = data.getLineNumber().split(",");
			if (lineColumn == null || lineColumn.length == 0) {
				return;
			}
			int lineNumber = Integer.parseInt(lineColumn[0]);
			int columnNumber = Integer.parseInt(lineColumn[1]);
			// this must be applied inorder to show proper text selection, wait for the
			// editor to initialize properly
			Display display = PlatformUI.getWorkbench().getDisplay();
			// Highlight the selected text
			highlightText(file, lineNumber, columnNumber, display, data.getRiskLevel());
			// Runs the base Action behaviour after the highlight has only been queued, not
			// applied.
			super.run();
		}
	}
}
