// Part of the server stand-in (for the app's CRM.ashx server): reply shapes that many request types share.
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class Reply {
	/** The user object U of the replies (login userInfo, friendsList, membersList, ...). */
	static final String[] USER_KEYS = {"AccountID", "AccountName", "AccountSex", "ProfessionalID", "AccountPhone",
			"AccountAddress", "AccountRemark", "AccountIconUrl"};

	static JSONObject code(int resultCode) throws JSONException {
		return new JSONObject().put("resultCode", String.valueOf(resultCode));
	}

	static JSONObject ok() throws JSONException {
		return code(0);
	}

	static JSONObject user(JSONObject account) throws JSONException {
		return new JSONObject(account, USER_KEYS);
	}

	/** Now, as the server writes times ("yyyy/MM/dd HH:mm:ss"). */
	static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
}
