/*
 * Joins the stored auth token and server URL as token@url, or returns an empty string when the
 * preference store is missing.
 */
package com.o360.sastplugin.model;

import com.o360.sastplugin.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class AuthCredentials {
	public String checkCredentials() {
		try {
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			if(store == null)
				return "";
			else
				return store.getString("AUTH_TOKEN") + "@" + store.getString("SERVER_URL");
		} catch (Exception e) {
			// Any exception while reading also yields the empty string.
			return "";
		}
	}
}
