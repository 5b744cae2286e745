/*
 * Stores a list of meetings as a JSON array under one key of a preference-backed cache, identified
 * by meeting id. Every operation starts from getMeetingList, which parses all entries with
 * parseMeeting and sorts them with ComparatorMeeting. addMeeting and removeMeeting then change
 * that list and write the whole array back through listToJson. Because of this, the stored order
 * is not guaranteed to be sorted, but every read sorts it again.
 */
package com.solritro.util;

import android.content.Context;

import com.solritro.model.Meeting;
import com.soldanix.library.android.cache.DataCacheBySharedPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingUtil 
{
	private static final String MEETING_KEY = "meeting_list";
	
	private static synchronized DataCacheBySharedPreferenceManager getCacheInstance(Context context)
	{
		return new DataCacheBySharedPreferenceManager(context, "USER_MEETING");
	}
	
	private static String listToJson(List<Meeting> meetingList)
	{
		String result = "";
		JSONArray jArray = new JSONArray();
		try
		{
			for(int i = 0; i < meetingList.size(); i++)
			{
				Meeting meeting = meetingList.get(i);
				JSONObject jObject = new JSONObject();
				jObject.put("id", meeting.getId());
				jObject.put("title", meeting.getTitle());
				jObject.put("meeting_desc", meeting.getMeetingDesc());
				jObject.put("meeting_date", meeting.getMeetingDate());
				jObject.put("start_time", meeting.getStartTime());
				jObject.put("end_time", meeting.getEndTime());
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
	 * A missing field stops parsing there, so the fields after it stay unset, and the meeting is
	 * still returned.
	 */
	private static Meeting parseMeeting(JSONObject jObject)
	{
		Meeting meeting = new Meeting();
		try
		{
			meeting.setId(jObject.getInt("id"));
			meeting.setTitle(jObject.getString("title"));
			meeting.setMeetingDesc(jObject.getString("meeting_desc"));
			meeting.setMeetingDate(jObject.getString("meeting_date"));
			meeting.setStartTime(jObject.getString("start_time"));
			meeting.setEndTime(jObject.getString("end_time"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return meeting;
	}
	
	public static void addMeeting(Context context, Meeting meeting)
	{
		List<Meeting> meetingList = getMeetingList(context);
		boolean isExsit = false;
		for(int i = 0; i < meetingList.size(); i++)
		{
			Meeting m = meetingList.get(i);
			if(m.getId() == meeting.getId())
			{
				isExsit = true;
				break;
			}
		}
		// A meeting whose id is already present is ignored and nothing is written; a new meeting
		// is appended at the end, not in sorted position.
		if(!isExsit)
		{
			meetingList.add(meeting);
			String json = listToJson(meetingList);
			getCacheInstance(context).saveCache(MEETING_KEY, json);
		}
	}
	
	public static List<Meeting> getMeetingList(Context context)
	{
		List<Meeting> list = new ArrayList<Meeting>();
		String json = getCacheInstance(context).getCacheContent(MEETING_KEY);
		try
		{
			// Unparseable stored text is caught, and meetings parsed before the failure are kept
			// and still sorted.
			JSONArray jArray = new JSONArray(json);
			for(int i = 0; i < jArray.length(); i++)
			{
				JSONObject jObject = jArray.getJSONObject(i);
				Meeting meeting = parseMeeting(jObject);
				list.add(meeting);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		ComparatorMeeting comp = new ComparatorMeeting();
		Collections.sort(list, comp);
		return list;
	}
	
	public static void removeMeeting(Context context, int id)
	{
		List<Meeting> meetingList = getMeetingList(context);
		for(int i = 0; i < meetingList.size(); i++)
		{
			Meeting m = meetingList.get(i);
			if(m.getId() == id)
			{
				// Only the first entry with this id is removed, and the array is rewritten even
				// when no id matched.
				meetingList.remove(i);
				break;
			}
		}
		String json = listToJson(meetingList);
		getCacheInstance(context).saveCache(MEETING_KEY, json);
	}
	
	public static boolean isInMeetingList(Context context, int id)
	{
		List<Meeting> meetingList = getMeetingList(context);
		boolean isExsit = false;
		for(int i = 0; i < meetingList.size(); i++)
		{
			Meeting meeting = meetingList.get(i);
			if(meeting.getId() == id)
			{
				isExsit = true;
				break;
			}
		}
		return isExsit;
	}
	
	/**
	 * This is a raw Comparator that casts each argument to Meeting, so the list passed to sort
	 * must hold only meetings.
	 */
	public static class ComparatorMeeting implements Comparator 
	{
		public int compare(Object arg0, Object arg1) 
		{
			Meeting meeting0 = (Meeting) arg0;
			Meeting meeting1 = (Meeting) arg1;
			// Both comparisons use plain string order, so a start time of "9:00" sorts after
			// "10:00" because '9' is greater than '1'; the order follows time only for fixed-width
			// strings.
			int flag = meeting0.getMeetingDate().compareTo(meeting1.getMeetingDate());
			if(flag == 0)
			{
				flag = meeting0.getStartTime().compareTo(meeting1.getStartTime());
			}
			return flag;
		}
	}
}
