package com.obrilia.android.database;

import java.io.Serializable;

/**
 * Base type of every model that DatabaseManager stores. A model's columns are its fields marked
 * with {@link DatabaseField}, in its own class and in its superclasses.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

}
