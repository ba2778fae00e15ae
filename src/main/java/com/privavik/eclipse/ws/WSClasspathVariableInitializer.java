/*
 * Supplies the value of the MYECLIPSE_JERSEY_HOME classpath variable when JDT asks for it. The
 * value is the lib/jersey folder inside the installed WS plugin's directory. It is computed from
 * WSCore.getDefault(), so the plugin must already be started.
 */
package com.privavik.eclipse.ws;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class WSClasspathVariableInitializer extends ClasspathVariableInitializer 
{
	
	public void initialize(String variable) {
		// Any other variable name is ignored and stays unset.
		if ("MYECLIPSE_JERSEY_HOME".equals(variable)) {
			try {
				JavaCore.setClasspathVariable("MYECLIPSE_JERSEY_HOME", computeJerseyVarPath());
			} catch (JavaModelException e) {
				WSCore.getDefault().log("Error initializing classpath variable "+variable, e);
			}		
		}
	}
	
	public static IPath computeWSPluginPath() {
		Plugin plugin = WSCore.getDefault();
		IPath path = Util.getPluginOSPath(plugin);
		String device = path.getDevice();
		// On Windows the drive letter is upper-cased, so c:/eclipse/plugins/x becomes
		// C:/eclipse/plugins/x. This keeps the variable's device spelling the same in every
		// workspace.
		if(device != null && Util.isWindowsPlatform())
			path = path.setDevice(device.toUpperCase());
		return path;
	}

	public IPath computeJerseyVarPath() {
	    return computeWSPluginPath().append("lib/jersey");
	}
}
