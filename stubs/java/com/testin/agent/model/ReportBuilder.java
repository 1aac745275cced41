// Stand-in for the Testin agent's ReportBuilder: one report of the posted batch (type and content).
package com.testin.agent.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReportBuilder {
    private String type;
    private JSONObject content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public JSONObject toJson() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("type", type);
        m.put("content", content);
        return new JSONObject(m);
    }
}
