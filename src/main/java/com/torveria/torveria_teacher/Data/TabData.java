/*
 * A tag with a display name and an id. It serves both as a list element that Bean parses and as
 * the request builder for the tag-list call, whose only parameter is the token.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;

/**
 * 标签: one selectable tag or tab, its display name and its server id (sent as tagId).
 * Bean fills tabId and tabName by their names, one instance per element in list mode.
 */
@SuppressWarnings("serial")
public class TabData extends Bean {
    private String tabName;
    private String tabId;

    public TabData() {
    }

    public TabData(String tabName, String tabId) {
        this.tabName = tabName;
        this.tabId = tabId;
    }

    /**
     * circle_getCommentTag: data[0] is the token.
     */
    @Override
    public RequestParams SetParams(RequestParams params, int type, String... data) throws Exception {
        // data needs at least one element, or the indexing throws ArrayIndexOutOfBoundsException.
        // type is ignored, so every request type sends the same single token parameter.
        params.put("token", data[0]);
        return params;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
