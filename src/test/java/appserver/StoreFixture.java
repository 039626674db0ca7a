package appserver;

/** Data put straight into the test server's store, as other users' actions would leave it. */
public class StoreFixture {
	/** admin's entry id on date, at the slots of period ("01000"). */
	public static Store.Schedule entry(String id, Store.User admin, String date, String period) {
		Store.Schedule s = new Store.Schedule();
		s.id = id;
		s.adminId = admin.id;
		s.fields.put("date", date);
		s.fields.put("period", period);
		TestServer.get().getStore().schedules.put(id, s);
		return s;
	}

	/** Team id of job classify, with members. */
	public static TeamEndpoints.Team team(int id, String title, int classify, Store.User... members) {
		TeamEndpoints.Team team = new TeamEndpoints.Team();
		team.id = id;
		team.fields.put("title", title);
		team.fields.put("classify", classify + "");
		team.fields.put("avatar", "");
		for (Store.User u : members) {
			team.members.add(u.id);
			u.groupid = id;
		}
		TestServer.get().getStore().teams.put(id, team);
		return team;
	}
}
