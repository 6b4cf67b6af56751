/*
 * Reset flags read by DatabaseManager's init methods; all start false, and resetDB drops every
 * table group.
 */
package com.welrovo.MoForMobile.Database;

public class DatabaseSettings {

	public boolean resetDB = false;
	public boolean resetPictureTables;
	public boolean resetLogTables;
	public boolean resetConfigTables;
	public boolean resetMovieTables;
	public boolean resetLocationTables;
}
