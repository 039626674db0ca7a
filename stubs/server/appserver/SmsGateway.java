package appserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the SMS provider the app's server sends codes through: each message is logged and
 * kept in the outbox instead of reaching a phone.
 */
public class SmsGateway {
	public static class Sms {
		public final String phone;
		public final String text;

		Sms(String phone, String text) {
			this.phone = phone;
			this.text = text;
		}
	}

	public final List<Sms> outbox = new ArrayList<Sms>();

	public void send(String phone, String text) {
		System.out.println("[sms] to " + phone + ": " + text);
		outbox.add(new Sms(phone, text));
	}

	/** The text of the last message sent to phone, or null. */
	public String lastMessage(String phone) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i).phone.equals(phone)) {
				return outbox.get(i).text;
			}
		}
		return null;
	}
}
