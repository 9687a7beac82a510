package com.o360.sastplugin;

import static com.o360.sastplugin.TestSupport.page;
import static com.o360.sastplugin.TestSupport.reportTree;
import static com.o360.sastplugin.TestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.o360.sastplugin.model.SingleScanResponse;
import com.o360.sastplugin.views.ReportView;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ReportViewTest {
	@Test
	void showsFindingsByTitleUnderTheProject() throws Exception {
		Activator.getDefault().activeProject = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		SingleScanResponse response = new ObjectMapper().readValue("{\"vulnerabilities\":["
				+ "{\"vulnerability\":\"SQL Injection\",\"filePath\":\"src/A.java\",\"lineNumber\":\"3,5\",\"riskLevel\":\"4\",\"references\":\"https://example.org/89\"},"
				+ "{\"vulnerability\":\"Insecure Randomness\",\"filePath\":\"src/A.java\",\"lineNumber\":\"9,12\",\"riskLevel\":\"1\"},"
				+ "{\"vulnerability\":\"SQL Injection\",\"filePath\":\"src/B.java\",\"lineNumber\":\"7,1\",\"riskLevel\":\"4\"}]}",
				SingleScanResponse.class);
		ui(() -> {
			((ReportView) page().showView(ReportView.ID)).setData(response);
			return null;
		});
		assertEquals("demo | -\n"
				+ "  Critical SQL Injection | SQL Injection src/A.java@3,5\n"
				+ "    Critical src/A.java 3,5 | SQL Injection src/A.java@3,5\n"
				+ "    Critical src/B.java 7,1 | SQL Injection src/B.java@7,1\n"
				+ "  Low Insecure Randomness | Insecure Randomness src/A.java@9,12\n"
				+ "    Low src/A.java 9,12 | Insecure Randomness src/A.java@9,12\n", reportTree());
		assertEquals("https://example.org/89",
				response.getVulnerabilities().get(0).getAdditionalProperties().get("references"));
	}
}
