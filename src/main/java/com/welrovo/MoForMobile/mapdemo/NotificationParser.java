/*
 * Turns the properties object of a GeoJSON feature into a Notification value holding its status,
 * texts, media ids, reply messages and flags. Parse reads required keys with getString and
 * getJSONArray, so a missing key raises JSONException, which is printed and rethrown to the
 * caller. Optional keys fall back to defaults. Each entry of the messages array becomes a Message
 * built from its own object. The feature field of the result is left null for the caller to fill
 * in.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.IPropertiesParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser implements IPropertiesParser {

	public static String GOOD_PROJECT = "goed project";
	public static String NOTIFICATION = "melding";
	public static String IN_CONSIDERATION = "in verwerking";
	public static String SOLVED = "opgelost";

	/**
	 * One reply attached to a notification. The constructor needs all three keys and throws
	 * JSONException if any is missing; date stays the raw string and is parsed only when shown.
	 */
	public class Message {
		public String from;
		public String text;
		public String date;

		public Message(JSONObject message) throws JSONException {
			this.from = message.getString("from");
			this.text = message.getString("text");
			this.date = message.getString("date");
		}
	}

	/**
	 * Plain data holder filled by Parse. messages and media_ids start as empty lists, so they are
	 * non-null even before Parse replaces them.
	 */
	public class Notification implements IProperties {
		public String status;
		public String name;
		public String description;
		public List<Message> messages = new ArrayList<Message>();
		public int id;
		public List<String> media_ids = new ArrayList<String>();
		public Feature feature;
		/**
		 * Set to -1 when the properties carry no timestamp key.
		 */
		public long timestamp;
		/**
		 * following and own_notification stay false unless their key is present.
		 */
		public boolean following;
		public boolean own_notification;
	}

	@Override
	public IProperties Parse(JSONObject properties) throws Exception {
		try {
			Notification notification = new Notification();
			String id = properties.getString("id");
			// The id arrives as a string. If it is not a valid integer the exception is swallowed
			// and id stays 0, so "12" gives 12 but "12a" gives 0.
			try {
				notification.id = Integer.parseInt(id);
			} catch (Exception ex) {

			}
			notification.status = properties.getString("status");
			notification.name = properties.getString("name");
			notification.description = properties.getString("description");
			if (properties.has("timestamp")) {
				notification.timestamp = properties.getLong("timestamp");
			} else {
				notification.timestamp = -1;
			}
		

			// getJSONArray throws JSONException when the key is absent or not an array.
			JSONArray media_ids = properties.getJSONArray("media_ids");
			if(properties.has("following")){
				notification.following = properties.getBoolean("following");
			}
			if(properties.has("own_notification")){
				notification.own_notification = properties.getBoolean("own_notification");
			}
			List<String> mediaIds = new ArrayList<String>();
			if (media_ids != null) {
				for (int i = 0; i < media_ids.length(); i++) {
					String media_id = media_ids.getString(i);
					mediaIds.add(media_id);
				}
			}

			notification.media_ids = mediaIds;

			// try to parse the messages
			List<Message> messagesList = new ArrayList<Message>();
			// isNull is true both for a missing key and for an explicit JSON null; either case
			// leaves an empty message list.
			if (!properties.isNull("messages")) {
				JSONArray messages = properties.getJSONArray("messages");
				if (messages != null) {
					for (int i = 0; i < messages.length(); i++) {
						JSONObject obj = messages.getJSONObject(i);
						if (obj != null) {
							Message m = new Message(obj);
							messagesList.add(m);
						}
					}
				}
			}
			notification.messages = messagesList;
			return notification;
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
}
