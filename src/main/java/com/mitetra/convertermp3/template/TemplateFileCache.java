/*
 * Subclass of FileCache whose only addition is a public getter for the inherited rootDir.
 */
package com.mitetra.convertermp3.template;

import android.content.Context;

import com.mitetra.convertermp3.utils.FileCache;

public class TemplateFileCache extends FileCache {

	public TemplateFileCache(Context context, String dir){
		super(context, dir);
	}

	public String getRootDir() {
		return rootDir;
	}
}
