/*
 * Holds the process-wide list of saved audio entries and persists it as one Gson JSON string. The
 * string is stored in a TemplateFileCache under "Cache/MusicListsCache" with the key
 * "MyMusicListInfos". The constructor, reached once through instance(), loads that string into
 * modelArray. Callers then find, change, add or remove entries in memory by musicId, and must call
 * saveTemplateStylesToDataFile or asynArchiveTemplateStyles to write the change. getAllTemplates
 * hands out the live list itself, so every holder sees later edits.
 */
package com.mitetra.convertermp3.music;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.template.TemplateFileCache;
import com.mitetra.convertermp3.utils.ObjectSerializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicListManager 
{

	private final static String TAG = "MusicListManager";

	private static MusicListManager instance = null;
	
	/**
	 * Never null after construction; new entries go to the front.
	 */
	private ArrayList<BTMusicModel> modelArray = null;
	
	private static final String kMusicListFileName = "MyMusicListInfos";

	
	private TemplateFileCache templateCache;

	private MusicListManager() 
	{
		initTemplateCache();
		modelArray = new ArrayList<BTMusicModel>();
		
		unArchiveMyTemplateInfos();
		
		// Gson can decode the stored text to null, so an empty list is put back in that case.
		if (modelArray == null) 
		{
			modelArray = new ArrayList<BTMusicModel>();
		}
	}
	
	/**
	 * Creates the single instance on first use. The check inside the lock stops two threads that
	 * both saw null from each building one.
	 */
	public static MusicListManager instance() 
	{
		if (instance == null) 
		{
			synchronized (MusicListManager.class) 
			{
				if (instance == null) 
				{
					instance = new MusicListManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The next instance() call builds a new manager that reloads from the file, so any unsaved
	 * in-memory changes are lost.
	 */
	public static void destory() 
	{
		if (instance != null) 
		{
			instance = null;
		}
	}
	
	private void initTemplateCache() 
	{
		if (templateCache == null)
		{
			templateCache = new TemplateFileCache(convertermp3Application.context,
					"Cache/MusicListsCache");
		}
	}
	
	/**
	 * 
	 * @return TemplateCache  
	 */
	public TemplateFileCache getTemplateCache()
	{
		if (templateCache == null)
		{
			templateCache = new TemplateFileCache(convertermp3Application.context,
					"Cache/MusicListsCache");
		}
		return templateCache;
	}
	
	public String getTemplateCacheDir()
	{
		return getTemplateCache().getRootDir();
	}
	
	/**
	 * Removes entries whose audio file no longer exists and saves after each removal. The i--
	 * keeps the entry that slides into slot i from being skipped. For example, with [a,
	 * b(missing), c], b is removed at i=1, i returns to 1, and c is checked. Entries with a null
	 * path are kept, and exceptions are ignored.
	 */
	public ArrayList<BTMusicModel> getAllTemplates()
	{ 
		for (int i = 0; i < modelArray.size();i++)
		{
			String musicUrl = modelArray.get(i).musicUrl;
			if(musicUrl != null){

				try {
					File fmusic = new File(musicUrl);
					if (!fmusic.exists()){
						// deleteTemplateById already removes the entry from modelArray
						MusicListManager.instance().deleteTemplateById(modelArray.get(i).musicId);
						MusicListManager.instance().saveTemplateStylesToDataFile();
						i--;
					}
				}
				catch(Exception e){
				}
			}


		}
		return modelArray;
	}

	/**
	 * Checks whether a model with the given id exists.
	 * @param templateId 
	 */
	public boolean isExistTemplateById(String templateId)
	{
		for (int i = 0; i < modelArray.size();i++)
		{
			BTMusicModel info = modelArray.get(i);
			if (info.musicId.equals(templateId))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the index of the model with the given id, or -1.
	 * @param templateId 
	 */
	public int getTemplateById(String templateId)
	{
		for (int i = 0; i < modelArray.size();i++)
		{
			BTMusicModel info = modelArray.get(i);
			if (info.musicId.equals(templateId))
			{
				return i;
			}
		}
		return -1;
	}
	
	public BTMusicModel getTemplateInfoById(String templateId)
	{
		int index = getTemplateById(templateId);
		return index != -1 ? modelArray.get(index) : null;
	}
	
	/**
	 * Removes the models with the given id.
	 * @param templateId 
	 */
	public void deleteTemplateById(String templateId)
	{
		for (int i = 0; i < modelArray.size();i++)
		{
			BTMusicModel info = modelArray.get(i);
			if (info.musicId.equals(templateId))
			{
				modelArray.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * update
	 * 
	 * @param model
	 */
	public void updateTemplate(BTMusicModel model)
	{
		int index = getTemplateById(model.musicId);
		if(index != -1){


			if (!TextUtils.isEmpty(model.songName)){
				modelArray.get(index).songName = model.songName;
			}
			if (!TextUtils.isEmpty(model.singerName)){
				modelArray.get(index).singerName = model.singerName;
			}
			if (!TextUtils.isEmpty(model.albumName)){
				modelArray.get(index).albumName = model.albumName;
			}
			if (!TextUtils.isEmpty(model.albumGenre)){
				modelArray.get(index).albumGenre = model.albumGenre;
			}
			if (!TextUtils.isEmpty(model.year)){
				modelArray.get(index).year = model.year;
			}

			if (!TextUtils.isEmpty(model.musicUrl)){
				modelArray.get(index).musicUrl = model.musicUrl;
			}

		}
	}
	
	/**
	 * Adds the model at the top of the list.
	 * @param model
	 */
	public void didTemplateInfoDownloadFinished(BTMusicModel model)
	{
		if (model == null || modelArray == null)
		{
			return;
		}
		modelArray.add(0, model);
	}
	
	public void didStickersInfoDownloadFinished(BTMusicModel model) {}
	
	public void saveTemplateStylesToDataFile()
	{
		// An empty list is written too, so deleted entries stay deleted. Errors during the write
		// are swallowed.
		if (modelArray == null
				|| getTemplateCache() == null
				)
		{
			return;
		}
		
		try
		{
			Gson gson = new Gson();
			String gsonString = gson.toJson(modelArray);	
			getTemplateCache().put(kMusicListFileName, gsonString, new ObjectSerializer());
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Same write as saveTemplateStylesToDataFile, except that an empty list is not written, so the
	 * file keeps its previous contents after the last entry is removed.
	 */
	public void saveStickersStylesToDataFile()
	{
		if (modelArray == null
				|| modelArray.size() <= 0
				|| getTemplateCache() == null
				)
		{
			return;
		}
		
		try
		{
			Gson gson = new Gson();
			String gsonString = gson.toJson(modelArray);	
			getTemplateCache().put(kMusicListFileName, gsonString, new ObjectSerializer());
		} catch (Exception e)
		{

		}
	}
	/**
	 * Returns null for an empty name, a missing cache or any read exception; read exceptions are
	 * logged.
	 */
	private Object deserializeTemplateCacheObject(String fileName) 
	{
		Object strObject = null;
		if (fileName == null || fileName.length() == 0)
		{
			return strObject;
		}
		try 
		{
			if (getTemplateCache() != null) 
			{
				strObject = getTemplateCache().get(fileName, new ObjectSerializer());
			}
		} catch (Exception e)
		{
			Log.v("MusicListManager", "" + "MusicListManagerdeserializeTemplateCacheObject" +
					" error:" + e.toString());
		}
		
		if (strObject == null)
		{
			Log.v("MusicListManager", "" + "MusicListManagerdeserializeTemplateCacheObject is null");
		}
		
		return strObject;
	}
	
	private void unArchiveMyTemplateInfos() 
	{
		Object archiveObject = deserializeTemplateCacheObject(kMusicListFileName);
		if (archiveObject != null)
		{
			try
			{
				String gsonString = (String) archiveObject;
				Log.v("MusicListManager", "" + "MusicListManagerunarchive gsonString" + ":" + gsonString);
				Gson gson = new Gson();
				// If this throws JsonSyntaxException, modelArray stays the empty list the
				// constructor created.
				modelArray = gson.fromJson(gsonString, new TypeToken<List<BTMusicModel>>() {}.getType());
				if (modelArray != null)
				{
					Log.v("MusicListManager", "" + "MusicListManagerunarchive modelArray size" + ":" + modelArray.size());
				}
			} catch (JsonSyntaxException e)
			{
				Log.v("MusicListManager", "" + "MusicListManagerunarchive error" + ":" + e.toString());
			}
		}
	}
	/**
	 * Saves the list to the cache file in the background.
	 */
	public void asynArchiveTemplateStyles()
	{
		synchronized (AsyncArChiveTask.class) 
		{
			new AsyncArChiveTask().execute();
		}
	}
	
	private class AsyncArChiveTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
        }
 
        @Override
        protected Void doInBackground(Void... params) 
        {
        	Log.v("MusicListManager", "MusicListManager AsyncArChiveTask archive begin size:" + modelArray.size());
            if (modelArray != null && modelArray.size() > 0)
            {
            	saveStickersStylesToDataFile();
            }
            
            Log.v("MusicListManager", "" + "MusicListManagerAsyncArChiveTask " + " archive end");
            return null;
        }
 
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }
	
}
