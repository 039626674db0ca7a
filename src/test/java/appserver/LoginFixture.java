package appserver;

import android.content.Context;

import com.obdario.AppConstants;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.obdario.utils.PreferenceUtils;

/** A user registered on the test server and logged in on the device, as LoginActivity leaves it. */
public class LoginFixture {
	public static Store.User login(Context context, String phone, String name) {
		TestServer.get().reset();
		Store.User me = TestServer.get().getStore().addUser(phone);
		me.username = name;
		AppConstants.uid = me.id + "";
		PreferenceUtils.putString(context, "usercode", me.usercode);
		PreferenceUtils.putString(context, "uid", me.id + "");
		UserInfo user = new UserInfo();
		user.setId(me.id);
		user.setUsername(name);
		user.setPhone(phone);
		new UserTable(context).saveUser(user);
		return me;
	}

	/** Another user registered on the test server. */
	public static Store.User user(String phone, String name) {
		Store.User u = TestServer.get().getStore().addUser(phone);
		u.username = name;
		return u;
	}

	/** a and b are friends on the server. */
	public static void befriend(Store.User a, Store.User b) {
		TestServer.get().getStore().friends.add(a.id + ">" + b.id);
		TestServer.get().getStore().friends.add(b.id + ">" + a.id);
	}
}
