package com.blogspot.fentevo.gps.location.saver;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Owns the SQLite file with two tables. NewsArticles holds one row per stored position, and
 * TrackSummary holds one row of totals per track. A track is a parent row in NewsArticles
 * (isParent = 1), and its points refer to that row's _id through belongsTo. Almost every method
 * opens the database, runs its statements and closes it again, so returned lists are detached
 * copies. The methods that return a Cursor leave the database open instead.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. A new column
	 * needs both a step there and an entry in onCreate's CREATE TABLE.
	 */
	private static final int DATABASE_VERSION = 11;
	private static final String DATABASE_NAME = "newsArticleDB";

	// table holding every stored position
	private static final String DATABASE_TABLE = "NewsArticles";
	// Ligger informasjon om hver turdetalj
	private static final String TABLE_TRACK_SUMMARY = "TrackSummary";

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.blogspot.fentevo.gps.location.saver.DatabaseHelper/articles");

	// table columns
	static final String ROW_ID = "_id";
	static final String TITLE = "title";

	static final String LATITUDE = "latitude"; // latitude
	static final String LONGITUDE = "longitude"; // longitude
	static final String DATE = "date"; // datetime as string
	static final String DATE_AS_NUMBER = "dateAsNumber"; // long
	static final String ALTITUDE = "altitude";// for altitude
	static final String BELONGS_TO = "belongsTo"; // int id of the parent

	static final String IS_PARENT = "isParent"; // flag set if position is a
												// parent
	static final String SPEED = "speed"; // for speed in metres per second
	static final String ACCURACY = "accuracy";
	// TrackSummary table columns
	static final String PARENT_ID = "parentId"; // the parent trackID for this
												// trackSummary
	static final String TIME = "time";
	static final String METERS = "meters"; // given in metres
	static final String MAX_SPEED = "maxSpeed";
	static final String AVERAGE_SPEED = "avgSpeed";
	static final String HIGHEST_ALTITUDE = "highestAltitude";
	static final String LOWEST_ALTITUDE = "lowestAltitude";
	static final String TOTAL_ALTITUDE_DIFFERENCE = "totalAltitudeDifference";
	static final String ACTIVITY_TYPE = "activityType";

	static final String VIEW_NAME = "ViewArticles";
	static final String VIEW_NAME_TRACKSUMMARY = "ViewTrackSummaryArticles";

	/**
	 * Static, so every DatabaseHelper in the process shares one counter. It is the _id given to
	 * the next NewsArticles insert and is persisted under nextDBColumnId, so ids keep rising
	 * across restarts. The table's AUTOINCREMENT does not pick the id, because inserts supply it.
	 */
	static int nextColumnId = 1; // increment for every insert to use value for
									// next PK and store it in preferences
	static int nextTrackSummaryColumnId = 1;

	private SQLiteDatabase database = null;
	private Context context = null;

	/**
	 * Konstruktør
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		Logger.logDebug("DatabaseHelper", "i konstruktor DatabaseHelper(...), databaseversjon:" + DATABASE_VERSION);

		this.context = context;

		// getPreferenceInt returns 0 for a missing key. A stored value of 0 or below therefore
		// leaves the counter as it is, which is 1 in a fresh process.
		int nextId = getPreferenceInt("nextDBColumnId");
		if (nextId > 0)
			nextColumnId = nextId;

		int nextTrackSummaryId = getPreferenceInt("nextDBTrackSummaryColumnId");
		if (nextTrackSummaryId > 0)
			nextTrackSummaryColumnId = nextTrackSummaryId;
	}

	/**
	 * Sets a preference (integer)
	 * 
	 * @param key
	 * @param value
	 */
	private void savePreference(String key, int value) {
		// The file name must match the one in getPreferenceInt, or the stored counters are never
		// read back.
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"fenteVoGpsFile", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		if (key != null) {
			editor.putInt(key, value);
		}
		// commit writes synchronously, so the counter is on disk before the insert method returns.
		// With a null key nothing is put, and the commit changes nothing.
		editor.commit();
	}

	/**
	 * Stores a TrackPoint as a NewsArticles row. Every reader below maps the columns back the same
	 * way, so a change here must be matched there. A null title stores nothing.
	 */
	private void insertTrackPoint(final TrackPoint position) {

		Logger.logDebug("DatabaseHelper","i insert(...) ");

		String title = position.getTitle();
		if (title != null) {

			// test if the position is already in database, if yes, then
			// don't insert a duplicate
			if (isPositionInDb(position)) {
				return;
			}

			SQLiteDatabase db = this.getWritableDatabase();

			if (!db.isOpen()) {
				Logger.logError("DatabaseHelper","in insert(...) db was not open");
				// openDatabase may return null. The db != null check below then skips the insert
				// without advancing the counter.
				db = openDatabase();
			}
			// add init values for a new record
			ContentValues initialValues = new ContentValues();
			initialValues.put(ROW_ID, nextColumnId);
			initialValues.put(TITLE, position.getTitle());
			initialValues.put(LATITUDE, position.getLatitude());
			initialValues.put(LONGITUDE, position.getLongitude());
			initialValues.put(DATE_AS_NUMBER, position.getTimestamp());
			initialValues.put(ALTITUDE, position.getAltitude());
			initialValues.put(BELONGS_TO, position.getParentId());
			initialValues.put(IS_PARENT, (position.isParent() ? 1 : 0));
			initialValues.put(SPEED, position.getSpeed());
			initialValues.put(ACCURACY, position.getAccuracy());

			if (db != null) {
				try {
					// insert data
					db.insert(DATABASE_TABLE, ROW_ID, initialValues);
				} catch (Exception ex) {
					Logger.logError("DatabaseHelper","insert(...) Exception: " + ex.toString() + "/" + ex.getMessage() + "/"
							+ ex.getLocalizedMessage());
				} finally {
					// Runs even when insert throws, so the id is consumed and never handed out
					// again, and the gap stays in the sequence.
					this.nextColumnId++;
					savePreference("nextDBColumnId", nextColumnId);
					// close database connection
					if (db != null && db.isOpen())
						db.close();
				}
			}
		}
	}

	/**
	 * Returns the number of rows in the given table
	 * 
	 * @param tableName
	 *            String
	 * @return int
	 */
	private int countRows(final String tableName) {

		int totalNumberOfTable = 0;
		Logger.logDebug("DatabaseHelper","i getTotalNumberOfTable(...) for table " + tableName);

		// Only "NewsArticles" and "TrackSummary" pass, so only these two names ever reach the
		// query. Any other non-empty name returns 0 without opening the database.
		boolean isValidTable = ((tableName != null)
				& (tableName.length() > 0) && (tableName
				.equals("NewsArticles") || tableName
				.equals("TrackSummary")));

		if (isValidTable) {

			SQLiteDatabase db = this.getReadableDatabase();
			if (!db.isOpen()) {
				Logger.logError("DatabaseHelper","i getTotalNumberOfTable(...) db var ikke \ufffdpen");
				db = openDatabase();
			}

			if (db != null) {
				Cursor cursor = null;

				try {
					cursor = db.query(tableName, new String[] { ROW_ID },
							null, null, null, null, null);
					// Counts by stepping through every row. An empty table or a failed query
					// yields 0.
					if (cursor.moveToFirst()) {
						do {
							totalNumberOfTable++;
						} while (cursor.moveToNext());
					}
				} catch (Exception ex) {
					Logger.logError("DatabaseHelper","getTotalNumberOfTable() Exception: " + ex.toString() + "/"
							+ ex.getMessage() + "/" + ex.getLocalizedMessage());
				} finally {
					if (db.isOpen())
						db.close();
					if (cursor != null)
						cursor.close();
				}
			}
		}
		return totalNumberOfTable;
	}

	/**
	 * Read setting from SharedPreferences
	 * 
	 * @param key
	 *            String
	 * @return int
	 */
	private int getPreferenceInt(final String key) {
		int returnValue = 0;
		SharedPreferences mySharedPreferences = this.context
				.getSharedPreferences("fenteVoGpsFile",
						Context.MODE_PRIVATE);
		returnValue = mySharedPreferences.getInt(key, 0);
		return returnValue;
	}

	/**
	 * Fallback used when the helper's database object is not open. Returns null if the file cannot
	 * be opened read-write.
	 */
	public SQLiteDatabase openDatabase() {
		SQLiteDatabase tmpDatabase = null;
		Logger.logDebug("DatabaseHelper","i openDataBase2() ");
		try {
			// The path is built from the package name and DATABASE_NAME. It must point at the same
			// file that SQLiteOpenHelper creates.
			String myPath = "/data/data/com.blogspot.fentevo.gps.location.saver/databases/"
					+ DATABASE_NAME;
			tmpDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException ex) {
			Logger.logError("DatabaseHelper","i openDataBase2(): SQLiteException: " + ex.toString() + " / "
					+ ex.getMessage());
		}
		return tmpDatabase;
	}

	/**
	 * Returns the newest position belonging to the given parent, or the
	 * parent itself if no position belongs to it
	 * 
	 * @return TrackPoint
	 */
	public TrackPoint getLastPositionOfTrack(String parentId) {
		TrackPoint lastInsertedPosition = null;
		Cursor cursor = null;

		Logger.logDebug("DatabaseHelper","i selectLastInsertedPosistion(...)");

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i selectLastInsertedPosistion(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		if (db != null) {
			try {
				cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID,
						TITLE, LATITUDE, LONGITUDE, DATE, DATE_AS_NUMBER,
						ALTITUDE, BELONGS_TO, IS_PARENT }, BELONGS_TO + "=?",
						new String[] { parentId }, null, null, DATE_AS_NUMBER
								+ " desc");

				if (cursor.moveToFirst()) {
					lastInsertedPosition = new TrackPoint();
					lastInsertedPosition.setIndex(cursor
							.getInt(0)); // db id
					lastInsertedPosition.setTitle(cursor
							.getString(1));
					lastInsertedPosition.setLatitude(cursor
							.getString(2));
					lastInsertedPosition.setLongitude(cursor
							.getString(3));
					lastInsertedPosition.setTimestamp(cursor
							.getString(5));
					lastInsertedPosition.setAltitude(cursor
							.getString(6));
					lastInsertedPosition.setParentId(cursor
							.getInt(7));

				}
				// No point belongs to this id, so look up the row whose own id is parentId.
				if (lastInsertedPosition == null) {
					cursor.close();
					cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID,
							TITLE, LATITUDE, LONGITUDE, DATE, DATE_AS_NUMBER,
							ALTITUDE, BELONGS_TO, IS_PARENT }, ROW_ID + "=?",
							new String[] { parentId }, null, null,
							DATE_AS_NUMBER + " desc");
					if (cursor.moveToFirst()) {
						lastInsertedPosition = new TrackPoint();
						lastInsertedPosition.setIndex(cursor
								.getInt(0)); // db id
						lastInsertedPosition.setTitle(cursor
								.getString(1));
						lastInsertedPosition.setLatitude(cursor
								.getString(2));
						lastInsertedPosition.setLongitude(cursor
								.getString(3));
						lastInsertedPosition.setTimestamp(cursor
								.getString(5));
						lastInsertedPosition.setAltitude(cursor
								.getString(6));
						lastInsertedPosition.setParentId(cursor
								.getInt(7));
					}
				}

			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","selectLastInsertedPosistion() Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen())
					db.close();
				if (cursor != null)
					cursor.close();
			}
		}

		return lastInsertedPosition;
	}

	/**
	 * Returns a track summary belonging to a specific track
	 * 
	 * @param parentId
	 *            int
	 * @return TrackSummary
	 */
	public TrackSummary getTrackSummaryByParentId(final int parentId) {

		Cursor cursor = null;

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i getTrackSummaryFromParentId(...) db was not open");
			db = openDatabase();
		}

		final ArrayList<TrackSummary> arrayWithResults = new ArrayList<TrackSummary>();

		if (parentId >= 0) {

			try {

				cursor = db.query(TABLE_TRACK_SUMMARY, new String[] { ROW_ID,
						TITLE, DATE_AS_NUMBER, DATE, PARENT_ID, TIME, METERS,
						MAX_SPEED, AVERAGE_SPEED, HIGHEST_ALTITUDE,
						LOWEST_ALTITUDE, TOTAL_ALTITUDE_DIFFERENCE,
						ACTIVITY_TYPE }, PARENT_ID + "=? ",
						new String[] { "" + parentId }, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						final TrackSummary summary = new TrackSummary();
						// set values from cursor
						summary.setIndex(cursor
								.getInt(0)); // db id
						summary.setTitle(cursor
								.getString(1));
						summary.setTimestamp(cursor
								.getString(2));
						summary.setDateText(cursor
								.getString(3));
						summary.setTrackId(cursor
								.getInt(4));
						summary.setTotalTime(cursor
								.getInt(5));
						summary.setMeters(cursor
								.getInt(6));
						summary.setMaxSpeed(cursor
								.getInt(7));
						summary.setAverageSpeed(cursor
								.getFloat(8));
						summary.setHighestBase(cursor
								.getInt(9));
						summary.setLowestBase(cursor
								.getInt(10));
						summary.setTotalAltitudeDifference(cursor
								.getInt(11));
						summary.setType(cursor
								.getInt(12));

						// add summary
						arrayWithResults.add(summary);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","getTrackSummaryFromParentId(...) Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen())
					db.close();
				if (cursor != null)
					cursor.close();
			}
		}

		// Several summaries for one track are treated as inconsistent data. Their ids are logged
		// and null is returned rather than picking one of them.
		if (arrayWithResults.size() > 1) {

			// should only return one result, show logmessages
			String names = "";
			for (int i = 0; i < arrayWithResults.size(); i++) {
				names += arrayWithResults.get(i).getIndex() + ", ";
			}

			Logger.logError("DatabaseHelper","i getTrackSummaryFromParentId(...) fant mer enn ett resultat med match i parentId!, parentId="
					+ parentId + ", fant " + arrayWithResults.size() + " resultater: " + names);

		} else if (arrayWithResults.size() == 1) {
			// return first and only element in list
			return arrayWithResults.get(0);
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Returns the summaries dated from endOfInterval days ago up to startOfInterval days ago, both
	 * bounds inclusive. Only trackId, total time, meters and activity type are filled in. The
	 * title is fetched but not read.
	 */
	public ArrayList<TrackSummary> getTrackSummariesLastDays(
			final int startOfInterval, final int endOfInterval) {

		final ArrayList<TrackSummary> arrayToReturn = new ArrayList<TrackSummary>();
		Cursor cursor = null;

		final Calendar cal = new GregorianCalendar();
		final Calendar cal2 = new GregorianCalendar();
		// Signs are dropped, so 3 and -3 both mean three days back. cal becomes the later (upper)
		// bound and cal2 the earlier (lower) one. The days are whole: (0, 7) runs from the start of
		// the day seven days ago to the end of today. If startOfInterval is larger than
		// endOfInterval, nothing can match.
		cal.add(Calendar.DAY_OF_YEAR, -1 * Math.abs(startOfInterval));
		cal2.add(Calendar.DAY_OF_YEAR, -1 * Math.abs(endOfInterval));
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		cal.set(Calendar.MILLISECOND, 999);
		cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cal2.set(Calendar.MILLISECOND, 0);

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i getTrackSummariesLastXDays(...) db was not open");
			db = openDatabase();
		}

		final String[] projection = { TITLE,
				PARENT_ID,
				TIME,
				METERS,
				ACTIVITY_TYPE,
		};

		// Both bounds are bound as strings of epoch milliseconds and compared with dateAsNumber.
		final String selection = DATE_AS_NUMBER + "<=?" + " AND "
				+ DATE_AS_NUMBER + ">=?";

		final String[] selectionArgs = {
				String.valueOf(cal.getTimeInMillis()),
				String.valueOf(cal2.getTimeInMillis()) };

		try {

			cursor = db.query(TABLE_TRACK_SUMMARY, projection, selection,
					selectionArgs, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					final TrackSummary summary = new TrackSummary();
					// set values from cursor
					summary.setTrackId(cursor
							.getInt(1)); // parent id
					summary.setTotalTime(cursor
							.getInt(2));
					summary.setMeters(cursor.getInt(3));
					summary.setType(cursor
							.getInt(4));

					// add summary
					arrayToReturn.add(summary);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","getTrackSummariesLastXDays(...) Exception: " + ex.toString() + "/"
					+ ex.getMessage() + "/" + ex.getLocalizedMessage());
		} finally {
			if (db.isOpen())
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return arrayToReturn;
	}

	/**
	 * Returns the track summaries dated within the given interval, newest
	 * first
	 * 
	 * @param start
	 *            long
	 * @param end
	 *            long
	 * @return ArrayList
	 */
	public ArrayList<TrackSummary> selectTrackSummariesWithinTimeInterval(
			final long start, final long end) {

		Logger.logDebug("DatabaseHelper","i selectTrackSummariesWithinTimeIntervall(...) 1");

		// selected row short infos as a list
		final ArrayList<TrackSummary> arrayWithPositions = new ArrayList<TrackSummary>();

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i selectTrackSummariesWithinTimeIntervall(...) db was not open");
			db = openDatabase();
		}

		if (db != null) {
			Cursor cursor = null;

			String startDate = String.valueOf(start);
			String endDate = String.valueOf(end);

			try {

				cursor = db.query(TABLE_TRACK_SUMMARY, new String[] { ROW_ID,
						TITLE, DATE_AS_NUMBER, DATE, PARENT_ID, TIME, METERS,
						ACTIVITY_TYPE }, "" + DATE_AS_NUMBER
						+ ">=? AND "
						+ DATE_AS_NUMBER + "<=?",
						new String[] { startDate, endDate }, null, null,
						DATE_AS_NUMBER + " desc");

				if (cursor.moveToFirst()) {
					Logger.logDebug("DatabaseHelper","i selectTrackSummariesWithinTimeIntervall(...) 2, cursor.getCount(): "
							+ cursor.getCount());

					do {
						final TrackSummary summary = new TrackSummary();

						summary.setIndex(cursor
								.getInt(0)); // db id
						summary.setTitle(cursor
								.getString(1));
						summary.setTimestamp(cursor
								.getString(2));
						summary.setDateText(cursor
								.getString(3));
						summary.setTrackId(cursor
								.getInt(4));
						summary.setTotalTime(cursor
								.getInt(5));
						summary.setMeters(cursor
								.getInt(6));
						summary.setType(cursor
								.getInt(7));

						// add summary
						arrayWithPositions.add(summary);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","selectTrackSummariesWithinTimeIntervall() Exception: " + ex.toString()
						+ "/" + ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen())
					db.close();
				if (cursor != null)
					cursor.close();
			}
		}

		return arrayWithPositions;

	}

	/**
	 * Returns a List of the selected position and the positions that belong
	 * to it
	 * 
	 * @param selectedRowIdPosistion
	 *            String
	 * @param sortDescending
	 *            boolean true=sort descending with the parent last,
	 *            false=sort ascending with the parent first
	 * @return ArrayList
	 */
	public ArrayList<TrackPoint> selectPositionsByParent(
			final String selectedRowIdPosistion, final boolean sortDescending) {

		// selected row short infos as a list
		Cursor cursor = null;
		final ArrayList<TrackPoint> arrayWithPositions = new ArrayList<TrackPoint>();

		String ascOrDesc = " asc";
		if (sortDescending)
			ascOrDesc = " desc";

		if ((selectedRowIdPosistion != null)
				&& (selectedRowIdPosistion.length() > 0)) {

			SQLiteDatabase db = this.getReadableDatabase();
			if (!db.isOpen()) {
				Logger.logError("DatabaseHelper","i selectAllPositionsWithParentSortDate(...) db var ikke \ufffdpen");
				db = openDatabase();
			}

			if (db != null) {
				try {

					// first get selected position with id as the
					// selectedRowIdMerket
					if (!sortDescending) { // if ascending the parent is the
											// first element of list

						cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID,
								TITLE, LATITUDE, LONGITUDE, DATE,
								DATE_AS_NUMBER, ALTITUDE, BELONGS_TO,
								IS_PARENT, SPEED, ACCURACY }, ROW_ID + "=?",
								new String[] { selectedRowIdPosistion }, null,
								null, DATE_AS_NUMBER + ascOrDesc);

						// isParent counts as true only when the stored value is exactly 1.
						if (cursor.moveToFirst()) {
							do {
								TrackPoint tmpPosition = new TrackPoint();
								tmpPosition.setIndex(cursor
										.getInt(0)); // db id
								tmpPosition.setTitle(cursor
										.getString(1));
								tmpPosition.setLatitude(cursor
										.getString(2));
								tmpPosition.setLongitude(cursor
										.getString(3));
								tmpPosition.setTimestamp(cursor
										.getString(5));
								tmpPosition.setAltitude(cursor
										.getString(6));
								tmpPosition.setParentId(cursor
										.getInt(7));
								boolean isParent = (cursor
										.getInt(8) == 1 ? true
										: false);
								// set speed
								tmpPosition.setSpeed(cursor
										.getInt(9));
								// parent flag
								if (isParent)
									tmpPosition.setParent(true);
								else
									tmpPosition.setParent(false);
								tmpPosition.setAccuracy(cursor
										.getInt(10)); // accuracy
								// add position

								arrayWithPositions.add(tmpPosition);
							} while (cursor.moveToNext());
						}
					}

					// then add positions that belongs to selected id

					if (cursor != null)
						cursor.close();
					cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID,
							TITLE, LATITUDE, LONGITUDE, DATE, DATE_AS_NUMBER,
							ALTITUDE, BELONGS_TO, IS_PARENT, SPEED, ACCURACY },
							BELONGS_TO + "=?",
							new String[] { selectedRowIdPosistion }, null,
							null, DATE_AS_NUMBER + ascOrDesc);

					// Points of the track, ordered by dateAsNumber in the requested direction.
					if (cursor.moveToFirst()) {
						do {

							TrackPoint tmpPosition = new TrackPoint();
							tmpPosition.setIndex(cursor
									.getInt(0)); // db id
							tmpPosition.setTitle(cursor
									.getString(1));
							tmpPosition.setLatitude(cursor
									.getString(2));
							tmpPosition.setLongitude(cursor
									.getString(3));
							tmpPosition.setTimestamp(cursor
									.getString(5));
							tmpPosition.setAltitude(cursor
									.getString(6));
							tmpPosition.setParentId(cursor
									.getInt(7));
							boolean isParent = (cursor
									.getInt(8) == 1 ? true
									: false);
							// set speed
							tmpPosition.setSpeed(cursor
									.getInt(9));

							// parent flag
							if (isParent)
								tmpPosition.setParent(true);
							else
								tmpPosition.setParent(false);
							tmpPosition.setAccuracy(cursor
									.getInt(10)); // accuracy
							// add position
							arrayWithPositions.add(tmpPosition);
						} while (cursor.moveToNext());
					}
					if (sortDescending) { // if descending the parent is the
											// last element of list

						cursor.close();
						cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID,
								TITLE, LATITUDE, LONGITUDE, DATE,
								DATE_AS_NUMBER, ALTITUDE, BELONGS_TO,
								IS_PARENT, SPEED }, ROW_ID + "=?",
								new String[] { selectedRowIdPosistion }, null,
								null, DATE_AS_NUMBER + ascOrDesc);

						// This query does not select accuracy, so in descending order setDescent
						// is not called for the parent.
						if (cursor.moveToFirst()) {
							do {

								TrackPoint tmpPosition = new TrackPoint();
								tmpPosition.setIndex(cursor
										.getInt(0)); // db id
								tmpPosition.setTitle(cursor
										.getString(1));
								tmpPosition.setLatitude(cursor
										.getString(2));
								tmpPosition.setLongitude(cursor
										.getString(3));
								tmpPosition.setTimestamp(cursor
										.getString(5));
								tmpPosition.setAltitude(cursor
										.getString(6));
								tmpPosition.setParentId(cursor
										.getInt(7));
								boolean isParent = (cursor
										.getInt(8) == 1 ? true
										: false);
								// set speed
								tmpPosition.setSpeed(cursor
										.getInt(9));
								// parent flag
								if (isParent)
									tmpPosition.setParent(true);
								else
									tmpPosition.setParent(false);

								// add position
								arrayWithPositions.add(tmpPosition);
							} while (cursor.moveToNext());
						}
					}

				} catch (Exception ex) {
					Logger.logError("DatabaseHelper","selectAllPositionsWithParentSortDate() Exception: " + ex.toString()
							+ "/" + ex.getMessage() + "/" + ex.getLocalizedMessage());
				} finally {
					if (db.isOpen()) {
						db.close();
					}
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return arrayWithPositions;
	}

	/**
	 * Updates distance, time, speed and altitude values of the track summary
	 * with the given parent id, using the values of trackSummaryParent
	 * 
	 * @param currentParentId
	 *            int
	 * @param trackSummary
	 *            TrackSummary
	 * @param trackSummaryParent
	 *            TrackSummary holding the new values
	 */
	public void updateTrackSummary(final int currentParentId,
			final TrackSummary trackSummary, final TrackSummary trackSummaryParent) {

		Logger.logDebug("DatabaseHelper","i updateTrackSummary(...) 1, parentId:" + currentParentId);

		// update trackSummary linked to track (only if its time and meters
		// are > 0)
		SQLiteDatabase db = this.getWritableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i updateTrackSummary(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		boolean validDataForEveryArgument = (trackSummary != null)
				&& (db != null)
				&& (trackSummaryParent != null)
				&& (trackSummaryParent.getMeters() > 0)
				&& (trackSummaryParent.getTotalTime() > 0);

		if (validDataForEveryArgument) {

			// check if any trackSummary exists with that parentId
			Cursor cursorForParentId = null;
			String trackId = "" + trackSummary.getIndex();

			try {

				cursorForParentId = db.query(TABLE_TRACK_SUMMARY,
						new String[] { ROW_ID }, PARENT_ID + "=? ",
						new String[] { "" + currentParentId }, null, null, null);

				if (cursorForParentId.getCount() == 1) {
					// only if one exists, should we update to prevent data
					// corruption
					Logger.logDebug("DatabaseHelper","i updateTrackSummary(...) 2, parentId:" + currentParentId);

					final ContentValues initialValues = new ContentValues();
					initialValues.put(METERS, trackSummaryParent.getMeters());
					initialValues.put(TIME, trackSummaryParent.getTotalTime());
					initialValues.put(MAX_SPEED, trackSummaryParent.getMaxSpeed());
					initialValues
							.put(AVERAGE_SPEED, trackSummaryParent.getAverageSpeed());
					initialValues.put(HIGHEST_ALTITUDE,
							trackSummaryParent.getHighestBase());
					initialValues
							.put(LOWEST_ALTITUDE, trackSummaryParent.getLowestBase());
					initialValues.put(TOTAL_ALTITUDE_DIFFERENCE,
							trackSummaryParent.getTotalAltitudeDifference());

					// Every row with this parentId is updated, which the count check above limits
					// to exactly one.
					db.update(TABLE_TRACK_SUMMARY, initialValues, PARENT_ID
							+ "=?",
							new String[] { String.valueOf(currentParentId) });
					Logger.logDebug("DatabaseHelper","i updateTrackSummary(...) tracksummary er oppdatert");

				} else {
					// none or more than one match, nothing is updated
					Logger.logDebug("DatabaseHelper","i updateTrackSummary(...)"
							+ " fant IKKE \ufffdn TrackSummary med parentId:"
							+ currentParentId
							+ ". "
							+

							"Kan derfor ikke oppdatere trackSummary "
							+ "(Fant " + cursorForParentId.getCount()
							+ " TrackSummary med match i parentId)");

				}

			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","updateTrackSummary(...) Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
				if (cursorForParentId != null) {
					cursorForParentId.close();
				}
			}
		}
	}

	/**
	 * Updates the values and the activity type of the track summary with the
	 * given parent id
	 * 
	 * @param currentParentId
	 *            int
	 * @param trackSummary
	 *            TrackSummary holding the new values
	 * @param activityTypeAsString
	 *            String
	 */
	public void updateTrackSummaryActivity(final int currentParentId,
			final TrackSummary trackSummary, final String activityTypeAsString) {

		Logger.logDebug("DatabaseHelper","i updateTrackSummary(int parentId, final TrackSummary trackSummary, final int newActivityType) 1, parentId:"
				+ currentParentId + ", newActivityType: " + activityTypeAsString);
		// -1 marks a missing or non-numeric activity type, and the validity check below then
		// rejects the whole update. For example "3" becomes 3 and the update proceeds, while "run"
		// stays -1 and nothing is written.
		int newActivityType = -1;
		if (activityTypeAsString != null) {
			try {
				newActivityType = Integer.valueOf(activityTypeAsString);
			} catch (NumberFormatException ignore) {
			}
		}
		// update trackSummary linked to track (only if its time and meters
		// are > 0)
		SQLiteDatabase db = this.getWritableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i updateTrackSummary(...) db was not open");
			db = openDatabase();
		}

		boolean validDataForEveryArgument = (db != null)
				&& (trackSummary != null) && (trackSummary.getMeters() > 0)
				&& (trackSummary.getTotalTime() > 0) && (newActivityType >= 0);

		if (validDataForEveryArgument) {

			// check if any trackSummary exists with that parentId
			Cursor cursorForParentId = null;

			try {

				cursorForParentId = db.query(TABLE_TRACK_SUMMARY,
						new String[] { ROW_ID }, PARENT_ID + "=? ",
						new String[] { "" + currentParentId }, null, null, null);

				if (cursorForParentId.getCount() == 1) {
					// only if one exists, should we update to prevent data
					// corruption
					Logger.logDebug("DatabaseHelper","i updateTrackSummary(...) 2, parentId:" + currentParentId);

					final ContentValues initialValues = new ContentValues();
					initialValues.put(METERS, trackSummary.getMeters());
					initialValues.put(TIME, trackSummary.getTotalTime());
					initialValues.put(MAX_SPEED, trackSummary.getMaxSpeed());
					initialValues.put(AVERAGE_SPEED, trackSummary.getAverageSpeed());
					initialValues
							.put(HIGHEST_ALTITUDE, trackSummary.getHighestBase());
					initialValues.put(LOWEST_ALTITUDE, trackSummary.getLowestBase());
					initialValues.put(TOTAL_ALTITUDE_DIFFERENCE,
							trackSummary.getTotalAltitudeDifference());
					// The original string is stored. Because the column is declared INTEGER,
					// SQLite's type affinity keeps a numeric string such as "3" as an integer.
					initialValues.put(ACTIVITY_TYPE, activityTypeAsString);

					db.update(TABLE_TRACK_SUMMARY, initialValues, PARENT_ID
							+ "=?",
							new String[] { String.valueOf(currentParentId) });
					Logger.logDebug("DatabaseHelper","i updateTrackSummary(...) tracksummary er oppdatert");

				} else {
					// none or more than one match, nothing is updated
					Logger.logDebug("DatabaseHelper","i updateTrackSummary(...) fant IKKE \ufffdn TrackSummary med parentId:"
							+ currentParentId
							+ ". "

							+ "Kan derfor ikke oppdatere trackSummary (Fant "
							+ cursorForParentId.getCount()
							+ " TrackSummary med match i parentId)");

				}

			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","updateTrackSummary(...) Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db != null && db.isOpen())
					db.close();
				if (cursorForParentId != null)
					cursorForParentId.close();
			}
		}

	}

	/**
	 * Deletes the position matching title, date, latitude and longitude
	 * 
	 * @param position
	 *            TrackPoint
	 */
	public void deletePosition(final TrackPoint position) {

		// open db
		SQLiteDatabase db = this.getWritableDatabase();
		Logger.logDebug("DatabaseHelper","i delete()");

		try {
			db.delete(DATABASE_TABLE, TITLE + "=?" + " AND " + DATE_AS_NUMBER
					+ "=?" + " AND " + LATITUDE + "=?" + " AND " + LONGITUDE
					+ "=?", new String[] { position.getTitle(),
					position.getTimestamp(), position.getLatitude(), position.getLongitude() });

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","delete() Exception: " + ex.toString() + "/" + ex.getMessage() + "/"
					+ ex.getLocalizedMessage());

		} finally {
			// close db
			if (db.isOpen())
				db.close();
		}
	}

	/**
	 * Updates the title of the position
	 * 
	 * @param position
	 *            TrackPoint position to get original data as array up on id to
	 *            update
	 * @param newTitle
	 *            String
	 */
	public void renamePosition(final TrackPoint position,
			final String newTitle) {

		Logger.logDebug("DatabaseHelper","i updatePositionInDb(...) med newTitle: " + newTitle);

		// get old data about the position, to search in database for correct id
		// to change
		String oldTitle = position.getTitle();
		String oldId = "" + position.getIndex();
		String oldTimeStamp = position.getTimestamp();
		Cursor cursor = null;

		// open db
		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i updatePositionInDb(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		String[] columns = new String[] { TITLE, LATITUDE, LONGITUDE };

		if ((oldTitle == null) || (db == null)) {
			return;
		}

		try {

			ContentValues initialValues = new ContentValues();
			initialValues.put(TITLE, newTitle);
			db.update(
					DATABASE_TABLE,
					initialValues,
					TITLE + "=?" + " AND " + ROW_ID + "=?" + " AND "
							+ DATE_AS_NUMBER + "=?", new String[] { oldTitle,
							oldId, oldTimeStamp });

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","updatePositionInDb(...) Exception: " + ex.toString() + "/" + ex.getMessage()
					+ "/" + ex.getLocalizedMessage());

		} finally {

			if (db.isOpen()) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Insert helper method for inserting tracksummary in overview sorted by
	 * dates
	 * 
	 * @param trackSummaryBean
	 *            TrackSummary
	 */
	public void insertTrackSummary(final TrackSummary trackSummaryBean) {

		Logger.logDebug("DatabaseHelper","i insert(TrackSummary) ");

		// test if the trackSummaryBean is already in database, if yes, then
		// don't insert a duplicate
		if (isTrackSummaryInDb(trackSummaryBean)) {
			return;
		}

		SQLiteDatabase db = this.getWritableDatabase();

		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","in insert(TrackSummary) db was not open");
			db = openDatabase();
		}
		// add init values for a new record
		ContentValues initialValues = new ContentValues();
		initialValues.put(ROW_ID, nextTrackSummaryColumnId);
		initialValues.put(TITLE, trackSummaryBean.getTitle());
		initialValues.put(DATE, trackSummaryBean.getDateText());
		initialValues.put(DATE_AS_NUMBER, trackSummaryBean.getTimestamp());
		initialValues.put(PARENT_ID, trackSummaryBean.getTrackId());
		initialValues.put(METERS, trackSummaryBean.getMeters());
		initialValues.put(TIME, trackSummaryBean.getTotalTime());
		initialValues.put(AVERAGE_SPEED, trackSummaryBean.getAverageSpeed());
		initialValues.put(MAX_SPEED, trackSummaryBean.getMaxSpeed());
		initialValues.put(TOTAL_ALTITUDE_DIFFERENCE, trackSummaryBean.getTotalAltitudeDifference());

		initialValues.put(HIGHEST_ALTITUDE, trackSummaryBean.getHighestBase());
		initialValues.put(LOWEST_ALTITUDE, trackSummaryBean.getLowestBase());

		if (db != null) {
			try {
				// insert data
				db.insert(TABLE_TRACK_SUMMARY, ROW_ID, initialValues);
			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","insert(TrackSummary) Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				// Advanced even if insert throws, so a failed insert still consumes an id.
				this.nextTrackSummaryColumnId++;
				// add 1 to column id (and save it so you always know which will
				// be next used id for new tracks)
				savePreference("nextDBTrackSummaryColumnId",
						nextTrackSummaryColumnId);
				// close database connection
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
	}

	/**
	 * Insert a row in the position database table NewsArticles
	 * 
	 * @param title
	 *            String
	 * @param loc
	 *            Location
	 * @param isParent
	 *            boolean
	 * @param belongsTo
	 *            boolean
	 * @param parentId
	 *            int
	 * @param beta
	 *            boolean true saves accuracy to db, false doesn't save
	 *            accuracy
	 */
	public void insertPosition(final String title, final Location loc,
			final boolean isParent, final boolean belongsTo,
			final int parentId, final boolean beta) {

		Logger.logDebug("DatabaseHelper","i insert(...), isParent:" + isParent + ", belongsTo:" + belongsTo
				+ ", parentId:" + parentId);

		TrackPoint position = new TrackPoint();

		// A null title leaves the TrackPoint's title unset. insertTrackPoint stores nothing when
		// getTitle() returns null.
		if (title != null) {
			position.setTitle(title);
		}
		// init position values from location
		position.setLatitude("" + loc.getLatitude()); // db latitude
		position.setLongitude("" + loc.getLongitude()); // db longitude

		double altitudeAsDouble = loc.getAltitude();
		int accuracyInMeters = 0;
		// The cast truncates toward zero, so 3.9 m/s is stored as 3.
		int speedInMetersPerSecond = (int) loc.getSpeed();

		int altitude = 0;
		// Altitude is kept only when positive. A reading of -12.7 m, or a missing altitude (0.0),
		// stores 0, and 245.8 stores 245.
		if (altitudeAsDouble > 0)
			altitude = (int) altitudeAsDouble;
		position.setAltitude("" + altitude); // db altitude

		position.setParent(isParent);

		// Without belongsTo the track number is not set, so the row is not linked to parentId.
		if (belongsTo) {
			position.setParentId(parentId); // db belongsTo
		}

		position.setSpeed(speedInMetersPerSecond); // db speed

		// Accuracy is read only when beta is true and is truncated to whole metres, so 4.6 becomes
		// 4. Otherwise setDescent is not called.
		if (beta) {
			accuracyInMeters = (int) loc.getAccuracy();
			position.setAccuracy(accuracyInMeters); // db accuracy
		}

		// insert item in db
		this.insertTrackPoint(position);

	}

	/**
	 * Deletes all rows in the DATABASE_TABLE table with the ids of the
	 * positions in the given list
	 */
	public void deletePositions(final ArrayList<TrackPoint> list) {

		SQLiteDatabase db = this.getWritableDatabase();
		Logger.logDebug("DatabaseHelper","i deleteAllPositions(ArrayList)");

		if (list == null)
			return;

		try {

			for (int i = 0; i < list.size(); i++) {
				db.delete(DATABASE_TABLE, ROW_ID + "=?",
						new String[] { list.get(i).getIndex() + "" });
			}

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","deleteAllPositions(ArrayList)() Exception: " + ex.toString() + "/"
					+ ex.getMessage() + "/" + ex.getLocalizedMessage());
		} finally {
			if (db.isOpen())
				db.close();
		}
	}

	/**
	 * Inserts a position for each element of the list, all belonging to the
	 * given parent
	 * 
	 * @param trackPoints
	 *            ArrayList
	 * @param parentId
	 *            int
	 */
	public void insertPositions(final ArrayList<TrackPoint> trackPoints,
			int parentId) {
		Logger.logDebug("DatabaseHelper","i insert(ArrayList, int parentId) 1, parentId:" + parentId);
		if (trackPoints == null || trackPoints.size() <= 0) return;
        
		// the same Location instance is reused for every position
		Location loc = new Location("");
        // Read once, so every point in the batch uses the same accuracy setting.
        final boolean isBeta = AppUtils.isBetaUser();
		for (int j = 0; j < trackPoints.size(); j++) {
			
            	// Double.valueOf throws on null or non-numeric text. That exception is not caught
            	// here, so points inserted before it stay stored.
            	loc.setLongitude(Double.valueOf((trackPoints.get(j).getLongitude()))); // db longitude
            	loc.setLatitude(Double.valueOf((trackPoints.get(j).getLatitude()))); // db latitude
				// Because the title is empty, a point whose coordinates equal an existing
				// empty-titled row is skipped by the duplicate check in insertTrackPoint.
				insertPosition("", loc, false, true, parentId, isBeta);
			
		}
	}

	/**
	 * Returns a cursor with the positions that match any of the ids in the
	 * list of positions sent as parameter
	 * 
	 * @param posistionsChecked
	 *            ArrayList<TrackPoint>
	 * @return Cursor
	 */
	public Cursor getPositionsThatMatch(final ArrayList<TrackPoint> posistionsChecked) {
		Logger.logDebug("DatabaseHelper","i getPositionsThatMatch()");

		String[] selectionArgs = new String[] {};
		StringBuffer selectionString = new StringBuffer();
		selectionString.append(ROW_ID + "=?");

		if (posistionsChecked != null) {
			selectionArgs = new String[posistionsChecked.size()];
			// add all ids to selection string
			for (int i = 0; i < posistionsChecked.size(); i++) {
				selectionArgs[i] = String.valueOf(posistionsChecked.get(i)
						.getIndex());
				if (i > 0) {
					selectionString.append(" OR " + ROW_ID + "=?");
				}
			}
		}
		SQLiteDatabase db = this.getReadableDatabase();

		Logger.logDebug("DatabaseHelper","i getPositionsThatMatch(), ids: " + selectionArgs
				+ ", selectionString: " + selectionString);

		Cursor cursor = null;
		try {

			cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID, TITLE,
					DATE, DATE_AS_NUMBER, LONGITUDE, LATITUDE, ALTITUDE,
					IS_PARENT }, selectionString.toString(),
					selectionArgs, null, null, DATE_AS_NUMBER + " desc");

			Logger.logDebug("DatabaseHelper","i getPositionsThatMatch(), cursor er " + cursor.getCount()
					+ " lang");

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","getPositionsThatMatch(...) Exception: " + ex.toString() + "/"
					+ ex.getMessage() + "/" + ex.getLocalizedMessage());
		}
		return cursor;
	}

	/**
	 * Returns the position with the given id or null if not found
	 * 
	 * @param id
	 *            String
	 * @return TrackPoint
	 */
	public TrackPoint getPosition(final String id) {
		Logger.logDebug("DatabaseHelper","i getPosition(...), id: " + id);

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i getPosition(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		if (db == null) {
			return null;
		}

		Cursor cursor = null;
		try {
			cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID,
					TITLE, LATITUDE, LONGITUDE, DATE, DATE_AS_NUMBER,
					ALTITUDE, BELONGS_TO, IS_PARENT, SPEED, ACCURACY },
					ROW_ID + "=?", new String[] { id }, null, null, null);

			if (!cursor.moveToFirst()) {
				return null;
			}

			TrackPoint position = new TrackPoint();
			position.setIndex(cursor.getInt(0)); // db id
			position.setTitle(cursor.getString(1));
			position.setLatitude(cursor.getString(2));
			position.setLongitude(cursor.getString(3));
			position.setTimestamp(cursor.getString(5));
			position.setAltitude(cursor.getString(6));
			position.setParentId(cursor.getInt(7));
			int isParent = cursor.getInt(8);
			position.setSpeed(cursor.getInt(9)); // speed
			position.setAccuracy(cursor.getInt(10)); // accuracy
			if (isParent == 1)
				position.setParent(true);
			else
				position.setParent(false);
			return position;

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","selectPosition() Exception: " + ex.toString() + "/"
					+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			return null;
		} finally {
			if (db.isOpen())
				db.close();
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Finds if a position can be found in database, by matching latitude,
	 * longitude and title
	 * 
	 * @param position
	 *            TrackPoint
	 * @return boolean true if the position already is in database false otherwise
	 */
	public boolean isPositionInDb(final TrackPoint position) {
		boolean isFound = false;
		Cursor cursor = null;

		String title = position.getTitle();
		String latitude = position.getLatitude();
		String longitude = position.getLongitude();

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i isArticleInDb(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		// the columns to be returned
		String[] columns = new String[] { TITLE, LATITUDE, LONGITUDE };

		if ((title == null) || (db == null)) {
			return isFound;
		}

		try {
			cursor = db.query(DATABASE_TABLE, columns, TITLE + "=?" + " AND "
					+ LATITUDE + "=?" + " AND " + LONGITUDE + "=?",
					new String[] { title, latitude, longitude }, null, null,
					null);

			if (cursor.getCount() > 0) {
				isFound = true;
			} else {
				isFound = false;
			}

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","isArticleInDb(...) Exception: " + ex.toString() + "/" + ex.getMessage()
					+ "/" + ex.getLocalizedMessage());

		} finally {
			if (db.isOpen()) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isFound;
	}

	/**
	 * Finds if a TrackSummary can be found in database, by matching title,
	 * parentId, time and meters
	 * 
	 * @param trackSummary
	 *            TrackSummary
	 * @return boolean true if the summary already is in database false
	 *         otherwise
	 */
	public boolean isTrackSummaryInDb(final TrackSummary trackSummary) {

		boolean isFound = false;
		Cursor cursor = null;

		final String title = trackSummary.getTitle();
		final String id = "" + trackSummary.getTrackId();
		final String time = "" + trackSummary.getTotalTime();
		final String meters = "" + trackSummary.getMeters();

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i isArticleInDb(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		// the columns to be returned
		final String[] columns = new String[] { TITLE, PARENT_ID, TIME, METERS };

		final String selection = TITLE + "=?" + " AND " + PARENT_ID + "=?"
				+ " AND " + TIME + "=?" + " AND " + METERS + "=?";
		final String[] selectionArgs = new String[] { title, id, time, meters };

		if ((title == null) || (db == null)) {
			return isFound;
		}

		try {
			cursor = db.query(TABLE_TRACK_SUMMARY, columns, selection,
					selectionArgs, null, null, null);

			if (cursor.getCount() > 0) {
				isFound = true;
			} else {
				isFound = false;
			}

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","isArticleInDb(...) Exception: " + ex.toString() + "/" + ex.getMessage()
					+ "/" + ex.getLocalizedMessage());

		} finally {
			if (db.isOpen()) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isFound;

	}

	/**
	 * Returns string array of the columns of a stored position
	 * 
	 * @return String[]
	 */
	public String[] getPositionColumns() {
		String[] columns = new String[] {
				ROW_ID, // 0
				TITLE, // 1
				DATE, // 2
				LATITUDE, // 3
				LONGITUDE, // 4
				ALTITUDE, // 5
				IS_PARENT, // 6
		};
		return columns;
	}

	/**
	 * Returns a position with the id sent as parameter or null if not found
	 * 
	 * @param id
	 *            int
	 * @return TrackPoint
	 */
	public TrackPoint selectPositionById(final int id) {
		TrackPoint returnValue = null;
		Cursor cursor = null;

		Logger.logDebug("DatabaseHelper","i selectPositionWithId(...)");

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i selectPositionWithId(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		if (db != null) {
			try {
				cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID,
						TITLE, DATE, DATE_AS_NUMBER, LONGITUDE, LATITUDE,
						ALTITUDE, BELONGS_TO, IS_PARENT }, ROW_ID + "=?",
						new String[] { String.valueOf(id) }, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						TrackPoint tmp = new TrackPoint();
						returnValue = tmp;
						tmp.setIndex(cursor.getInt(0)); // db id
						tmp.setTitle(cursor.getString(1));
						tmp.setTimestamp(cursor
								.getString(3));
						tmp.setLongitude(cursor.getString(4));
						tmp.setLatitude(cursor.getString(5));
						tmp.setAltitude(cursor
								.getString(6));
						tmp.setParentId(cursor
								.getInt(7));
						boolean isParent = cursor
								.getInt(8) != 0;
						tmp.setParent(isParent);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","selectPositionWithId() Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen()) {
					db.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return returnValue;
	}

	/**
	 * Returns arraylist with track positions that match any of the ids in the
	 * arraylist of tracks sent as parameter
	 * 
	 * @param posistionsChecked
	 *            ArrayList<TrackPoint>
	 * @return ArrayList
	 */
	public ArrayList<TrackPoint> getPositionsThatMatchAsList(
			final ArrayList<TrackPoint> posistionsChecked) {
		Logger.logDebug("DatabaseHelper","i getPositionsThatMatchAsList()");

		String[] selectionArgs = new String[] {};
		StringBuffer selectionString = new StringBuffer();
		selectionString.append(ROW_ID + "=?");

		Cursor cursor = null;
		ArrayList<TrackPoint> results = new ArrayList<TrackPoint>();
		if (posistionsChecked != null) {
			selectionArgs = new String[posistionsChecked.size()];
			// add all ids to selection string
			for (int i = 0; i < posistionsChecked.size(); i++) {
				selectionArgs[i] = String.valueOf(posistionsChecked.get(i)
						.getIndex());
				if (i > 0) {
					selectionString.append(" OR " + ROW_ID + "=?");
				}
			}
		}
		SQLiteDatabase db = this.getReadableDatabase();

		Logger.logDebug("DatabaseHelper","i getPositionsThatMatchAsList(), ids: " + selectionArgs
				+ ", selectionString: " + selectionString);

		try {

			cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID, TITLE,
					DATE, DATE_AS_NUMBER, LONGITUDE, LATITUDE, ALTITUDE,
					BELONGS_TO, IS_PARENT }, selectionString.toString(),
					selectionArgs, null, null, DATE_AS_NUMBER + " desc");

			Logger.logDebug("DatabaseHelper","i getPositionsThatMatchAsList(), cursor er " + cursor.getCount()
					+ " lang");

			if (cursor.moveToFirst()) {
				do {
					TrackPoint tmp = new TrackPoint();
					tmp.setIndex(cursor.getInt(0)); // db id
					tmp.setTitle(cursor.getString(1));
					tmp.setTimestamp(cursor
							.getString(3));
					tmp.setLongitude(cursor.getString(4));
					tmp.setLatitude(cursor.getString(5));
					tmp.setAltitude(cursor
							.getString(6));
					tmp.setParentId(cursor.getInt(7));
					boolean isParent = cursor.getInt(8) != 0;
					// set parent
					tmp.setParent(isParent);

					// add position
					results.add(tmp);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","getPositionsThatMatchAsList(...) Exception: " + ex.toString() + "/"
					+ ex.getMessage() + "/" + ex.getLocalizedMessage());
		} finally {
			if (db.isOpen())
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return results;
	}

	/**
	 * Delete all positions for a specific parent
	 * 
	 * @param parentId
	 *            String
	 */
	public void deletePositionsBelongsTo(final String parentId) {

		Logger.logDebug("DatabaseHelper","i deletePostionsBelongsTo() parentId " + parentId);

		// open db
		SQLiteDatabase db = this.getWritableDatabase();
		if (parentId != null && parentId.length() > 0) {
			try {
				// == is SQLite's equality operator, the same as =.
				db.delete(DATABASE_TABLE, BELONGS_TO + "==?",
						new String[] { parentId });

			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","deletePostionsBelongsTo() Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen())
					db.close();
			}
		}
	}

	public int[] getViewIds() {
		Logger.logDebug("DatabaseHelper","i getViewIds() 1");
		return new int[] { R.id.title, R.id.date, R.id.longitude, R.id.latitude,
				R.id.altitude };
	}

	@Override
	public synchronized void close() {
		Logger.logDebug("DatabaseHelper","i close() ");
		if (database != null && database.isOpen())
			database.close();
		super.close();
	}

	/**
	 * Matches titles containing name anywhere, so "run" is bound as "%run%". SQLite's LIKE ignores
	 * case for ASCII letters. Returns an open Cursor, newest first, that the caller must close.
	 */
	public Cursor searchForTracksWithName(final String name) {
		Logger.logDebug("DatabaseHelper","i searchForTracksWithName()");
		StringBuffer selectionString = new StringBuffer();
		selectionString.append(TITLE + " LIKE ?");
		String[] selectionArgs = { TITLE + " LIKE '" + name + "%'" };

		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();

		Logger.logDebug("DatabaseHelper","i searchForTracksWithName(), selectionString: " + selectionString
				+ ", selectionArgsString: " + selectionArgs);

		try {

			cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID, TITLE,
					DATE, DATE_AS_NUMBER, LONGITUDE, LATITUDE, ALTITUDE,
					IS_PARENT }, selectionString.toString(),
					new String[] { "%" + name + "%" }, null, null,
					DATE_AS_NUMBER + " desc");

			Logger.logDebug("DatabaseHelper","i searchForTracksWithName(), cursor er " + cursor.getCount()
					+ " lang");

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","searchForTracksWithName(...) Exception: " + ex.toString() + "/"
					+ ex.getMessage() + "/" + ex.getLocalizedMessage());
		}

		return cursor;
	}

	/**
	 * Deletes every stored position; the track summaries stay
	 * 
	 */
	public void deleteAllPositions() {
		// open db
		SQLiteDatabase db = this.getWritableDatabase();
		Logger.logDebug("DatabaseHelper","i deleteAll()");

		try {
			db.delete(DATABASE_TABLE, null, null);

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","deleteAll() Exception: " + ex.toString() + "/" + ex.getMessage() + "/"
					+ ex.getLocalizedMessage());

		} finally {
			if (db.isOpen())
				db.close();
		}
	}

	/**
	 * Returns an open Cursor over the parent rows, newest first. The database stays open for it,
	 * and the caller closes the Cursor.
	 */
	public Cursor getParentPositions() {
		Logger.logDebug("DatabaseHelper","i getParentPositions()");
		Cursor cursor = null;

		SQLiteDatabase db = this.getReadableDatabase();
		try {

			cursor = db.query(
					DATABASE_TABLE,
					new String[] { ROW_ID, TITLE, DATE, DATE_AS_NUMBER,
							LATITUDE, LONGITUDE, ALTITUDE, IS_PARENT },
					IS_PARENT + "=?", new String[] { 1 + "" }, null, null,
					DATE_AS_NUMBER + " desc");

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","getParentPositions(...) Exception: " + ex.toString() + "/" + ex.getMessage()
					+ "/" + ex.getLocalizedMessage());
		}
		return cursor;
	}

	public ArrayList<TrackPoint> searchTracksByNameList(final String name) {
		Logger.logDebug("DatabaseHelper","i searchForTracksWithNameReturnList(), text: " + name);

		// selected row short infos as a list
		final ArrayList<TrackPoint> arrayWithPositions = new ArrayList<TrackPoint>();

		StringBuffer selectionString = new StringBuffer();
		selectionString.append(TITLE + " LIKE ?");
		String[] selectionArgs = { TITLE + " LIKE '" + name + "%'" };

		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();

		Logger.logDebug("DatabaseHelper","i searchForTracksWithNameReturnList(), selectionString: "
				+ selectionString + ", selectionArgsString: "
				+ selectionArgs);

		try {

			cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID, TITLE,
					DATE, DATE_AS_NUMBER, LONGITUDE, LATITUDE, ALTITUDE,
					BELONGS_TO, IS_PARENT }, selectionString.toString(),
					new String[] { "%" + name + "%" },
					null, null, DATE_AS_NUMBER + " desc");

			if (cursor.moveToFirst()) {
				do {
					TrackPoint tmp = new TrackPoint();
					tmp.setIndex(cursor.getInt(0)); // db id
					tmp.setTitle(cursor.getString(1));
					tmp.setTimestamp(cursor
							.getString(3));
					tmp.setLongitude(cursor.getString(4));
					tmp.setLatitude(cursor.getString(5));
					tmp.setAltitude(cursor
							.getString(6));
					tmp.setParentId(cursor.getInt(7));
					boolean isParent = cursor.getInt(8) != 0;
					tmp.setParent(isParent);

					arrayWithPositions.add(tmp);
				} while (cursor.moveToNext());
			}

			Logger.logDebug("DatabaseHelper","i searchForTracksWithNameReturnList(), cursor er "
					+ cursor.getCount() + " lang");

		} catch (Exception ex) {
			Logger.logError("DatabaseHelper","searchForTracksWithNameReturnList(...) Exception: " + ex.toString()
					+ "/" + ex.getMessage() + "/" + ex.getLocalizedMessage());
		} finally {
			if (db.isOpen())
				db.close();

			if (cursor != null) {
				cursor.close();
			}

		}

		return arrayWithPositions;
	}

	public List<TrackPoint> getAllPositions() {
		// 999999 is passed as the row limit, which in practice means every position.
		return selectLatestPositions(999999);
	}

	/**
	 * Parent rows only, newest first. Speed and accuracy are not read.
	 */
	public ArrayList<TrackPoint> getAllParentPositions() {

		Logger.logDebug("DatabaseHelper","i selectAllParentPositions(...)");

		ArrayList<TrackPoint> list = new ArrayList<TrackPoint>();

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i selectAllParentPositions(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		if (db != null) {
			Cursor cursor = null;

			try {

				cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID,
						TITLE, DATE, DATE_AS_NUMBER, LONGITUDE, LATITUDE,
						ALTITUDE, BELONGS_TO, IS_PARENT },
						IS_PARENT + "=?", new String[] { 1 + "" }, null, null,
						DATE_AS_NUMBER + " desc");

				if (cursor.moveToFirst()) {
					do {
						TrackPoint track = new TrackPoint();
						track.setIndex(cursor.getInt(0)); // db id
						track.setTitle(cursor.getString(1));
						track.setTimestamp(cursor
								.getString(3));
						track.setLongitude(cursor.getString(4));
						track.setLatitude(cursor.getString(5));
						track.setAltitude(cursor
								.getString(6));
						track.setParentId(cursor
								.getInt(7));
						boolean isParent = cursor
								.getInt(8) != 0;
						track.setParent(isParent);

						list.add(track);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","selectAllParentPositions() Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen())
					db.close();
				if (cursor != null)
					cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns 1 if any parent position exists, 0 otherwise
	 * 
	 * @return long
	 */
	public long getAllParentPositionsCount() {

		Logger.logDebug("DatabaseHelper","i getAllParentPositionsCount(...)");

		long count = 0;

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			db = openDatabase();
		}

		if (db != null) {
			Cursor cursor = null;

			try {

				cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID, IS_PARENT },
						IS_PARENT + "=?", new String[] { 1 + "" }, null, null,
						null);

				if (cursor.moveToFirst()) {
					count++;
				}
			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","getAllParentPositionsCount() Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen())
					db.close();
				if (cursor != null)
					cursor.close();
			}
		}
		return count;
	}

	/**
	 * Returns the parentId of each summary, that is the track ids, not the summaries' own row ids.
	 * Duplicates are kept.
	 */
	public List<Integer> getAllTrackSummaryIds() {

		Logger.logDebug("DatabaseHelper","i selectAllTrackSummaryIds(...)");

		List<Integer> list = new ArrayList<Integer>();

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i selectAllTrackSummaryIds(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		if (db != null) {
			Cursor cursor = null;

			try {

				cursor = db.query(TABLE_TRACK_SUMMARY, new String[] { PARENT_ID },
						null, null, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						int tmpId = cursor
								.getInt(0);

						list.add(tmpId);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","selectAllParentPositions() Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen())
					db.close();
				if (cursor != null)
					cursor.close();
			}
		}
		return list;
	}

	/**
	 * Newest by dateAsNumber, not by row id. The timestamp, parent flag, speed and accuracy of the
	 * result are not set. Returns null when the table is empty.
	 */
	public TrackPoint getLastInsertedPosition() {

		Logger.logDebug("DatabaseHelper","i selectLastInserted(...)");
		// null if no positions found

		TrackPoint lastInsertedPosition = null;
		Cursor cursor = null;

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i selectLastInserted(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		if (db != null) {
			try {

				cursor = db.query(DATABASE_TABLE, new String[] { ROW_ID,
						TITLE, LATITUDE, LONGITUDE, DATE, DATE_AS_NUMBER,
						ALTITUDE, BELONGS_TO }, null, null, null, null,
						DATE_AS_NUMBER + " desc");

				if (cursor.moveToFirst()) {
					do {

						lastInsertedPosition = new TrackPoint();
						lastInsertedPosition.setIndex(cursor
								.getInt(0));
						lastInsertedPosition.setTitle(cursor
								.getString(1));
						lastInsertedPosition.setLatitude(cursor
								.getString(2));
						lastInsertedPosition.setLongitude(cursor
								.getString(3));
						lastInsertedPosition.setAltitude(cursor
								.getString(6));
						lastInsertedPosition.setParentId(cursor
								.getInt(7));

						// Only the first row of the descending order is needed.
						break; // break at first value
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","selectLastInserted() Exception: " + ex.toString() + "/"
						+ ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen())
					db.close();
				if (cursor != null)
					cursor.close();
			}
		}

		return lastInsertedPosition;
	}

	public int countTrackSummaries() {

		return countRows(TABLE_TRACK_SUMMARY);
	}

	public int countPositions() {

		return countRows(DATABASE_TABLE);
	}

	/**
	 * Returns the newest positions, at most the given number of rows
	 * 
	 * @param nbrOfRows
	 *            int
	 * @return List
	 */
	public List<TrackPoint> selectLatestPositions(final int nbrOfRows) {

		Logger.logDebug("DatabaseHelper","i selectAllPositionsSortedDescending(...)");

		// selected row short infos as a list
		List<TrackPoint> list = new ArrayList<TrackPoint>();

		SQLiteDatabase db = this.getReadableDatabase();
		if (!db.isOpen()) {
			Logger.logError("DatabaseHelper","i selectAllPositionsSortedDescending(...) db var ikke \ufffdpen");
			db = openDatabase();
		}

		if (db != null) {
			Cursor cursor = null;

			try {

				cursor = db
						.query(DATABASE_TABLE,
								new String[] { ROW_ID, TITLE, DATE,
										DATE_AS_NUMBER, LONGITUDE, LATITUDE,
										ALTITUDE, BELONGS_TO, IS_PARENT },
								null, null, null, null, DATE_AS_NUMBER + " desc",
								String.valueOf(nbrOfRows));

				if (cursor.moveToFirst()) {
					do {

						TrackPoint tmpPosition = new TrackPoint();
						tmpPosition.setIndex(cursor.getInt(0));
						tmpPosition.setTitle(cursor
								.getString(1));
						tmpPosition.setTimestamp(cursor
								.getString(3));
						tmpPosition.setLongitude(cursor
								.getString(4));
						tmpPosition.setLatitude(cursor
								.getString(5));
						tmpPosition.setAltitude(cursor
								.getString(6));
						tmpPosition.setParentId(cursor
								.getInt(7));
						boolean isParent = cursor
								.getInt(8) != 0;
						tmpPosition.setParent(isParent);

						list.add(tmpPosition);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				Logger.logError("DatabaseHelper","selectAllPositionsSortedDescending() Exception: " + ex.toString()
						+ "/" + ex.getMessage() + "/" + ex.getLocalizedMessage());
			} finally {
				if (db.isOpen())
					db.close();
				if (cursor != null)
					cursor.close();
			}
		}

		return list;
	}

	/**
	 * Called when the database is created for the first time. This is where the
	 * creation of tables and the initial population of the tables should
	 * happen.
	 * 
	 * @param db
	 *            The database.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Also called from onUpgrade for old versions, which is why it drops the tables and views
		// before creating them. The drops and creates sit in separate try blocks, so a failed DROP
		// does not stop the CREATE. Both tables declare AUTOINCREMENT, but inserts in this class
		// supply _id from the preference counters.
		Logger.logDebug("DatabaseHelper", "i onCreate(...)");
		try {
			String sql = "DROP TABLE IF EXISTS " + DATABASE_TABLE;
			Logger.logDebug("DatabaseHelper", "i onCreate(...): " + sql);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		} catch (SQLException ex) {
			Logger.logError("DatabaseHelper", "i onCreate(...), SQLException for DROP TABLE: "
					+ ex.getMessage() + "/" + ex.toString());
		}

		Logger.logDebug("DatabaseHelper", "i onCreate(...) del 2a");

		try {
			String sql = "DROP TABLE IF EXISTS " + TABLE_TRACK_SUMMARY;
			Logger.logDebug("DatabaseHelper", "i onCreate(...): " + sql);
			db.execSQL(sql);
		} catch (SQLException ex) {
			Logger.logError("DatabaseHelper", "i onCreate(...), SQLException for DROP TABLE: "
					+ ex.getMessage() + "/" + ex.toString());
		}

		Logger.logDebug("DatabaseHelper", "i onCreate(...) del 2b");

		try {

			// Latitude, longitude, dateAsNumber and altitude are TEXT columns, so they hold the
			// strings the TrackPoint carries.
			String query = "CREATE TABLE " + DATABASE_TABLE + "(" + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ TITLE + " TEXT, " + LATITUDE + " TEXT, " + LONGITUDE
					+ " TEXT, " + DATE + " TEXT, " + DATE_AS_NUMBER + " TEXT, "
					+ ALTITUDE + " TEXT, " + BELONGS_TO + " INTEGER, "
					+ IS_PARENT + " INTEGER DEFAULT 0, " + SPEED
					+ " INTEGER ," + ACCURACY + " INTEGER DEFAULT 0" + " )";

			db.execSQL(query);

			query = "CREATE TABLE " + TABLE_TRACK_SUMMARY + "(" + ROW_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + TITLE
					+ " TEXT, " + DATE + " TEXT, " + DATE_AS_NUMBER
					+ " TEXT, " + PARENT_ID + " INTEGER, " + METERS
					+ " INTEGER DEFAULT 0, " + TIME + " INTEGER DEFAULT 0, "
					+ AVERAGE_SPEED + " REAL DEFAULT 0, " + MAX_SPEED
					+ " INTEGER DEFAULT 0, " + TOTAL_ALTITUDE_DIFFERENCE
					+ " INTEGER DEFAULT 0, " + HIGHEST_ALTITUDE
					+ " INTEGER DEFAULT 0, " + LOWEST_ALTITUDE
					+ " INTEGER DEFAULT 0, " + ACTIVITY_TYPE + " INTEGER )";

			db.execSQL(query);

		} catch (SQLException ex) {
			Logger.logError("DatabaseHelper", "i onCreate(...), SQLException for CREATE TABLE: "
					+ ex.getMessage() + "/" + ex.toString());
		}

		Logger.logDebug("DatabaseHelper", "i onCreate(...) del 3");

		try {
			// drop the views in case they exist
			String sql = "DROP VIEW IF EXISTS " + VIEW_NAME;
			Logger.logDebug("DatabaseHelper", "i onCreate(...): " + sql);
			db.execSQL(sql);

			sql = "DROP VIEW IF EXISTS " + VIEW_NAME_TRACKSUMMARY;
			Logger.logDebug("DatabaseHelper", "i onCreate(...): " + sql);
			db.execSQL(sql);

		} catch (SQLException ex) {
			Logger.logError("DatabaseHelper", "i onCreate(...), SQLException for DROP VIEW: "
					+ ex.getMessage() + "/" + ex.toString());
		}

		try {
			// Each view renames the key to _id, the column name Android's CursorAdapter requires.
			String query = "CREATE VIEW " + VIEW_NAME + " AS SELECT "
					+ DATABASE_TABLE + "." + ROW_ID + " AS _id , "
					+ DATABASE_TABLE + "." + TITLE + ", " + DATABASE_TABLE
					+ "." + LATITUDE + ", " + DATABASE_TABLE + "." + LONGITUDE
					+ ", " + DATABASE_TABLE + "." + DATE + ", "
					+ DATABASE_TABLE + "." + DATE_AS_NUMBER + ", "
					+ DATABASE_TABLE + "." + ALTITUDE + ", " + DATABASE_TABLE
					+ "." + BELONGS_TO + ", " + DATABASE_TABLE + "." + IS_PARENT
					+ ", " + DATABASE_TABLE + "." + SPEED + ", "
					+ DATABASE_TABLE + "." + ACCURACY + "  FROM "
					+ DATABASE_TABLE;

			Logger.logDebug("DatabaseHelper", "i onCreate(...) query1: " + query);
			db.execSQL(query);

			query = "CREATE VIEW " + VIEW_NAME_TRACKSUMMARY + " AS SELECT "
					+ TABLE_TRACK_SUMMARY + "." + ROW_ID + " AS _id , "
					+ TABLE_TRACK_SUMMARY + "." + TITLE + ", "
					+ TABLE_TRACK_SUMMARY + "." + DATE + ", "
					+ TABLE_TRACK_SUMMARY + "." + DATE_AS_NUMBER + ", "
					+ TABLE_TRACK_SUMMARY + "." + PARENT_ID + ", "
					+ TABLE_TRACK_SUMMARY + "." + METERS + ", "
					+ TABLE_TRACK_SUMMARY + "." + TIME + ", "
					+ TABLE_TRACK_SUMMARY + "." + AVERAGE_SPEED + ", "
					+ TABLE_TRACK_SUMMARY + "." + MAX_SPEED + ", "
					+ TABLE_TRACK_SUMMARY + "." + TOTAL_ALTITUDE_DIFFERENCE
					+ ", " + TABLE_TRACK_SUMMARY + "." + HIGHEST_ALTITUDE + ", "
					+ TABLE_TRACK_SUMMARY + "." + LOWEST_ALTITUDE + ", "
					+ TABLE_TRACK_SUMMARY + "." + ACTIVITY_TYPE + "  FROM "
					+ TABLE_TRACK_SUMMARY;

			Logger.logDebug("DatabaseHelper", "i onCreate(...) query2: " + query);
			db.execSQL(query);

		} catch (SQLException ex) {
			Logger.logError("DatabaseHelper", "i onCreate(...), SQLException for CREATE VIEW: "
					+ ex.getMessage() + "/" + ex.toString());
		}

		Logger.logDebug("DatabaseHelper", "i onCreate(...) del 4");

	}

	/**
	 * Called when the database needs to be upgraded. Each step adds the
	 * columns introduced in a schema version.
	 * 
	 * @param db
	 *            The database.
	 * @param oldVersion
	 *            The old database version.
	 * @param newVersion
	 *            The new database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each step runs when oldVersion is below its version, so one upgrade can run several
		// steps in sequence.
		Logger.logDebug("DatabaseHelper", "i onUpgrade(SQLiteDatabase, int oldVersion, int newVersion), oldVersion:"
				+ oldVersion + ", newVersion:" + newVersion);

		// versions before 6 are recreated
		if (oldVersion < 6) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
			// onCreate makes every column of the current version.
			return;
		}
		if ((oldVersion < 6) && (newVersion >= 6)) { // version 6 added speed
			String newColumn = SPEED;
			db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + newColumn
					+ " INTEGER");

		}
		if ((oldVersion < 7) && (newVersion >= 7)) { // version 7 added averageSpeed and maxSpeed
			db.execSQL("ALTER TABLE " + TABLE_TRACK_SUMMARY + " ADD COLUMN " + AVERAGE_SPEED
					+ " REAL DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_TRACK_SUMMARY + " ADD COLUMN " + MAX_SPEED
					+ " INTEGER DEFAULT 0");
		}
		if ((oldVersion < 8) && (newVersion >= 8)) { // version 8 added
														// totalAltitudeDifference,
														// highestAltitude,
														// and
														// lowestAltitude
			db
					.execSQL("ALTER TABLE " + TABLE_TRACK_SUMMARY + " ADD COLUMN "
							+ TOTAL_ALTITUDE_DIFFERENCE + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_TRACK_SUMMARY + " ADD COLUMN "
					+ HIGHEST_ALTITUDE + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_TRACK_SUMMARY + " ADD COLUMN "
					+ LOWEST_ALTITUDE + " INTEGER DEFAULT 0");
		}
		if ((oldVersion < 9) && (newVersion >= 9)) { // version 9 added
														// ACCURACY to
														// NewsArticles
			db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN "
					+ ACCURACY + " INTEGER DEFAULT 0");
		}
		// activityType has no default, so existing summaries get NULL.
		if ((oldVersion <= 10) && (newVersion > 10)) { // version 11 added
														// activityType to
														// TrackSummary
			db.execSQL("ALTER TABLE " + TABLE_TRACK_SUMMARY + " ADD COLUMN "
					+ ACTIVITY_TYPE + " INTEGER");

		}

	}

}
