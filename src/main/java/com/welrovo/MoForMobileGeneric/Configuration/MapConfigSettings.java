/*
 * Holds the WMS providers parsed from the map section in a mutable list that starts empty. Because
 * WMSProvider is an inner class, each provider is created through a settings instance.
 */
package com.welrovo.MoForMobileGeneric.Configuration;

import com.welrovo.MoForMobile.Configuration.IConfigSetting;

import java.util.ArrayList;
import java.util.List;

public class MapConfigSettings implements IConfigSetting {

	public List<WMSProvider> wmsProviders = new ArrayList<WMSProvider>();
	
	public class WMSProvider
	{
		public String URL;
		public String name;
		public String description;
	}
	
	@Override
	public String getName() {
		return MapConfigParser.MAPCONFIGPARSER;
	}

}
