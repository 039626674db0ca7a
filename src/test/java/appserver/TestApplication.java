package appserver;

import com.obdario.PMApplication;

/**
 * The app under test (robolectric.properties names it): starts the in-process server before
 * PMApplication's setup reads the server address.
 */
public class TestApplication extends PMApplication {
	@Override
	public void onCreate() {
		TestServer.get();
		super.onCreate();
	}
}
