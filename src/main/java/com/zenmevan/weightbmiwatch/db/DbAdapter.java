/*
 * Wraps one local SQLite database holding pedometer, hourly-step, location, preference, weight,
 * health-record, profile and journal tables, and gives callers insert, update, delete and query
 * methods over it. A caller builds the adapter with a Context, calls open() to create the helper
 * and store a writable handle in mDb, uses the data methods, then calls close(). Every data method
 * goes through mDb, so none can run before open(). The set...ContentValues methods build rows
 * keyed by the shared column-name constants; callers pass those rows with a table name to insert()
 * or update(). Query methods hand their cursors to the caller, which must close them.
 */
package com.zenmevan.weightbmiwatch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenmevan.weightbmiwatch.Util;

import java.util.Calendar;
import java.util.Map;

public class DbAdapter {

	/**
	 * Both fields stay null until open() assigns them; mDbHelper owns the connection and mDb is
	 * the handle that every query and write uses.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public static final String DATABASE_NAME = "pedometer_weight.db";

	/**
	 * SQLiteOpenHelper compares this number with the one stored in the database file to choose
	 * between onCreate and onUpgrade.
	 */
	public static final int DATABASE_VERSION = 1;


	public static final String	DATABASE_TABLE_PEDOMETER	= "pedometer";
	public static final String	DATABASE_TABLE_HOURLY_STEPS	= "hourly_steps";
	public static final String	DATABASE_TABLE_LOCATION			= "location";
	public static final String	DATABASE_TABLE_PREFERENCE		= "preference";
	public static final String	DATABASE_TABLE_WEIGHT				= "weight";
	public static final String	DATABASE_TABLE_HEALTH				= "health_record";
	public static final String DATABASE_TABLE_PROFILE							= "health_profile";
	public static final String	DATABASE_TABLE_JOURNAL				= "health_journal";

	public static final String _ID							= "_id";
	/**
	 * Holds the same column name as _ID, so the two constants can be used interchangeably in where
	 * clauses.
	 */
	public static final String KEY_ROWID					= "_id";
	public static final String NAME							= "name";
	public static final String GENDER						= "gender";
	public static final String AGE							= "age";
	public static final String STEP							= "step";
	public static final String CALORIES					= "calories";
	public static final String WEIGHT
			= "weight";
	public static final String UNIT							= "unit";
	public static final String HEIGHT						= "height";
	public static final String BMI							= "bmi";
	public static final String BP_SYSTOLIC					= "bp_systolic";
	public static final String BP_DIASTOLIC					= "bp_diastolic";
	public static final String PULSE						= "pulse";
	public static final String WORKOUT_MINUTE				= "workout_minute";
	public static final String ACTIVE_TIME					= "active_time";
	public static final String TIME							= "time";
	public static final String DATE							= "date";
	public static final String NOTE							= "note";
	public static final String PROPERTY						= "property";
	public static final String PROPERTY2					= "property2";
	public static final String PROPERTY3					= "property3";
	public static final String PROPERTY4					= "property4";
	public static final String PROPERTY5					= "property5";
	public static final String VALUE						= "value";
	public static final String MODIFIED_DATE				= "modified";
	public static final String CREATE_DATE				= "created";
	public static final String STATUS = "status";
	public static final String JOURNAL_CONTENT			= "note_content";
	public static final String JOURNAL_TITLE				= "note_title";
	public static final String SYNC_ID							= "sync_id";
	public static final String BIRTHDAY        = "birthday";
	public static final String BLOOD_TYPE      = "blood_type";
	public static final String ALLERGY         = "allergy";
	public static final String VACCINATION     = "vaccination";
	public static final String INSURANCE       = "insurance";
	public static final String PRIMARY_DOCTOR      = "primary_doctor";
	public static final String PHONE		     = "phone";
	public static final String ADDRESS		     = "address";
	public static final String DESCRIPTION		     = "description";
	public static final String PICTURE		   = "picture";
	public static final String TAG		   = "tag";
	/**
	 * Sorts newest first on the modified column. Some tables declare that column INTEGER and
	 * others TEXT, so how the sort compares depends on the table it is used with.
	 */
	public static final String	DEFAULT_SORT_ORDER	= MODIFIED_DATE + " DESC";

