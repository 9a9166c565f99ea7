/*
 * Stores pets in a single SQLite table and converts between its rows and Pet objects. One shared
 * helper, created on the first getInstance call, backs every query. petFromCursor turns the
 * current cursor row into a Pet by column index, and toContentValues turns a Pet into column
 * values for insert and update. Reads return all rows, active rows, inactive rows or one row by
 * widget id. Updates and deletes match on _id or WidgetId.
 */
package com.solvonex.widgets.digipet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvonex.widgets.digipet.Pet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PetDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run on existing installs, which discards every stored
	 * pet.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String TAG = "DatabaseHelper";

	private static final String TABLE_NAME = "Pets";
	/**
	 * Column order is relied on: petFromCursor reads SELECT * results by position, matching the
	 * numbered comments, with Data1 at 23 holding the next poo time. Data2 and Data3 are neither
	 * written nor read in this class.
	 */
	private String CREATE_TABLE_PETS = "CREATE TABLE " + TABLE_NAME + "("
			// 0
			+ "_id INTEGER PRIMARY KEY,"
			// 1
			+ "Name TEXT,"
			// 2
			+ "PetId INTEGER,"
			// 3
			+ "BgId INTEGER,"
			// 4
			+ "WidgetId INTEGER,"
			// 5
			+ "Power INTEGER,"
			// 6
			+ "Energy INTEGER,"
			// 7
			+ "Status INTEGER,"
			// 8
			+ "Mood INTEGER,"
			// 9
			+ "Age INTEGER,"
			// 10
			+ "EvoPts INTEGER,"
			// 11
			+ "FeedA INTEGER,"
			// 12
			+ "FeedB INTEGER,"
			// 13
			+ "FeedC INTEGER,"
			// 14
			+ "Distrubs INTEGER,"
			// 15
			+ "Calls INTEGER,"
			// 16
			+ "Wins INTEGER,"
			// 17
			+ "Battles INTEGER,"
			// 18
			+ "CreateTimes TEXT,"
			// 19
			+ "Active INTEGER,"
			// 20
			+ "Poops INTEGER,"
			// 21
			+ " light INTEGER,"
			// 22
			+ " LastCallTime TEXT,"
			// 23
			+ "Data1 TEXT," + "Data2"
			+ " INTEGER," + "Data3" + " INTEGER)";

	/**
	 * Created lazily by getInstance. Every public method goes through this field, which is the
	 * same object as this.
	 */
	private static PetDatabaseHelper instance = null;
	private Context context;
	private static Random random = new Random();

	private PetDatabaseHelper(Context context) {
		super(context, "digiPets", null, DATABASE_VERSION);
		this.context = context;
	}

	public static PetDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the static helper does not hold on to whichever
			// Activity first asked for it.
			instance = new PetDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_PETS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration: the table is dropped and recreated empty, so all pets are lost on
		// any version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Reads the row the cursor is already on, so callers must position it first. A null cursor is
	 * logged and yields null, which the list readers skip.
	 */
	private static Pet petFromCursor(Cursor c) {
		Pet p = null;
		if (c == null) {
			Log.e(TAG, "getPetFromCursor cursor=null");
		} else {
			String name = c.getString(1);
			int petId = c.getInt(2);
			int widgetId = c.getInt(4);

			p = new Pet(widgetId, petId, name);
			p.setId(c.getInt(0));
			p.setBgId(c.getInt(3));
			p.setPower(c.getInt(5));
			p.setEnergy(c.getInt(6));
			p.setStatus(c.getInt(7));
			p.setMood(c.getInt(8));
			p.setAge(c.getInt(9));
			p.setEvoPts(c.getInt(10));
			p.setFeedA(c.getInt(11));
			p.setFeedB(c.getInt(12));
			p.setFeedC(c.getInt(13));
			p.setDistributes(c.getInt(14));
			p.setCalls(c.getInt(15));
			p.setWins(c.getInt(16));
			p.setBattles(c.getInt(17));
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.US);
			// Missing or malformed text, including NULL columns, falls back to the current time.
			try {
				p.setCreateTime(dateFormat.parse(c.getString(18)));
			} catch (Exception e) {
				p.setCreateTime(new Date());
			}
			p.setActive(c.getInt(19) == 1);
			p.setPoopCount(c.getInt(20));
			p.setLampOn(c.getInt(21) == 1);
			try {
				p.setLastActionTime(dateFormat.parse(c.getString(22)));
			} catch (Exception e) {
				p.setLastActionTime(new Date());
			}
			try {
				p.setNextPooTime(dateFormat.parse(c.getString(23)));
			} catch (Exception e) {
				// With no stored time, the next poo is set 120 to 179 minutes ahead; nextInt
				// returning 37 gives 157 minutes.
				int minutes = random.nextInt(60) + 120;

				Calendar pooTimeCalendar = Calendar.getInstance();
				pooTimeCalendar.add(Calendar.MINUTE, minutes);
				p.setNextPooTime(pooTimeCalendar.getTime());
			}
		}

		return p;
	}

	/**
	 * _id is left out, so insert lets SQLite assign it and update never changes it.
	 */
	private static ContentValues toContentValues(Pet p) {
		ContentValues values = new ContentValues();
		values.put("Name", p.getName());
		values.put("PetId", p.getPetId());
		values.put("BgId", p.getBgId());
		values.put("WidgetId", p.getWidgetId());
		values.put("Power", p.getPower());
		values.put("Energy", p.getEnergy());
		values.put("Status", p.getStatus());
		values.put("Mood", p.getMood());
		values.put("Age", p.getAge());
		values.put("EvoPts", p.getEvoPts());
		values.put("FeedA", p.getFeedA());
		values.put("FeedB", p.getFeedB());
		values.put("FeedC", p.getFeedC());
		values.put("Distrubs", p.getDistributes());
		values.put("Calls", p.getCalls());
		values.put("Wins", p.getWins());
		values.put("Battles", p.getBattles());
		values.put("Poops", p.getPoopCount());
		values.put("light", p.isLampOn());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		// One try guards all three dates. If getLastActionTime is null, CreateTimes is written but
		// LastCallTime and Data1 are omitted, so an insert stores NULL there and an update keeps
		// the old values.
		try {
			values.put("CreateTimes",
					dateFormat.format(p.getCreateTime()));
			values.put("LastCallTime",
					dateFormat.format(p.getLastActionTime()));
			values.put("Data1",
					dateFormat.format(p.getNextPooTime()));
		} catch (Exception e) {
			Log.e(TAG, " get Create time error");
		}
		// Put after the try so the flag is saved even when a date fails; petFromCursor reads back
		// only 1 as true.
		values.put("Active", p.isActive());

		return values;
	}

	/**
	 * Returns every row as a Pet; an empty table gives an empty list. The cursor is closed in
	 * finally even if conversion throws.
	 */
	public List<Pet> getAllPets() {
		List<Pet> pets = new ArrayList<Pet>();
		SQLiteDatabase db = instance.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_NAME;
		Cursor c = db.rawQuery(selectQuery, null);
		try {
			if (c.moveToFirst()) {
				do {
					Pet p = PetDatabaseHelper.petFromCursor(c);
					if (p != null)
						pets.add(p);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		return pets;
	}

	/**
	 * Returns the first row with this widget id, or null when none matches.
	 */
	public Pet getPetByWidgetId(int widgetId) {
		Pet p = null;
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, null, "WidgetId=?",
				new String[] { String.valueOf(widgetId) }, null, null, null,
				null);
		try {
			if (c.moveToFirst()) {
				p = PetDatabaseHelper.petFromCursor(c);
			}
		} finally {
			c.close();
		}
		return p;
	}

	/**
	 * The new row id is not copied into the pet, so updatePet and deletePet need a pet read back
	 * from the table.
	 */
	public void insertPet(Pet pet) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.insert(TABLE_NAME, null, toContentValues(pet));
	}

	public List<Integer> getActiveWidgetIds() {
		List<Integer> widgetIds = new ArrayList<Integer>();
		SQLiteDatabase db = instance.getWritableDatabase();
		String selectQuery = "SELECT " + "WidgetId" + " FROM "
				+ TABLE_NAME + " WHERE " + "Active" + "=?";
		// The text argument "1" matches the INTEGER column because SQLite applies the column's
		// affinity to the compared value.
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(1) });
		try {
			// looping through all active widget ids
			if (c.moveToFirst()) {
				do {
					int i = c.getInt(0);
					widgetIds.add(i);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		return widgetIds;
	}

	/**
	 * Clears Active on every row with this widget id and leaves the other columns as they are.
	 */
	public void deactivateWidget(int widgetId) {
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Active", 0);
		db.update(TABLE_NAME, values, "WidgetId" + " = ?",
				new String[] { String.valueOf(widgetId) });
	}

	public void updatePet(Pet pet) {
		SQLiteDatabase db = instance.getWritableDatabase();
		// updating row
		db.update(TABLE_NAME, toContentValues(pet), "_id"
				+ " = ?", new String[] { String.valueOf(pet.getId()) });
	}

	public void deletePet(Pet pet) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.delete(TABLE_NAME, "_id" + " = ?",
				new String[] { String.valueOf(pet.getId()) });
	}

	public List<Pet> getActivePets() {
		List<Pet> pets = new ArrayList<Pet>();

		SQLiteDatabase db = instance.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "
				+ "Active" + "=?";
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(1) });
		try {
			if (c.moveToFirst()) {
				do {
					Pet p = petFromCursor(c);
					if (p != null)
						pets.add(p);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		return pets;
	}

	/**
	 * Touches only Active; other fields in the passed pet are not saved.
	 */
	public void activatePet(Pet pet) {
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Active", 1);
		db.update(TABLE_NAME, values, "_id" + " = ?",
				new String[] { String.valueOf(pet.getId()) });
	}

	public List<Pet> getInactivePets() {
		List<Pet> pets = new ArrayList<Pet>();

		SQLiteDatabase db = instance.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "
				+ "Active" + "=?";
		// Returns only rows whose Active is exactly 0. Together with getActivePets this covers
		// every row written by this class, which stores only 0 or 1.
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(0) });
		try {
			if (c.moveToFirst()) {
				do {
					Pet p = petFromCursor(c);
					if (p != null)
						pets.add(p);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		return pets;
	}

	public void deactivatePet(Pet pet) {
		SQLiteDatabase db = instance.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("Active", 0);
		// updating row
		db.update(TABLE_NAME, values, "_id" + " = ?",
				new String[] { String.valueOf(pet.getId()) });
	}
}
