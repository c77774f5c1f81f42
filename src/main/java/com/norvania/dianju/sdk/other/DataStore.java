/*
 * Abstract base for saving a tagged list plus extra arguments.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;

import java.util.List;

public abstract class DataStore {
	public abstract boolean save(Context context, String tag, List<?> data,
			Object... args);
}
