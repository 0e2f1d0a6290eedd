/*
 * Gives read access to a bundled SQLite database of regions and rules. openDatabase() copies the
 * raw resource R.raw.mycity to a fixed file on first use and opens it into the database field.
 * Each query method reads that field without a null check, so openDatabase() must be called first
 * and closeDatabase() last. Each query runs raw SQL, walks the cursor into a list, string or map,
 * and closes the cursor; most of them also pass the row count to Common.log.
 */
package cn.com.ixnonia.main.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import cn.com.ixnonia.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityDBManager {

	private SQLiteDatabase database;

	private Context context;

	/**
	 * Bytes read from the raw resource per step when copying the database file.
	 */
	private final int BUFFER_SIZE = 8192;

	public static final String PACKAGE_NAME = "cn.com.huodi";// 包名


	/**
	 * With the usual /data data directory this gives /data/data/cn.com.huodi; the directory itself
	 * is not created here.
	 */
	public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME; // 在手机里存放数据库的位置

	public static final String DB_NAME = "mycity.db";

	private File file = null;


	public CityDBManager(Context context) {
		this.context = context;
	}


	public void openDatabase() {
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}


	public SQLiteDatabase getDatabase() {
		return this.database;
	}


	public List<String> queryProvince() {
		// Selects distinct (provice, codes) pairs, then sorts by codes descending. Rows
		// (A,2),(B,1) give [A, B], and a province with two codes values appears twice.
		String sql = "select provice from (select distinct provice,codes from mycitys order by code) order by codes desc";
		Cursor pro_cursor = database.rawQuery(sql, null);
		int sum = pro_cursor.getCount();
		List<String> list = new ArrayList<String>();
		while (pro_cursor.moveToNext()) {
			list.add(pro_cursor.getString(pro_cursor.getColumnIndex("provice")));
		}
		if (pro_cursor != null) {
			pro_cursor.close();
		}
		return list;
	}


	public List<String> queryCities(String province) {
		String sql = "select city from mycitys where provice=? order by citycode";
		// String.valueOf turns a null province into the text "null", which then matches only rows
		// holding that text.
		Cursor pro_city = database.rawQuery(sql, new String[] { String.valueOf(province) });

		int sum = pro_city.getCount();
		List<String> list = new ArrayList<String>();
		Common.log(sum + "");
		while (pro_city.moveToNext()) {
			list.add(pro_city.getString(pro_city.getColumnIndex("city")));
		}
		if (pro_city != null) {
			pro_city.close();
		}
		return list;
	}


	public List<String> queryCounties(String pcode) {
		String sql = "select * from district where pcode=?" + " order by name";
		Cursor pro_city = database.rawQuery(sql, new String[] { String.valueOf(pcode) });

		int sum = pro_city.getCount();
		List<String> list = new ArrayList<String>();
		Common.log(sum + "");
		while (pro_city.moveToNext()) {
			// Takes the city column of each matching district row.
			list.add(pro_city.getString(pro_city.getColumnIndex("city")));
		}
		if (pro_city != null) {
			pro_city.close();
		}
		return list;
	}


	public List<String> queryIllegalProvince() {
		// There is no ORDER BY, so the order is whatever SQLite returns.
		String sql = "select distinct province from illegalcity";
		Cursor pro_cursor = database.rawQuery(sql, null);
		int sum = pro_cursor.getCount();
		List<String> list = new ArrayList<String>();
		Common.log(sum + "");
		while (pro_cursor.moveToNext()) {
			list.add(pro_cursor.getString(pro_cursor.getColumnIndex("province")));
		}
		if (pro_cursor != null) {
			pro_cursor.close();
		}
		return list;
	}


	public ArrayList<HashMap<String, String>> querRules() {

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		String sql = "select * from pointsRules";
		Cursor pro_cursor = database.rawQuery(sql, null);
		int sum = pro_cursor.getCount();
		Common.log(sum + "");

		while (pro_cursor.moveToNext()) {
			// One map per row, keyed by the column names, with every value read as a string.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("regular", pro_cursor.getString(pro_cursor.getColumnIndex("regular")));
			map.put("owner", pro_cursor.getString(pro_cursor.getColumnIndex("owner")));
			map.put("vip", pro_cursor.getString(pro_cursor.getColumnIndex("vip")));
			map.put("mode", pro_cursor.getString(pro_cursor.getColumnIndex("mode")));
			map.put("remark", pro_cursor.getString(pro_cursor.getColumnIndex("remark")));
			map.put("regularNum", pro_cursor.getString(pro_cursor.getColumnIndex("regularNum")));
			map.put("ownerNum", pro_cursor.getString(pro_cursor.getColumnIndex("ownerNum")));
			map.put("vipNum", pro_cursor.getString(pro_cursor.getColumnIndex("vipNum")));
			map.put("modeInfo", pro_cursor.getString(pro_cursor.getColumnIndex("modeInfo")));
			map.put("remarkInfo", pro_cursor.getString(pro_cursor.getColumnIndex("remarkInfo")));
			list.add(map);
		}
		if (pro_cursor != null) {
			pro_cursor.close();
		}
		return list;
	}


	public List<String> queryIllegalCities(String province) {
		String sql = "select city from illegalcity where province=?";

		Cursor pro_city = database.rawQuery(sql, new String[] { String.valueOf(province) });

		int sum = pro_city.getCount();
		List<String> list = new ArrayList<String>();
		Common.log(sum + "");
		while (pro_city.moveToNext()) {
			list.add(pro_city.getString(pro_city.getColumnIndex("city")));
		}
		if (pro_city != null) {
			pro_city.close();
		}
		return list;
	}


	/* 返回根据查询城市id */
	public String queryIllegalCityCode(String cityname) {
		String sql = "select citycode from illegalcity where city=?";
		Cursor pro_city = database.rawQuery(sql, new String[] { String.valueOf(cityname) });
		int sum = pro_city.getCount();
		Common.log(sum + "");
		String citycode = null;
		// Keeps the last matching row: rows for one city with codes X then Y return Y, and no
		// match returns null.
		while (pro_city.moveToNext()) {
			citycode = pro_city.getString(pro_city.getColumnIndex("citycode"));
		}
		if (pro_city != null) {
			pro_city.close();
		}
		return citycode;
	}


	/* 返回根据城市名查询的citycarno */
	public String queryIllegalCitycarno(String cityname) {
		String sql = "select citycarno from illegalcity where city=?";

		Cursor pro_city = database.rawQuery(sql, new String[] { String.valueOf(cityname) });

		int sum = pro_city.getCount();
		Common.log(sum + "");
		String citycarno = null;

		// As in queryIllegalCityCode, the last match wins and no match gives null.
		while (pro_city.moveToNext()) {
			citycarno = pro_city.getString(pro_city.getColumnIndex("citycarno"));
		}

		if (pro_city != null) {
			pro_city.close();
		}

		return citycarno;
	}


	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase db = null;
		try {
			// The copy happens only when the file is missing; an existing file is opened as is and
			// never refreshed from the resource.
			if (!(file = new File(dbfile)).exists()) {
				InputStream is = this.context.getResources().openRawResource(R.raw.mycity);
				FileOutputStream fos = new FileOutputStream(dbfile);
				if (is != null) {
					System.out.println("is" + is);
				}
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// Stops when read returns 0 or -1; each chunk is flushed before the next read.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				fos.close();
				is.close();
			}

			// Also stores the handle in the field, so the public openDatabase() assigns the same
			// value a second time.
			this.database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			db = this.database;

		} catch (FileNotFoundException e) {
			Log.e("cc", "File not found");
			e.printStackTrace();

		} catch (IOException e) {
			Log.e("cc", "IO exception");
			e.printStackTrace();

		} catch (Exception e) {
			// Every failure is logged and returns null, which the public openDatabase() then
			// stores in the field.
			Log.e("cc", "exception " + e.toString());
		}

		return db;
	}


	private Context getApplicationContext() {
		return null;
	}


	public void closeDatabase() {
		Log.e("cc", "closeDatabase()");
		// The field still holds the closed handle afterwards, so any further query needs another
		// openDatabase() first.
		if (this.database != null) {
			this.database.close();
		}
	}

}
