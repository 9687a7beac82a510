package com.o360.sastplugin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a project scan.
 */
public class SingleScanResponse {
	/**
	 * Starts empty, so a response without the field still gives an empty list; an explicit null
	 * replaces it.
	 */
	private List<Vulnerability> vulnerabilities = new ArrayList<>();

	public List<Vulnerability> getVulnerabilities() {
		return vulnerabilities;
	}

	public void setVulnerabilities(List<Vulnerability> vulnerabilities) {
		this.vulnerabilities = vulnerabilities;
	}
}