	/**
	 * Unlike the weight table, this table declares DATE as TEXT, which matches
	 * setStepContentValues taking the date as a String.
	 */
	private static final String PEDOMETER_TABLE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE_PEDOMETER + " (" + _ID
			+ " INTEGER PRIMARY KEY," + NAME + " TEXT," + GENDER + " TEXT," + STEP + " TEXT,"
			+ CALORIES + " TEXT," + ACTIVE_TIME + " INTEGER," + NOTE + " TEXT," + PROPERTY
			+ " TEXT," + PROPERTY2 + " TEXT," + PROPERTY3 + " TEXT," + PROPERTY4 + " TEXT,"
			+ PROPERTY5 + " TEXT," + DATE
			+ " TEXT," + MODIFIED_DATE + " INTEGER," + SYNC_ID
			+ " TEXT);";

	/**
	 * MODIFIED_DATE is TEXT here. Under SQLite type affinity, a long stored in this column is kept
	 * as text.
	 */
	private static final String HOURLY_STEPS_TABLE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE_HOURLY_STEPS + " (" + _ID
			+ " INTEGER PRIMARY KEY," + TIME + " TEXT,"  + STEP + " TEXT," 
			+ ACTIVE_TIME + " INTEGER," +  MODIFIED_DATE + " TEXT);"; 

	private static final String LOCATION_TABLE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE_LOCATION + " (" + _ID
			+ " INTEGER PRIMARY KEY," + VALUE + " TEXT,"  + MODIFIED_DATE + " TEXT);"; 

	private static final String PREFERENCE_TABLE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE_PREFERENCE + " (" + _ID
			+ " INTEGER PRIMARY KEY," + NAME + " TEXT," + VALUE + " TEXT,"  + MODIFIED_DATE + " TEXT);"; 

	private static final String WEIGHT_TABLE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE_WEIGHT + " (" + _ID
			+ " INTEGER PRIMARY KEY," + NAME + " TEXT," + GENDER + " TEXT," + AGE + " TEXT," + UNIT
			+ " TEXT," + HEIGHT + " TEXT," + WEIGHT + " TEXT," + WORKOUT_MINUTE + " TEXT," + NOTE
			+ " TEXT," + PROPERTY + " TEXT," + PROPERTY2 + " TEXT," +  PROPERTY3 + " TEXT," + PROPERTY4 + " TEXT,"  
			+ PROPERTY5 + " TEXT," + DATE + " INTEGER," + MODIFIED_DATE + " INTEGER," + SYNC_ID
			+ " TEXT);"; 
	
	/**
	 * Backs the blood-pressure methods below. CREATE_DATE and MODIFIED_DATE are INTEGER so they
	 * can hold the millisecond values that setContentValues writes.
	 */
	private static final String HEALTH_TABLE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE_HEALTH + " (" + _ID
			+ " INTEGER PRIMARY KEY," + NAME + " TEXT," + WEIGHT + " TEXT," + HEIGHT + " TEXT," + BP_SYSTOLIC + " TEXT,"
			+ BP_DIASTOLIC + " TEXT," + PULSE + " INTEGER," + MODIFIED_DATE + " INTEGER," + CREATE_DATE + " INTEGER," + PROPERTY + " TEXT,"
			+ DESCRIPTION + " TEXT," + TAG + " TEXT"+ ");"; 

	private static final String PROFILE_TABLE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE_PROFILE + " (" + _ID
			+ " INTEGER PRIMARY KEY,"
			+ NAME + " TEXT,"
			+ BIRTHDAY + " TEXT,"
			+ GENDER + " TEXT,"
			+ BLOOD_TYPE + " TEXT,"
			+ HEIGHT + " TEXT,"
			+ WEIGHT + " TEXT,"
			+ ALLERGY + " TEXT,"
			+ VACCINATION + " TEXT,"
			+ INSURANCE + " TEXT,"
			+ PRIMARY_DOCTOR + " TEXT,"
			+ PROPERTY + " TEXT,"
			+ MODIFIED_DATE + " TEXT,"
			+ STATUS + " TEXT,"
			+ ADDRESS + " TEXT,"
			+ PHONE + " TEXT,"
			+ PICTURE + " TEXT,"
			+ DESCRIPTION + " TEXT"+ ");"; 

	/**
	 * The journal has no separate creation column, so setJournalContentValues writes its
	 * createDate argument into MODIFIED_DATE.
	 */
	private static final String JOURNAL_TABLE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE_JOURNAL + " (" + _ID
			+ " INTEGER PRIMARY KEY,"
			+ JOURNAL_TITLE + " TEXT,"
			+ JOURNAL_CONTENT + " TEXT,"
			+ PICTURE + " TEXT,"
			+ STATUS + " TEXT,"
			+ PROPERTY + " TEXT,"
			+ MODIFIED_DATE + " TEXT);";

	private final Context mCtx;

