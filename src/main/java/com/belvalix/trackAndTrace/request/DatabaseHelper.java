/*
 * Process-wide ORMLite helper for the app's tables. init creates the single instance once, and
 * getInstance hands it to model and request code for DAO access, table clearing and map-pin
 * search. The search and the group lookup do not throw when their query fails: they log the error
 * to Crashlytics and return null.
 */
package com.belvalix.trackAndTrace.request;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belvalix.trackAndTrace.model.AccessToken;
import com.belvalix.trackAndTrace.model.Asset;
import com.belvalix.trackAndTrace.model.AssetGroup;
import com.belvalix.trackAndTrace.model.Group;
import com.belvalix.trackAndTrace.model.MapPin;
import com.belvalix.trackAndTrace.model.MapPinList;
import com.belvalix.trackAndTrace.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;
import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends RoboSpiceDatabaseHelper {

	/**
	 * Set only by init. Later init calls keep the first instance and ignore their arguments.
	 */
	private static DatabaseHelper instance;
	private final String TAG = "DatabaseHelper";


	private DatabaseHelper(Context context, String name, int version) {
		super(context, name, version);
	}

	public static DatabaseHelper getInstance() {
		if (instance == null) {
			// Calling this before init fails at once instead of returning null.
			throw new RuntimeException("You must initialize DatabaseHelper before call getInstance");
		}
		return instance;
	}

	public static void init(Context context, String name, int version) {
		if (instance == null) {
			instance = new DatabaseHelper(context, name, version);
		}
	}

	public void clearDatabase() {
		// One try covers every table, so an error on one table leaves all the tables after it
		// uncleared.
		try {
			TableUtils.clearTable(getConnectionSource(), User.class);
			TableUtils.clearTable(getConnectionSource(), AccessToken.class);
			TableUtils.clearTable(getConnectionSource(), MapPinList.class);
			TableUtils.clearTable(getConnectionSource(), MapPin.class);
			TableUtils.clearTable(getConnectionSource(), AssetGroup.class);
			TableUtils.clearTable(getConnectionSource(), Asset.class);
			TableUtils.clearTable(getConnectionSource(), Group.class);
		} catch (SQLException e) {
			Log.e(TAG, "Exception while clearing database " + e.getMessage());
			Crashlytics.logException(e);
		}
	}



    /**
     * Returns the pins whose name, number or tag number contains the text, or null if the query
     * fails, so callers must handle both a list and null.
     */
    public List<MapPin> searchMapPins(String data) {
        List<MapPin> mapPins = null;
        try {
            Dao<MapPin, Integer> mapPinDao = getDao(MapPin.class);
            // Wrapping the text in % makes LIKE match substrings: "ab" becomes "%ab%", which
            // matches "Cab 12".
            data = "%" + data + "%";
            // bound arguments keep quotes in the search text from breaking the query
            SelectArg nameArg = new SelectArg(data);
            SelectArg numberArg = new SelectArg(data);
            SelectArg tagArg = new SelectArg(data);
            mapPins = mapPinDao.query(mapPinDao.queryBuilder().where().like("assetName", nameArg).or().like("assetNumber", numberArg).or().like("tagNum", tagArg).prepare());
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return mapPins;
    }

    public List<Group> getGroupsFromDatabase() {
        List<Group> result = null;
        try {
            // Goes through the singleton rather than this, which is the same object once init has
            // run.
            result = getInstance().getDao(Group.class).queryForAll();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    public void clearAssetGroup() {
        try {
            TableUtils.clearTable(getConnectionSource(), AssetGroup.class);
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
    }
}
