/*
 * Keeps a persisted list of downloaded materials as a JSON array under one key of a
 * preference-backed cache. Each public call first reads the whole array into Material objects
 * through getDownloadList. addDownload then appends, reserialises with listToJson and writes the
 * whole array back, so only id and title survive a round trip.
 */
package com.solritro.util;

import android.content.Context;

import com.solritro.model.Material;
import com.soldanix.library.android.cache.DataCacheBySharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadUtil 
{
	private static final String DOWNLOAD_KEY = "download_list";
	
	/**
	 * Builds a new cache manager on every call instead of holding one, so each read or write uses
	 * a fresh instance for the same cache name.
	 */
	private static synchronized DataCacheBySharedPreferenceManager getCacheInstance(Context context)
	{
		return new DataCacheBySharedPreferenceManager(context, "USER_download");
	}
	
	/**
	 * If any put fails, the empty starting string is returned instead of a partial array.
	 */
	private static String listToJson(List<Material> materialList)
	{
		String result = "";
		JSONArray jArray = new JSONArray();
		try
		{
			for(int i = 0; i < materialList.size(); i++)
			{
				Material material = materialList.get(i);
				JSONObject jObject = new JSONObject();
				jObject.put("id", material.getId());
				jObject.put("title", material.getTitle());
				jArray.put(jObject);
			}
			result = jArray.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A missing or non-numeric field stops parsing at that field, but the object is still returned
	 * with the fields set before it.
	 */
	private static Material parseMaterial(JSONObject jObject)
	{
		Material material = new Material();
		try
		{
			material.setId(jObject.getInt("id"));
			material.setTitle(jObject.getString("title"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return material;
	}
	
	public static boolean isDownloaded(Context context, int id)
	{
		boolean isDownload = false;
		List<Material> materialList = getDownloadList(context);
		for(int i = 0; i < materialList.size(); i++)
		{
			Material material = materialList.get(i);
			if(id == material.getId())
			{
				isDownload = true;
				break;
			}
		}
		return isDownload;
	}
	
	public static void addDownload(Context context, Material material)
	{
		List<Material> materialList = getDownloadList(context);
		// There is no check for an existing id, so adding the same material twice stores two
		// entries; isDownloaded still answers true from the first.
		materialList.add(material);
		String json = listToJson(materialList);
		getCacheInstance(context).saveCache(DOWNLOAD_KEY, json);
	}
	
	public static List<Material> getDownloadList(Context context)
	{
		List<Material> materialList = new ArrayList<Material>();
		String json = getCacheInstance(context).getCacheContent(DOWNLOAD_KEY);
		try
		{
			// Unparseable stored text lands in the catch, and items added before the failure are
			// kept, so the result may be partial or empty.
			JSONArray jArray = new JSONArray(json);
			for(int i = 0; i < jArray.length(); i++)
			{
				JSONObject jObject = jArray.getJSONObject(i);
				Material material = parseMaterial(jObject);
				materialList.add(material);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return materialList;
	}
}
