/*
 * Holds map-related URL strings in an inner Map object that each ConfigSettings creates on
 * construction.
 */
package com.welrovo.MoForMobile.Configuration;

public class ConfigSettings {
	public class Map {
		public String map_url = "http://www.maps.example/applicatie_R3/showmaps.html?pid=PROJECT_ID_PLACEHOLDER&uid=USER_ID_PLACEHOLDER";
		public String map_url_kml;
	}
	
	public Map map = new Map();
}
