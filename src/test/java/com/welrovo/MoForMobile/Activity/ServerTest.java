package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.PhoneRunner;
import com.welrovo.MobiMelder.Activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import townserver.TownServer;

/** A phone with the town server stand-in running. */
@RunWith(PhoneRunner.class)
public abstract class ServerTest {

	protected TownServer m_server;
	protected Host m_host;

	@Before
	public void startServer() throws Exception {
		m_server = TownServer.start();
		m_host = new Host();
	}

	@After
	public void stopServer() {
		m_server.close();
	}

	/** Binds this install to Jan's account on the server and starts the app, which comes to Main. */
	protected String startRegistered() throws Exception {
		String installation = AppManagerSingleton.getRegistrationStorage().getUUID();
		m_server.register(installation, "jan.peeters@turnhout.be");
		m_host.launch();
		assertTrue(m_host.settle() instanceof Main);
		return installation;
	}

	/** A first start while the server is down: ConfigurationFailure, closed with OK; then the server is back. */
	protected void firstStartWithoutServer() throws Exception {
		m_server.close();
		m_host.launch();
		m_host.settle().findViewById(R.id.bConfigfailed_OK).performClick();
		m_server = TownServer.start();
	}

	/** The text of a label of the activity in front. */
	protected String line(int label) {
		return ((TextView) m_host.front().findViewById(label)).getText().toString();
	}
}
