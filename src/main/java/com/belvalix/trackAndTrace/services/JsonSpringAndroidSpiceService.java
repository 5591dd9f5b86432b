/*
 * Builds the cache that RoboSpice consults for each request's result type. The first persister
 * covers exactly the seven classes listed and writes them to the app's own database through
 * DatabaseHelper. Jackson JSON files take every other type, such as GroupList. DatabaseHelper must
 * therefore be initialized before this service creates its cache.
 */
package com.belvalix.trackAndTrace.services;

import android.app.Application;

import com.belvalix.trackAndTrace.model.AccessToken;
import com.belvalix.trackAndTrace.model.Asset;
import com.belvalix.trackAndTrace.model.AssetGroup;
import com.belvalix.trackAndTrace.model.Group;
import com.belvalix.trackAndTrace.model.MapPin;
import com.belvalix.trackAndTrace.model.MapPinList;
import com.belvalix.trackAndTrace.model.User;
import com.belvalix.trackAndTrace.request.DatabaseHelper;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.ormlite.InDatabaseObjectPersisterFactory;
import com.octo.android.robospice.persistence.springandroid.json.jackson2.Jackson2ObjectPersisterFactory;

import java.util.Arrays;
import java.util.List;

/**
 * Runs the requests with a Jackson 2 JSON RestTemplate; the model classes are cached in the app's
 * database, any other result in JSON files.
 */
public class JsonSpringAndroidSpiceService extends Jackson2SpringAndroidSpiceService {

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		// A model class that should be cached in the database must be added to this list; if it is
		// left out, it falls through to the JSON-file persister.
		List<Class<?>> classes = Arrays.<Class<?>>asList(User.class, AccessToken.class, MapPinList.class,
				MapPin.class, AssetGroup.class, Asset.class, Group.class);
		CacheManager cacheManager = new CacheManager();
		cacheManager.addPersister(new InDatabaseObjectPersisterFactory(application, DatabaseHelper.getInstance(), classes));
		// Added after the database persister, so it only handles the classes that the database one
		// does not.
		cacheManager.addPersister(new Jackson2ObjectPersisterFactory(application));
		return cacheManager;
	}

}
