/*
 * JSON model for group-to-asset relations. saveRelation expands each group's list of asset ids
 * into one AssetGroup row per asset.
 */
package com.belvalix.trackAndTrace.model;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belvalix.trackAndTrace.request.DatabaseHelper;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.List;

public class AssetGroupRelationList {

    @DatabaseField(id = true)
    private int id;

    /**
     * Read from the "labels" array, where each entry wraps one group together with its asset ids.
     */
    @JsonProperty("labels")
    private List<AssetGroupRelationWrapper> relation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<AssetGroupRelationWrapper> getRelation() {
        return relation;
    }

    public void setRelation(List<AssetGroupRelationWrapper> relation) {
        this.relation = relation;
    }

    public void saveRelation() {
        // Runs on a new thread and returns at once, so callers cannot tell when the rows are
        // written or whether any insert failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (AssetGroupRelationWrapper relationWrapper : relation) {
                    // The try wraps the inner loop, so a failed insert skips that group's
                    // remaining ids but the next group is still processed. For example, group 5
                    // with asset ids [1, 2, 3] yields three rows, each pairing one id with group
                    // 5.
                    try {
                        List<Integer> ids = relationWrapper.getAssetGroup().getAssetIds();
                        for (Integer id : ids) {
                            AssetGroup assetGroup = new AssetGroup(id, relationWrapper.getAssetGroup().getGroupId());
                            DatabaseHelper.getInstance().getDao(AssetGroup.class).create(assetGroup);
                        }
                    } catch (SQLException e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        }).start();
    }
}
