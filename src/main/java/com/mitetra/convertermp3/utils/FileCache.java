/*
 * Stores one file per key under a directory inside the app's internal files dir, with a
 * CacheSerializer doing the encoding on each get and put. All three operations are synchronized on
 * the instance, so calls through one FileCache run one at a time. I/O errors are printed and
 * swallowed.
 */
package com.mitetra.convertermp3.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache extends Cache {
	protected String rootDir=null;

	public FileCache(Context context, String path){
		rootDir = createRootDir(context, path);
	}

	/**
	 * Uses the application context's files dir, so the location is the same for any Context passed
	 * in; mkdirs does nothing when the directory already exists.
	 */
	protected String createRootDir(Context context, String dirPath) {
		Context appContext = context.getApplicationContext();
		File dir = appContext.getFilesDir();

		String rootDir = dir.getAbsolutePath();
		rootDir+="/"+dirPath;
		File rd=new File(rootDir);
		rd.mkdirs();

		return rootDir;
	}

	public String getFileCacheAbsoutePath(){
		return rootDir;
	}

	@Override
	public synchronized void remove(String key) {
		File file=new File(rootDir+"/"+key);
		if(file.exists()){
			file.delete();
		}
	}

	@Override
	public synchronized Object get(String key, CacheSerializer serializer) {
		// Returns null when the file is missing or reading fails; the stream is closed in every
		// case.
		File file = new File(rootDir + "/" + key);
		Object deserialized = null;

		BufferedInputStream inputStream = null;
		try {
			if (file.exists()) {
				inputStream = new BufferedInputStream(new FileInputStream(file));
				deserialized = serializer.deserializeFromInputStream(inputStream);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(inputStream!=null){
				try{
					inputStream.close();
				}catch(IOException e){}
			}
		}

		return deserialized;
	}

	@Override
	public synchronized void put(String key, Object data, CacheSerializer serializer) {
		File file = new File(rootDir + "/" + key);
		BufferedOutputStream outputStream = null;
		try {
			// createNewFile leaves an existing file alone and FileOutputStream then truncates it,
			// so put replaces any previous value for the key.
			file.createNewFile();
			outputStream = new BufferedOutputStream( new FileOutputStream(file) );
			serializer.serializeToOutputStream(outputStream, data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(outputStream!=null){
				try{
					outputStream.close();
				}catch(IOException e){}
			}
		}
	}
}