	/**
	 * SQLiteOpenHelper runs onCreate only when the database file does not exist yet, on the first
	 * getWritableDatabase call in open().
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates all eight tables in one pass. A table added later must also be created here, or
		 * its queries fail on fresh installs.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(PEDOMETER_TABLE_CREATE);
			db.execSQL(HOURLY_STEPS_TABLE_CREATE);
			db.execSQL(LOCATION_TABLE_CREATE);
			db.execSQL(WEIGHT_TABLE_CREATE);
			db.execSQL(HEALTH_TABLE_CREATE);
			db.execSQL(PROFILE_TABLE_CREATE);
			db.execSQL(JOURNAL_TABLE_CREATE);
			db.execSQL(PREFERENCE_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Only stores the context; no database work happens until open() is called.
	 */
	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}


	/**
	 * getWritableDatabase opens or creates the file and can throw if it cannot be opened.
	 * Returning this allows new DbAdapter(ctx).open() in a single expression.
	 */
	public DbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database through the helper; it relies on open() having set mDbHelper first.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Passes a null nullColumnHack, so an empty ContentValues cannot be inserted. SQLite's insert
	 * returns the new row id, or -1 on error.
	 */
	public long insert(String dbtable, ContentValues values) {
		return mDb.insert(dbtable, null, values);
	}

	/**
	 * Builds the where clause from rowId directly, e.g. rowId 7 gives "_id=7". Returns true when
	 * at least one row was removed.
	 */
	public boolean delete(String dbtable, long rowId) {
		return mDb.delete(dbtable, _ID + "=" + rowId, null) > 0;
	}

	/**
	 * Fetches the single health_record row whose _id matches, with distinct set, using the same
	 * column list as the where/orderBy overload.
	 */
	public Cursor fetchBloodPressureData(long rowId) throws SQLException {

		Cursor cur = mDb.query(true, DATABASE_TABLE_HEALTH, new String[] {
				_ID, NAME, WEIGHT, HEIGHT, BP_SYSTOLIC, BP_DIASTOLIC, PULSE,
				CREATE_DATE, MODIFIED_DATE, PROPERTY,DESCRIPTION,TAG }, _ID + "=" + rowId, null, null, null,
				null, null);
		if (cur != null) {
			// Moves the cursor to its first row so callers can read columns at once. If no row
			// matched, the cursor is empty and moveToFirst returns false, so callers should check
			// getCount.
			cur.moveToFirst();
		}
		return cur;
	}
	
	/**
	 * The where and orderBy strings go to SQLite as given, with no selection arguments; a null
	 * where returns every health row.
	 */
	public Cursor fetchBloodPressureData(String where, String orderBy) throws SQLException {

		return mDb.query(true, DATABASE_TABLE_HEALTH, new String[] {
				_ID, NAME, WEIGHT, HEIGHT, BP_SYSTOLIC, BP_DIASTOLIC, PULSE,
				CREATE_DATE, MODIFIED_DATE, PROPERTY,DESCRIPTION,TAG }, where, null, null, null,
				orderBy, null);

	}
	/**
	 * Returns true only when at least one row with this _id was changed; an id that does not exist
	 * gives false.
	 */
	public boolean update(String dbtable, long rowId, ContentValues values) {

		return mDb.update(dbtable, values, _ID + "=" + rowId, null) > 0;
	}

	/**
	 * Builds a health_record row from a map keyed by column names. Each listed column is put
	 * through setValue, so a missing key still produces an entry.
	 */
	public ContentValues setContentValues(Map<String,String> values){
		ContentValues initialValues = new ContentValues();
		setValue(initialValues,NAME,values);
		setValue(initialValues,WEIGHT,values);
		setValue(initialValues,HEIGHT,values);
		setValue(initialValues,BP_DIASTOLIC,values);
		setValue(initialValues,BP_SYSTOLIC,values);
		setValue(initialValues,PULSE,values);
		setValue(initialValues,DESCRIPTION,values);
		setValue(initialValues,PROPERTY,values);
		setValue(initialValues,TAG,values);
		// Reads CREATE_DATE from the map and hands it to Util.strToLong, passing the current time
		// in milliseconds as its second argument.
		initialValues.put(CREATE_DATE,Util.strToLong(values.get(CREATE_DATE), Calendar.getInstance().getTimeInMillis()));
		// The modified time is always the moment the row is built and ignores any MODIFIED_DATE
		// entry in the map. setProfileContentValues, by contrast, takes it from the map.
		initialValues.put(MODIFIED_DATE, Calendar.getInstance().getTimeInMillis());
		return initialValues;
	}

	/**
	 * Copies one entry from the map into contentValues under the same key, passing the raw map
	 * value, which may be null, through Util.utlStr first.
	 */
	public void setValue(ContentValues contentValues, String column,Map<String,String> value){
		contentValues.put(column,Util.utlStr(value.get(column)));
	}

	public boolean delete(String dbtable, String column, String value) {
		// Binds the value as a selection argument. String.valueOf turns a null value into the text
		// "null", so passing null matches rows whose column holds that word.
		return mDb.delete(dbtable, column + "=?", new String[] { String.valueOf(value) }) > 0;
	}


	/**
	 * Because distinct is true and only one column is selected, repeated values collapse: three
	 * rows with name "a" give a single "a" row.
	 */
	public Cursor fetchColumnFromTable(String dbTable, String column, String where, String orderBy) throws SQLException {

		return mDb.query(true, dbTable, new String[] {
				column }, where, null, null, null,
				orderBy, null);

	}

	/**
	 * Builds a health_profile row from a map keyed by column names; every profile column except
	 * _id is set through setValue.
	 */
	public ContentValues setProfileContentValues(Map<String,String> values) {
		ContentValues initialValues = new ContentValues();
		setValue(initialValues, NAME, values);
		setValue(initialValues, BIRTHDAY, values);
		setValue(initialValues, GENDER, values);
		setValue(initialValues, BLOOD_TYPE, values);
		setValue(initialValues, HEIGHT, values);
		setValue(initialValues, WEIGHT, values);
		setValue(initialValues, ALLERGY, values);
		setValue(initialValues, VACCINATION, values);
		setValue(initialValues, INSURANCE, values);
		setValue(initialValues, PRIMARY_DOCTOR, values);
		setValue(initialValues, ADDRESS, values);
		setValue(initialValues, PHONE, values);
		setValue(initialValues, PROPERTY, values);
		setValue(initialValues, DESCRIPTION, values);
		// Unlike setContentValues, the modified date comes from the caller's map rather than the
		// clock.
		setValue(initialValues, MODIFIED_DATE, values);
		setValue(initialValues, STATUS, values);
		setValue(initialValues, PICTURE, values);
		return initialValues;
	}

	public Cursor fetchProfileData(String where, String orderBy) throws SQLException {

		return mDb.query(true, DATABASE_TABLE_PROFILE, new String[] {
				_ID, NAME, BIRTHDAY, GENDER, BLOOD_TYPE,
				HEIGHT, WEIGHT, ALLERGY, VACCINATION, INSURANCE,
				PRIMARY_DOCTOR, PROPERTY, MODIFIED_DATE,STATUS,ADDRESS,PHONE,PICTURE,DESCRIPTION}, where, null, null, null,
				orderBy, null);

	}

	/**
	 * Runs any single SQL statement on the open database. Errors surface as SQLException to the
	 * caller, unlike delete(String), which catches them.
	 */
	public void execSQL(String query) {
		mDb.execSQL(query);
	}

	/**
	 * Returns false before open() has assigned mDb, so callers can check this before touching the
	 * other methods.
	 */
	public boolean isDbOpen() {
		return mDb == null?false:mDb.isOpen();
	}

	/**
	 * Works like fetchColumnFromTable with the table fixed to health_record, and also collapses
	 * duplicate values.
	 */
	public Cursor fetchColumnFromHealthTable(String column,String where, String orderBy) throws SQLException {

		return mDb.query(true, DATABASE_TABLE_HEALTH, new String[] {
				column }, where, null, null, null,
				orderBy, null);

	}

	/**
	 * Sets one column to value on every row matching where. A null where matches every row in the
	 * table.
	 */
	public boolean update(String dbtable, String where, String columnId,String value) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(columnId, value);
		return mDb.update(dbtable, contentValue,where, null) > 0;
	}

	/**
	 * Runs a full SQL statement. Any exception is printed and gives false, so true only means the
	 * statement ran, not that any row was removed.
	 */
	public boolean delete(String deleteStatement){
		boolean deleted = false;
		try {
			mDb.execSQL(deleteStatement);
			deleted = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return deleted;
	}

	/**
	 * Reads name/value pairs from the preference table. The write side goes through the generic
	 * insert(), update() and delete() with DATABASE_TABLE_PREFERENCE.
	 */
	public Cursor fetchNameValue(String where, String orderBy) throws SQLException {

		return mDb.query(true, DATABASE_TABLE_PREFERENCE, new String[] {
				_ID, NAME, VALUE, MODIFIED_DATE  }, where, null, null, null,
				orderBy, null);

	}

	public Cursor fetchHourlySteps(String where, String orderBy) throws SQLException {

		return mDb.query(true, DATABASE_TABLE_HOURLY_STEPS, new String[] {
				_ID, TIME, STEP , ACTIVE_TIME, MODIFIED_DATE }, where, null, null, null,
				orderBy, null);

	}

	public Cursor fetchLocation(String where, String orderBy) throws SQLException {

		return mDb.query(true, DATABASE_TABLE_LOCATION, new String[] {
				_ID, VALUE,MODIFIED_DATE }, where, null, null, null,
				orderBy, null);

	}

	/**
	 * The status and property arguments are put under their matching columns; createDate goes into
	 * MODIFIED_DATE, which the journal table declares as TEXT.
	 */
	public ContentValues setJournalContentValues(String title,
			String content, String picture, String status, String property, long createDate) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(JOURNAL_TITLE, title);
		initialValues.put(JOURNAL_CONTENT, content);
		initialValues.put(PICTURE, picture);
		initialValues.put(PROPERTY, property);
		initialValues.put(STATUS, status);
		initialValues.put(MODIFIED_DATE, createDate);
		return initialValues;
	}

	public Cursor fetchJournal(String where, String orderBy) throws SQLException {

		return mDb.query(true, DATABASE_TABLE_JOURNAL, new String[] {
				_ID, JOURNAL_TITLE, JOURNAL_CONTENT,PICTURE, PROPERTY, STATUS,
				MODIFIED_DATE }, where, null, null, null,
				orderBy, null);

	}

	public Cursor fetchWeight(String where, String orderBy) throws SQLException {

		return mDb.query(true, DATABASE_TABLE_WEIGHT, new String[] {
				_ID, NAME, GENDER, AGE, UNIT,
				HEIGHT, WEIGHT, WORKOUT_MINUTE, NOTE, PROPERTY, PROPERTY2, PROPERTY3,
				PROPERTY4, PROPERTY5, DATE, MODIFIED_DATE, SYNC_ID }, where, null, null, null,
				orderBy, null);

	}

	/**
	 * createDate is stored under MODIFIED_DATE and date under DATE. Both columns are INTEGER in
	 * the weight table, so millisecond values keep their numeric type.
	 */
	public ContentValues setWeightContentValues(String name, String gender,
												String age, String unit, String height, String
														weight, String workoutMinute, String note, String property, String property2, String property3, String property4, String property5, long date, long createDate, String syncId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, name);
		initialValues.put(GENDER, gender);
		initialValues.put(AGE, age);
		initialValues.put(UNIT, unit);
		initialValues.put(HEIGHT, height);
		initialValues.put(NOTE, note);
		initialValues.put(WEIGHT, weight);
		initialValues.put(WORKOUT_MINUTE, workoutMinute);
		initialValues.put(PROPERTY, property);
		initialValues.put(PROPERTY2, property2);
		initialValues.put(PROPERTY3, property3);
		initialValues.put(PROPERTY4, property4);
		initialValues.put(PROPERTY5, property5);
		initialValues.put(SYNC_ID, syncId);
		initialValues.put(DATE, date);
		initialValues.put(MODIFIED_DATE, createDate);
		return initialValues;
	}

	public Cursor fetchStep(String where, String orderBy) throws SQLException {

		return mDb.query(true, DATABASE_TABLE_PEDOMETER, new String[] {
				_ID, NAME, GENDER, STEP, CALORIES, ACTIVE_TIME,
				NOTE, PROPERTY, PROPERTY2, PROPERTY3, PROPERTY4, PROPERTY5, DATE,
				MODIFIED_DATE, SYNC_ID }, where, null, null, null,
				orderBy, null);

	}

	/**
	 * Builds a pedometer row; here date is a String to match the TEXT DATE column, while
	 * activeTime and modifiedDate are longs for their INTEGER columns.
	 */
	public ContentValues setStepContentValues(String name, String gender,
			String step, String calories,
			long activeTime, String note, String property,
			String property2, String property3, String property4, String
			property5, String date, long modifiedDate, String
															 syncId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, name);
		initialValues.put(GENDER, gender);
		initialValues.put(STEP, step);
		initialValues.put(CALORIES, calories);
		initialValues.put(ACTIVE_TIME, activeTime);
		initialValues.put(NOTE, note);
		initialValues.put(PROPERTY, property);
		initialValues.put(PROPERTY2, property2);
		initialValues.put(PROPERTY3, property3);
		initialValues.put(PROPERTY4, property4);
		initialValues.put(PROPERTY5, property5);
		initialValues.put(SYNC_ID, syncId);
		initialValues.put(DATE, date);
		initialValues.put(MODIFIED_DATE, modifiedDate);
		return initialValues;
	}

}
