package com.obrilia.android.database;

import java.util.List;

/**
 * Told on the main thread when an insert, replace or update has run: the models written and the
 * models that could not be written.
 */
public interface DBOperateAsyncListener {

	<T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass,
			List<T> successModels, List<T> failedModels);
}
