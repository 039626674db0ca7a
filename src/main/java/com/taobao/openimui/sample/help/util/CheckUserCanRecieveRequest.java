/*
 * Describes a POST request to the server's common/checkVersion path that carries a target user id
 * and an action. It sends these along with the shared fields from BaseRequest, and any response
 * body is ignored.
 */
package com.taobao.openimui.sample.help.util;

import android.content.Context;

import com.obdario.api.ApiResponse;
import com.obdario.api.BaseRequest;
import com.obdario.utils.ParamUtils;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserCanRecieveRequest extends BaseRequest {

    /**
     * Set touid and action through the setters before the post values are built, or they are still
     * null when setRequestPostValue reads them.
     */
    String touid;
    String action;

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public CheckUserCanRecieveRequest(Context context) {
        super(context);
    }

    @Override
    public String getRequestURL() {
        // The default locale affects only formatting, since %s just joins HOST with the path.
        return String.format(Locale.getDefault(),

                "%s/common/checkVersion",
                BaseRequest.HOST);
    }

    @Override
    public void parseResponse(ApiResponse response, JSONObject data) throws JSONException {
        // The response is not used.
    }

    @Override
    public void setRequestPostValue(List<NameValuePair> list) {
        // Adds seven name/value pairs; version, platform, hash, appcode and usercode are not
        // declared here, so they come from BaseRequest.
        list.addAll(ParamUtils.toNameValuePairs("version", version, "platform", platform, "hash",
                hash, "appcode", appcode, "usercode", usercode, "touid", touid, "action", action));
    }
}
