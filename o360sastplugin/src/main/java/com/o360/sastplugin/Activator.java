/*
 * Manages the plugin's lifecycle and holds state that other classes share through getDefault.
 * Start logs, registers this instance as the shared default and initializes the images. Stop
 * clears that instance and releases the scan lock. getDefault returns null before start and after
 * stop.
 */
package com.o360.sastplugin;

import com.o360.sastplugin.utility.ImageStore;
import com.o360.sastplugin.utility.Misc;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public final static String PLUGIN_ID = "o360sastplugin";
	
    public static ImageRegistry imageRegistry = new ImageRegistry(Display.getDefault());
    
    //make sure only one scan allowed
    public boolean lock = false;
    /**
     * Set by ScanHandler before a scan is confirmed, and read by GotoLocation and Suppression to
     * resolve file paths against it.
     */
    public IProject activeProject;
	@Override
	public void start(BundleContext context) throws Exception {
		Misc.logStatus(IStatus.OK, "Plugin Activated", null);
		super.start(context);
		plugin = this;
		ImageStore.initialize();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Misc.logStatus(IStatus.OK, "Plugin Disabled", null);
		plugin = null;
		lock = false;
		super.stop(context);
	}

	private static Activator plugin;

	public static Activator getDefault() {
		return plugin;
	}
}
