package com.o360.sastplugin.utility;

import com.o360.sastplugin.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class Misc {

		/**
		 * Index is the risk level minus one, so "1" is "Low" and "4" is "Critical".
		 */
		public static String[] riskTypes = {"Low", "Medium", "High", "Critical"};
		
	    /*
	     * Map used for map risk level num to its image key
	     */
	    public static Map<String, String> riskIcon = new HashMap<String, String>();
	    
	    /**
	     * One color per risk level, indexed by level minus one: green for level 1, blue for 2,
	     * orange for 3, red for 4.
	     */
	    public static final Color[] color = new Color[]{
	    		new Color(new RGB(11, 230, 15), 70),
	    		new Color(new RGB(3, 94, 252), 70),
	    		new Color(new RGB(247, 130, 6), 80),
	    		new Color(new RGB(229, 11, 11), 70)					
	    	};


	    /**
	     * log the status message for future reference.
	     *
	     * @param severity  status level
	     * @param logmessage message to be logged
	     * @param e	Exception being thrown if any
	     */
	    public static void logStatus(int severity,String logmessage,Throwable e){
	    	// Any failure while logging, such as the plugin not yet being active, is swallowed so
	    	// logging never throws to the caller.
	    	try{
	    		Activator.getDefault().getLog().log(new Status(severity, Activator.PLUGIN_ID, logmessage, e));
	    	}catch(Exception ex){
	    		
	    	}
	    	
	    }
	
}
