package com.o360.sastplugin;

import static com.o360.sastplugin.TestSupport.page;
import static com.o360.sastplugin.TestSupport.project;
import static com.o360.sastplugin.TestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.o360.sastplugin.actions.GotoLocation;
import com.o360.sastplugin.actions.Suppression;
import com.o360.sastplugin.model.Vulnerability;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.junit.jupiter.api.Test;

public class ActionsTest {
	/**
	 * Builds a finding with risk level "3", which GotoLocation maps to colour index 2, and
	 * lineNumber in the "line,column" form that both actions expect.
	 */
	private static Vulnerability finding(String filePath, String lineNumber) {
		Vulnerability vulnerability = new Vulnerability();
		vulnerability.setVulnerability("SQL Injection");
		vulnerability.setFilePath(filePath);
		vulnerability.setLineNumber(lineNumber);
		vulnerability.setRiskLevel("3");
		return vulnerability;
	}

	@Test
	void suppressionCreatesTheFolderAndAppendsEachFinding() throws Exception {
		IProject project = project("suppressing");
		// Both actions resolve file paths against activeProject, so it must be set before they
		// run.
		Activator.getDefault().activeProject = project;
		assertTrue(new Suppression().suppressVulnerability(finding("src/A.java", "3,5")));
		assertTrue(new Suppression().suppressVulnerability(finding("src/B.java", "7,1")));
		// Each call writes "\n" + path@line,column + "\n", so two suppressions leave an empty line
		// between the entries.
		assertEquals("\nsrc/A.java@3,5\n\nsrc/B.java@7,1\n", Files.readString(
				project.getFile("O360/suppressedfiles.txt").getLocation().toFile().toPath()));
	}

	@Test
	void goToLocationOpensTheFileAtTheFinding() throws Exception {
		Activator.getDefault().activeProject = project("navigating", "src/G.java", "class G {\n  int x = 1;\n}\n");
		ui(() -> {
			new GotoLocation().openFileInEditor(finding("src/G.java", "2,7"));
			return null;
		});
		IEditorPart editor = ui(() -> page().getActiveEditor());
		assertEquals("G.java", ((IFileEditorInput) editor.getEditorInput()).getFile().getName());
		assertEquals("class G {\n".length() + 6,
				ui(() -> ((ITextSelection) editor.getEditorSite().getSelectionProvider().getSelection()).getOffset()));
	}
}
