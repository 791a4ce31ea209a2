/*
 * Places each cache's root folder inside the app-private onlineRes directory, creating the named
 * subfolder there and returning its absolute path, which gerRootDir exposes through the inherited
 * rootDir field.
 */
package com.calmedex.ResourceOnlineLibrary;

import android.content.Context;

import java.io.File;

import opens.components.cache.FileCache;

public class ResFileCache extends FileCache {

  public ResFileCache(Context context, String subFolder) {
		super(context, subFolder);
	}

	@Override
	protected String createRootDir(Context context, String subFolder) {
	    // Resources live under the app-private "onlineRes" directory, one subfolder per cache.
	    File onlineResDir = context.getApplicationContext().getDir("onlineRes", Context.MODE_PRIVATE);
	    String path  = onlineResDir.getAbsolutePath();
	    // mkdirs also creates any missing parents; the path is returned whether the folder was
	    // just made or already existed.
	    path = path+"/"+subFolder;
	    File cache = new File(path);
	    cache.mkdirs();
	    return path;
	}

	public String gerRootDir(){
	    return rootDir;
	}
}
