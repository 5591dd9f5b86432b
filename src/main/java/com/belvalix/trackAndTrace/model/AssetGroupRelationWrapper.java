/*
 * JSON wrapper that unpacks the object under "label" into an AssetGroup for the relation list.
 */
package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AssetGroupRelationWrapper {
    @JsonProperty("label")
    private AssetGroup assetGroup;

    public AssetGroup getAssetGroup() {
        return assetGroup;
    }

    public void setAssetGroup(AssetGroup assetGroup) {
        this.assetGroup = assetGroup;
    }
}
