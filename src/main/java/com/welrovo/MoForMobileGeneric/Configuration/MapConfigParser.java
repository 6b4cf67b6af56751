/*
 * Turns the "map" configuration section into MapConfigSettings. Each entry of the optional
 * wmsproviders array becomes a WMSProvider, with url, name and description copied when present and
 * null otherwise. Parser and settings both report the name "map", which pairs them once registered
 * with the configuration manager.
 */
package com.welrovo.MoForMobileGeneric.Configuration;

import com.welrovo.MoForMobile.Configuration.IConfigParser;
import com.welrovo.MoForMobile.Configuration.IConfigSetting;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapConfigParser implements IConfigParser {

	public static String	MAPCONFIGPARSER	= "map";

	@Override
	public String getName() {
		return MAPCONFIGPARSER;
	}

	@Override
	public IConfigSetting parseConfig(JSONObject json) throws Exception {

		MapConfigSettings settings = new MapConfigSettings();

		// Without a wmsproviders array the settings come back with an empty provider list.
		if (json.has("wmsproviders"))
		{
			JSONArray jsonArray = json.getJSONArray("wmsproviders");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				MapConfigSettings.WMSProvider provider = settings.new WMSProvider();
				// An array entry that is not a JSON object makes getJSONObject throw, which aborts
				// parseConfig.
				JSONObject obj = jsonArray.getJSONObject(i);

				if (obj.has("url"))
				{
					provider.URL = obj.getString("url");
				}
				if (obj.has("name"))
				{
					provider.name = obj.getString("name");
				}
				if (obj.has("description"))
				{
					provider.description = obj.getString("description");
				}

				settings.wmsProviders.add(provider);
			}
		}

		return settings;
	}

}
