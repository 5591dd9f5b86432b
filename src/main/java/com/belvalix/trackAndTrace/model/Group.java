/*
 * Group record mapped both from JSON and to an ORMLite table. The server's "label_id" is the
 * primary key, so each group id identifies at most one row. The asset count is kept as a string.
 */
package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

public class Group {

    @JsonProperty("name")
    @DatabaseField
    private String name;

    @JsonProperty("assets_count")
    @DatabaseField
    private String assetsCount;

    @JsonProperty("label_id")
    @DatabaseField(id = true)
    private int groupId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssetsCount() {
        return assetsCount;
    }

    public void setAssetsCount(String assetsCount) {
        this.assetsCount = assetsCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

}
