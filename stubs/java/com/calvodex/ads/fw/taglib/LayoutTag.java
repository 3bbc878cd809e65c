// Stand-in for the host (ADSF framework): the layout tag that renders a component, with its parameters.
package com.calvodex.ads.fw.taglib;

import org.json.JSONObject;

public class LayoutTag {
    private final Long layoutTagId;
    private JSONObject params;

    private LayoutTag(Long layoutTagId) {
        this.layoutTagId = layoutTagId;
    }

    public static LayoutTag getLayoutTag(Long layoutTagId) {
        return new LayoutTag(layoutTagId);
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }
}
