/*
 * Holds picture settings with the defaults that apply when the configuration omits a key; getName
 * ties the object to the parser's "picture" key.
 */
package com.welrovo.MoForMobile.Services;

import com.welrovo.MoForMobile.Configuration.IConfigSetting;

public class PictureConfigSettings  implements IConfigSetting {
	public boolean picture_enabled = true;
	public String save_picture_url;
	public boolean reset_db_tables = false;
	public boolean allow_picture_no_gps = false;
	/**
	 * Default coordinates that PictureManager copies after a configuration download.
	 */
	public double default_longitude = 5.361698;
	public double default_latitude = 50.930504;
	public int max_picture_width  = 1024;
	public int max_picture_height = 768;

	@Override
	public String getName() {
		return PictureConfigParser.PICTURECONFIGPARSER;
	}
}
