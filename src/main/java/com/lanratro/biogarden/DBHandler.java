/*
 * Copies the bundled SQLite file from the app's assets into the package's data folder, opens it
 * read-write and loads every bio row but the first into a list of BioInfo. The constructor runs
 * this whole sequence, so the list is filled once an instance exists. Date lookups turn a day
 * count from a fixed start day into a list index.
 */
package com.lanratro.biogarden;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class DBHandler {
	SQLiteDatabase dbNewBio;
	/**
	 * Null until loadData runs; index 0 holds the table's second row, so index n matches n days
	 * after the start day.
	 */
	ArrayList<BioInfo> allInfo = null;
	private final String DB_NAME = "newbio.db";
	
	String DatabasePath;
	Context ctx;
	
    public DBHandler(Context _ctx) {
        super();
        ctx = _ctx;
        // Ends in a slash so file names append directly; the copy and the open share this path.
        DatabasePath = "/data/data/" + ctx.getPackageName() + "/";
        openDatabase();
    }
    
    
    public void openDatabase() {
    	
        checkDataBase();
        // the bundled database is always copied over the local one
        boolean dbExist = false;
        if (!dbExist) {
            try {
                copyDataBase(DB_NAME);
            } catch (IOException e) {
                // A failed copy becomes an unchecked Error, so construction fails instead of
                // opening a missing or partial file.
                throw new Error("Error copying database");
            }
        }
    	
    	dbNewBio = SQLiteDatabase.openDatabase(
             DatabasePath + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    	
    	loadData();
     }
    
    private void copyDataBase(String dbFileName) throws IOException {
    // open local db as input
    InputStream myInput = ctx.getAssets().open(dbFileName);
    String outFileName = DatabasePath + dbFileName;
    //Open empty db as output
    OutputStream myOutput = new FileOutputStream(outFileName);
    //transfer bytes from input file to output file
    byte[] buffer = new byte[1024];    
    int length;
    while ((length = myInput.read(buffer)) > 0) {
        myOutput.write(buffer,0,length);
    }
    //close streams
    myOutput.flush();
    myOutput.close();
    myInput.close();
    }
    
    private boolean checkDataBase() {
    SQLiteDatabase checkDB = null;

    try {
        checkDB = SQLiteDatabase.openDatabase(DatabasePath + DB_NAME, null,
                SQLiteDatabase.OPEN_READONLY);
    } catch (SQLiteException e) {}

    if (checkDB != null) {
        checkDB.close();
    }

    return checkDB != null;
    }
    
    private void loadData()
    {
    	allInfo = new ArrayList<BioInfo>();
    	
    	String strsql = "select * from bio";
    	
    	Cursor cursor = dbNewBio.rawQuery(strsql, null);

    	if(cursor.moveToFirst()) {
    		// the first row is skipped
	    	cursor.moveToNext();
    		do {
		    	BioInfo info = new BioInfo();
		    	
		    	// Columns are read by position, so the table's column order must match these
		    	// eleven fields.
		    	info.Date = cursor.getString(0);
		    	info.RhythmTime = cursor.getString(1);
		    	info.Rhythm = cursor.getString(2);
		    	info.MoonPhaseTime1 = cursor.getString(3);
		    	info.MoonPhase1 = cursor.getString(4);
		    	info.MoonPositionTime1 = cursor.getString(5);
		    	info.MoonPosition1 = cursor.getString(6);
		    	info.MoonPhaseTime2 = cursor.getString(7);
		    	info.MoonPhase2 = cursor.getString(8);
		    	info.MoonPositionTime2 = cursor.getString(9);
		    	info.MoonPosition2 = cursor.getString(10);
		    	
		    	allInfo.add(info);
    		}while(cursor.moveToNext());
	    }
	    
	    cursor.close();
    }
    
    public BioInfo getBioInfoWithDate (Date date){
    	int idx;
    	
    	// entries are indexed by days since 2 January 2012
    	Date baseDate = new Date();
    	// Date.setYear counts from 1900, so 112 means 2012; the current time of day is kept, and
    	// daysBetweenDates drops it from the earlier date.
    	baseDate.setYear(112);
    	baseDate.setMonth(0);
    	baseDate.setDate(2);
    	
    	// For 5 January 2012 this gives 3, selecting allInfo.get(3); a date before the start day
    	// gives a negative index.
    	idx = SharedUtility.signedDaysBetweenDates(baseDate, date);
    	
    	// a day before the first row or past the table's end has no row
    	return idx >= 0 && idx < allInfo.size() ? allInfo.get(idx) : null;
    }
    
    public ArrayList<BioInfo> getAllInfo()
    {
    	// Returns the same list the lookups use, not a copy.
    	return allInfo;
    }
}
