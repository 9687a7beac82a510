package com.o360.sastplugin.handlers;

import com.o360.sastplugin.swt.SettingsDial;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SettingsHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			 Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); // Get the active Shell 
			 SettingsDial settingsDialog = new SettingsDial(activeShell); // Create Dialog with parent shell
			 settingsDialog.open();
		}catch (NullPointerException excep) {
			// A missing active workbench window surfaces as a NullPointerException and shows this
			// error; any other exception is ignored silently.
			MessageDialog.openError(null, "O360 Settings Error", "Please try again or contact admin");
		}catch (Exception excep) {
		}
		 return null;
	}
}
