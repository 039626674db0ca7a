/*
 * Packs a tribe id and a list of member ids into a JSON request string, and parses a JSON reply
 * into WXTribeMember objects gathered in resultList. Callers set tid and memberList before
 * packData, then read getResultList after unpackData.
 */
package com.alibaba.mobileim.gingko.model.tribe;

import com.alibaba.mobileim.channel.itf.tribe.TribePackerBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTribeMemberNickPacker extends TribePackerBase {

    private long tid;
    private List<String> memberList;

    public void setTid(long tid) {
    	this.tid = tid;
    }

    public void setMemberList(List<String> memberList) {
    	this.memberList = memberList;
    }

    public List<WXTribeMember> getResultList() {
    	return resultList;
    }

    /**
     * Never reassigned, so every unpackData call appends to the same list, and nothing here clears
     * it.
     */
    private List<WXTribeMember> resultList = new ArrayList<WXTribeMember>();

    @Override
    public String packData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        params.put("members", memberList);
        String result = "";
        try {
            // Builds the JSON from the same fields as the map; on a JSONException this returns the
            // empty string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tid", tid);
            jsonObject.put("members", new JSONArray(memberList));
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int unpackData(String result) {
        JSONObject jsonObject = null;
        try {
        	jsonObject = new JSONObject(result);
        	// getJSONArray throws when "members" is absent. The catch then returns 0 with no
        	// members added.
        	JSONArray array = jsonObject.getJSONArray("members");
        	if(array != null){
				for (int i=0;i<array.length();i++) {
				    JSONObject object = array.getJSONObject(i);
					WXTribeMember mem = new WXTribeMember();
					// A member without "uid" or "nick" keeps that field unset. For
					// [{"uid":"a","nick":"b"},{"uid":"c"}], two members are added and the second
					// has no nick.
					if(object.has("uid"))
					    mem.setUid(object.getString("uid"));
					if(object.has("nick"))
						mem.setNick(object.getString("nick"));
					resultList.add(mem);
				}
        	}
        } catch (Throwable e1) {
            return 0;
        }
        // Returns 0 both on success and on failure, so the return value does not show whether
        // parsing worked.
        return 0;
    }
}
