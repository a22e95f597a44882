/*
 * Stores the playbook's formations, plays, players and settings in a local SQLite database and
 * seeds its default contents. SQLiteOpenHelper creates the four tables on first open and drops and
 * recreates them on any version change, so an upgrade discards every saved row. Formations and
 * plays are keyed by name plus an integer type and saved with an exists-check followed by update
 * or insert; players are keyed by position code and settings by a text key. Each object is stored
 * as its key fields plus XML text taken from the model's getters. The CreateInitial methods build
 * default players, two formations, the settings row and an empty fragControl row through the same
 * add methods.
 */
package ralravan.playbook.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ralravan.playbook.FragControl;
import ralravan.playbook.Utilities;
import ralravan.playbook.graphics.UserImages;
import ralravan.playbook.mainActivity;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 6;
 
    // Database Name
    private static final String DATABASE_NAME = "playbookManager";
 
    // Table names
    private static final String TABLE_FORMATIONS = "formations";
    private static final String TABLE_PLAYS = "plays";
    private static final String TABLE_PLAYERS = "players";
    private static final String TABLE_SETTINGS = "settings";
    
    // Formation Column Names
    private static final String FORMATION_NAME = "name";
    private static final String FORMATION_TYPE = "type";
    private static final String FORMATION_XML = "xml";
    
    // Play Column names
    private static final String PLAY_NAME = "name";
    private static final String PLAY_TYPE = "type";
    private static final String PLAY_XML = "xml";
    private static final String PLAYFORMATION_XML = "formation_xml";
    
    // Player Column Names
    private static final String PLAYER_POSITIONCODE = "code";
    private static final String PLAYER_NAME = "name";
    private static final String PLAYER_XML= "xml";
    
    // Settings Column Names
    private static final String SETTING_XML = "xml";
    private static final String KEY = "key";
    
    /**
     * Activity that opened this helper; it is handed to each Settings object built in getSettings
     * and CreateInitialSettings.
     */
    private mainActivity act = null;
    
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The cast requires the context to be the mainActivity instance; passing any other Context
        // throws ClassCastException here.
        act = (mainActivity) context;
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Name and type together form the key, so one name can exist once per type. SELECT *
        // queries below read columns by index in this order: name, type, xml.
        String CREATE_FORMATIONS_TABLE = "CREATE TABLE " + TABLE_FORMATIONS + "(" +
        		FORMATION_NAME + " TEXT," + 
        		FORMATION_TYPE + " INTEGER," + 
        		FORMATION_XML + " TEXT," + 
        		"PRIMARY KEY(" + FORMATION_NAME + "," + FORMATION_TYPE + "))";
        db.execSQL(CREATE_FORMATIONS_TABLE);
        
        // Same composite key as formations; the fourth column holds formation XML stored alongside
        // each play, read back as index 3.
        String CREATE_PLAYS_TABLE = "CREATE TABLE " + TABLE_PLAYS + "(" +
        		PLAY_NAME + " TEXT," + 
        		PLAY_TYPE + " INTEGER," + 
        		PLAY_XML + " TEXT," + 
        		PLAYFORMATION_XML + " TEXT, " + 
        		"PRIMARY KEY(" + PLAY_NAME + "," + PLAY_TYPE + "))";
        db.execSQL(CREATE_PLAYS_TABLE);
        
        // Position code is the only key, so each code holds at most one player row.
        String CREATE_PLAYERS_TABLE = "CREATE TABLE " + TABLE_PLAYERS + "(" +
        		PLAYER_POSITIONCODE + " TEXT PRIMARY KEY," + 
        		PLAYER_NAME + " TEXT," + 
        		PLAYER_XML + " TEXT" + ")";
        db.execSQL(CREATE_PLAYERS_TABLE);
        
        // One row per setting key; the general settings and the fragControl row share this table.
        String CREATE_SETTING_TABLE = "CREATE TABLE " + TABLE_SETTINGS + "(" +
        		KEY + " TEXT PRIMARY KEY," + 
        		SETTING_XML + " TEXT" + ")";
        db.execSQL(CREATE_SETTING_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORMATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        
        // Create tables again
        onCreate(db);
    }
    /**
     * Insert-or-update: an existing name/type pair is overwritten through updateFormation,
     * otherwise a new row is inserted.
     */
    public void addFormation(Formation formation) {
    	if (this.formationExists(formation)) {
    		this.updateFormation(formation);
    	}
    	else {
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(FORMATION_NAME, formation.getName()); // Formation Name
	        values.put(FORMATION_TYPE, formation.getType()); // Formation Team Type
	        values.put(FORMATION_XML, formation.getXml()); // Formation XML
	 
	        // Inserting Row
	        db.insert(TABLE_FORMATIONS, null, values);
	        db.close(); // Closing database connection
    	}
    }

    public boolean formationExists(Formation formation) {
    	// Both values are bound as text; the type column's INTEGER affinity converts the bound "1"
    	// to the integer 1 before comparing, so the match works.
    	String selectQuery = "SELECT  * FROM " + TABLE_FORMATIONS + " WHERE " + FORMATION_NAME + "=? AND " + FORMATION_TYPE + "=?";
    	String[] data = new String[]{formation.getName(),String.valueOf(formation.getType())};
    	boolean retVal = false;
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor cursor = db.rawQuery(selectQuery, data);
    	int count = cursor.getCount();
    	cursor.close();
    	// Because name and type are the primary key, count here is only 0 or 1.
    	if (count > 0) {
    		retVal = true;
    	}
    	return retVal;
    }
    
    // Updating a single formation
    public int updateFormation(Formation formation) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(FORMATION_NAME, formation.getName());
        values.put(FORMATION_TYPE, formation.getType()); // Formation Team Type
        values.put(FORMATION_XML, formation.getXml()); // Formation XML
 
        // updating row
        return db.update(TABLE_FORMATIONS, values, FORMATION_NAME + " = ? AND " + FORMATION_TYPE + " = ?",
                new String[] { String.valueOf(formation.getName()), String.valueOf(formation.getType()) });
    }

        // Deleting a single Formation
    public boolean deleteFormation(String name, int type) {
    	
    	boolean retVal = false;
    	// The count covers formations of every type, not just the type being deleted.
    	int count = this.getFormationCount();
    	// Deletion is refused while one or fewer formations exist in total. Example: with one
    	// offense and one defense formation (count 2) deleting the offense one succeeds and
    	// returns true; a further delete sees count 1 and returns false without touching the
    	// table.
    	if (count > 1)
	    {
	        SQLiteDatabase db = this.getWritableDatabase();
	        db.delete(TABLE_FORMATIONS, FORMATION_NAME + " = ? AND " + FORMATION_TYPE + " = ?", new String[] { name, String.valueOf(type) });
	        db.close();
	        retVal = true;
	    }
    	return retVal;
    }

    
    // Getting total formation count for validation
    public int getFormationCount() {
        // getCount walks the full result set, so the count comes from fetching every row rather
        // than from a COUNT query.
        String countQuery = "SELECT  * FROM " + TABLE_FORMATIONS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Getting All Formations
    public List<Formation> getAllFormations(int type) {
        List<Formation> formationList = new ArrayList<Formation>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FORMATIONS + " WHERE " + FORMATION_TYPE + "=?";
        // The type is bound as text and matched against the integer column through its affinity.
        String[] data = new String[]{String.valueOf(type)};
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, data);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Formation formation = new Formation();
            	// Indices follow the CREATE TABLE column order. getString on the integer type
            	// column returns its decimal text, which parseInt turns back into the int.
            	formation.setName(cursor.getString(0));
                formation.setType(Integer.parseInt(cursor.getString(1)));
                formation.setXml(cursor.getString(2));
                formationList.add(formation);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return formation list
        return formationList;
    }
    
    // Getting one Formation
    public Formation getFormation(String name, int type) {
        // Returns null when no formation has this name and type.
        String selectQuery = "SELECT  * FROM " + TABLE_FORMATIONS + " WHERE " + FORMATION_NAME + "=? AND " + FORMATION_TYPE + "=?";
    	String[] data = new String[]{name,String.valueOf(type)};

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, data);
        Formation formation = null;
        // reading the first matching row
        if (cursor.moveToFirst()) {
        	formation = new Formation();
            formation.setName(cursor.getString(0));
            formation.setType(Integer.parseInt(cursor.getString(1)));
            formation.setXml(cursor.getString(2));
        }
        cursor.close();
        return formation;
    }
    
    
    /**
     * Same insert-or-update pattern as addFormation, keyed on play name and type.
     */
    public void addPlay(Play play) {
    	if (this.playExists(play)) {
    		this.updatePlay(play);
    	}
    	else {
    		
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(PLAY_NAME, play.getName()); // Play Name
	        values.put(PLAY_TYPE, play.getType()); // Play Team Type
	        values.put(PLAY_XML, play.getPlayXml()); // Play XML
	        values.put(PLAYFORMATION_XML, play.getFormationXml());//Play FormationXML
	 
	        // Inserting Row
	        db.insert(TABLE_PLAYS, null, values);
	        db.close(); // Closing database connection
        }
    }

    public boolean playExists(Play play) {
    	String selectQuery = "SELECT  * FROM " + TABLE_PLAYS + " WHERE " + PLAY_NAME + "=? AND " + PLAY_TYPE + "=?";
    	// Type is converted to text for binding; the column's integer affinity makes the
    	// comparison numeric.
    	String[] data = new String[]{play.getName(),String.valueOf(play.getType())};
    	boolean retVal = false;
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor cursor = db.rawQuery(selectQuery, data);
    	int count = cursor.getCount();
    	cursor.close();
    	if (count > 0) {
    		retVal = true;
    	}
    	return retVal;
    }
    
    // Updating a single play
    public int updatePlay(Play play) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(PLAY_NAME, play.getName());
        values.put(PLAY_TYPE, play.getType()); // Play Team Type
        values.put(PLAY_XML, play.getPlayXml()); // Play XML
        values.put(PLAYFORMATION_XML, play.getFormationXml());//Play FormationXML
 
        // updating row
        return db.update(TABLE_PLAYS, values, PLAY_NAME + " = ? AND " + PLAY_TYPE + " = ?",
                new String[] { String.valueOf(play.getName()), String.valueOf(play.getType()) });
    }

    // Deleting a single Play
    public boolean deletePlay(String name, int type) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PLAYS, PLAY_NAME + " = ? AND " + PLAY_TYPE + " = ?", new String[] { name, String.valueOf(type) });
        db.close();
        return true;
    }

    // Getting total play count
    public int getPlayCount() {
        // Counts plays of every type by fetching all rows.
        String countQuery = "SELECT  * FROM " + TABLE_PLAYS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Getting All Plays
    public List<Play> getAllPlays(int type) {
        List<Play> playList = new ArrayList<Play>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PLAYS + " WHERE " + PLAY_TYPE + "=?";
        // Only plays of the requested type are listed; an unknown type gives an empty list.
        String[] data = new String[]{String.valueOf(type)};
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, data);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Play play = new Play();
            	play.setName(cursor.getString(0));
                play.setType(Integer.parseInt(cursor.getString(1)));
                play.setPlayXml(cursor.getString(2));
                // Column 3 is the formation XML column from the plays table definition.
                play.setFormationXml(cursor.getString(3));
                playList.add(play);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return play list
        return playList;
    }
    
    // Getting one Play
    public Play getPlay(String name, int type) {
        // Returns null when no play has this name and type.
        String selectQuery = "SELECT  * FROM " + TABLE_PLAYS + " WHERE " + PLAY_NAME + "=? AND " + PLAY_TYPE + "=?";
    	String[] data = new String[]{name,String.valueOf(type)};
    	Play play = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, data);
        // reading the matching rows into a single play
        if (cursor.moveToFirst()) {
        	play = new Play();
            // Name and type are the primary key, so at most one row matches and this loop runs
            // once. With several rows, the last one would win.
            do {
	            play.setName(cursor.getString(0));
	            play.setType(Integer.parseInt(cursor.getString(1)));
	            play.setPlayXml(cursor.getString(2));
	            play.setFormationXml(cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return play;
}
    // Adding a new Player
    public void addPlayer(Player player) {
    	try {
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(PLAYER_POSITIONCODE, player.getPositionCode());		// Player Position Code
	        values.put(PLAYER_NAME, player.getName()); // Player Name
	        values.put(PLAYER_XML, player.getXml()); // Player XML
	 
	        // Inserting Row
	        db.insert(TABLE_PLAYERS, null, values);
	        db.close(); // Closing database connection
	    }
	    catch (Exception ex) {
	    	// Any exception ends here and the method returns normally, so callers get no failure
	    	// signal.
	    	ex.toString();
	    }
    }

    // Updating a single Player
    public int updatePlayer(Player player) {
    	int retVal = 0;
    	try {
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        ContentValues values = new ContentValues();
	        values.put(PLAYER_POSITIONCODE, player.getPositionCode());		// Player Position Code
	        values.put(PLAYER_NAME, player.getName()); // Player Name
	        values.put(PLAYER_XML, player.getXml()); // Player XML
	 
	        // updating row
	        retVal = db.update(TABLE_PLAYERS, values, PLAYER_POSITIONCODE + " = ?",
	                new String[] { String.valueOf(player.getPositionCode()) });
    	}
	    catch (Exception ex) {
	    	ex.toString();
	    }
    	return retVal;
    }
    
    /**
     * Removes the row whose position code matches; only the code of the given player is used.
     */
    public void deletePlayer(Player player) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PLAYERS, PLAYER_POSITIONCODE + " = ?", new String[] { String.valueOf(player.getPositionCode()) });
        db.close();
    }

    // Getting Player Count
    public int getPlayerCount() {
    	// Stays 0 if the query throws, so a failure reads as an empty table.
    	int count = 0;
    	try {
	        String countQuery = "SELECT  * FROM " + TABLE_PLAYERS;
	        SQLiteDatabase db = this.getReadableDatabase();
	        Cursor cursor = db.rawQuery(countQuery, null);
	        count = cursor.getCount();
	        cursor.close();
    	}
	    catch (Exception ex) {
	    	ex.toString();
	    }
        return count;
    }

    // Getting All Players
    public List<Player> getAllPlayers() {
        List<Player> playerList = new ArrayList<Player>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PLAYERS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Player player = new Player();
            	// Column order is code, name, xml as created in onCreate.
            	player.setPositionCode(cursor.getString(0));
            	player.setName(cursor.getString(1));
            	player.setXml(cursor.getString(2));
            	playerList.add(player);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return player list
        return playerList;
    }
    
    // Getting Settings    
    public Settings getSettings() {
    	// Starts from a Settings built on the activity; this object is returned as it stands when
    	// no row is found.
    	Settings settings = new Settings(act);
        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS + " WHERE " + KEY + " = ?";
    	// Looks up the row whose key is the literal text "Key", not the fragControl row.
    	String[] data = new String[]{"Key"};
    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, data);
        // reading the settings row
        if (cursor.moveToFirst()) {
        	// Column 0 is the key and column 1 the XML.
        	settings.setKey(cursor.getString(0));
        	settings.setXml(cursor.getString(1));
        }
        cursor.close();
        // return settings
        return settings;
    }
    
    // Adding Settings
    public void addSettings(Settings settings) {
    	try {
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(KEY, settings.Key);		// Option Key
	        values.put(SETTING_XML, settings.getXml()); // Settings XML
	 
	        // Inserting Row
	        db.insert(TABLE_SETTINGS, null, values);
	        db.close(); // Closing database connection
	    }
	    catch (Exception ex) {
	    	ex.toString();
	    }
    	
    }
    
    // Adding FragControlSettings
    public void addFragControl() {
    	try {
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(KEY, "fragControl");		// Option Key
	        values.put(SETTING_XML, ""); // FragControl XML
	        // Inserting Row
	        db.insert(TABLE_SETTINGS, null, values);
	        db.close(); // Closing database connection
	    }
	    catch (Exception ex) {
	    	ex.toString();
	    }
    }
    
    
	// Updating Settings
    public int updateSettings(Settings settings) {
    	int retVal = 0;
    	try {
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        ContentValues values = new ContentValues();
	        values.put(KEY, settings.getKey());		// Option Key
	        values.put(SETTING_XML, settings.getXml()); // Settings XML
	 
	        // updating row
	        retVal = db.update(TABLE_SETTINGS, values, KEY + " = ?",
	                new String[] { String.valueOf(settings.getKey()) });
    	}
	    catch (Exception ex) {
	    	ex.toString();
	    }
    	return retVal;
    }
    
    /**
     * Returns an empty string when no fragControl row exists; otherwise returns whatever text
     * column 1 holds, which is "" right after addFragControl.
     */
    public String getFragControlXML() {
    	String xml = "";
        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS + " WHERE " + KEY + " = ?";
    	String[] data = new String[]{"fragControl"};
    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, data);
        // reading the fragControl row
        if (cursor.moveToFirst()) {
        	xml = cursor.getString(1);
        }
        cursor.close();
        // return FragControl XML
        return xml;
    }
    
 // Updating FragControl        
    public void updateFragControl(FragControl fc) {
    	try {
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(KEY, "fragControl");		// Option Code
	        values.put(SETTING_XML, fc.getXml()); // Settings XML
	 
	        // updating row
	        db.update(TABLE_SETTINGS, values, KEY + " = ?",
	                new String[] { "fragControl" });
	        db.close();
    	}
	    catch (Exception ex) {
	    	ex.toString();
	    }
    }
   
	/**
	 * Seeds eleven offensive and eleven defensive players. Arrays are parallel: index i of each
	 * name, weight, speed, strength and quickness array describes the same position, and that
	 * index also picks the position code from UserImages.OffenseIds or DefenseIds.
	 */
	public void CreateInitialPlayers() {
		//Offensive Players
		int i;
		String[] oName = new String[11];
		oName[0] = "Center";
		oName[1] = "Right Guard";
		oName[2] = "Left Guard";
		oName[3] = "Right Tackle";
		oName[4] = "Left Tackle";
		oName[5] = "Tight End";
		oName[6] = "Wide Receiver";
		oName[7] = "Quarterback";
		oName[8] = "Runningback";
		oName[9] = "Fullback";
		oName[10] = "Flanker";
		
		//Defensive Players
		String[] dName = new String[11];
		dName[0] = "Right Tackle";
		dName[1] = "Left Tackle";
		dName[2] = "Right End";
		dName[3] = "Left End";
		dName[4] = "Weak Side Linebacker";
		dName[5] = "Strong Side Linebacker";
		dName[6] = "Middle Linebacker";
		dName[7] = "Right Corner";
		dName[8] = "Left Corner";
		dName[9] = "Free Safety";
		dName[10] = "Strong Safety";
		
		//Offensive Player Weights
		int[] oWeight = new int[11];
		// Weights for offensive positions, in the same order as oName; for example index 0, the
		// Center, gets 250.
		oWeight[0] = 250;
		oWeight[1] = 270;
		oWeight[2] = 270;
		oWeight[3] = 290;
		oWeight[4] = 290;
		oWeight[5] = 230;
		oWeight[6] = 200;
		oWeight[7] = 190;
		oWeight[8] = 200;
		oWeight[9] = 210;
		oWeight[10] = 230;
		//Defensive Player Weights
		int[] dWeight = new int[11];
		dWeight[0] = 290;
		dWeight[1] = 290;
		dWeight[2] = 260;
		dWeight[3] = 260;
		dWeight[4] = 230;
		dWeight[5] = 230;
		dWeight[6] = 230;
		dWeight[7] = 190;
		dWeight[8] = 200;
		dWeight[9] = 210;
		dWeight[10] = 210;
		//Offensive Player Speed
		int[] oSpeed = new int[11];
		// Speed, strength and quickness use small ratings from 1 to 5 in this data; each array
		// follows the name order above.
		oSpeed[0] = 2;
		oSpeed[1] = 2;
		oSpeed[2] = 2;
		oSpeed[3] = 1;
		oSpeed[4] = 1;
		oSpeed[5] = 2;
		oSpeed[6] = 4;
		oSpeed[7] = 3;
		oSpeed[8] = 3;
		oSpeed[9] = 3;
		oSpeed[10] = 3;
		//Defensive Player Speed
		int[] dSpeed = new int[11];
		dSpeed[0] = 2;
		dSpeed[1] = 2;
		dSpeed[2] = 2;
		dSpeed[3] = 2;
		dSpeed[4] = 2;
		dSpeed[5] = 2;
		dSpeed[6] = 2;
		dSpeed[7] = 4;
		dSpeed[8] = 4;
		dSpeed[9] = 3;
		dSpeed[10] = 3;
		//Offensive Player Strength
		int[] oStrength = new int[11];
		oStrength[0] = 3;
		oStrength[1] = 3;
		oStrength[2] = 3;
		oStrength[3] = 4;
		oStrength[4] = 5;
		oStrength[5] = 2;
		oStrength[6] = 1;
		oStrength[7] = 1;
		oStrength[8] = 1;
		oStrength[9] = 2;
		oStrength[10] = 3;
		//Defensive Player Strength
		int[] dStrength = new int[11];
		dStrength[0] = 4;
		dStrength[1] = 4;
		dStrength[2] = 3;
		dStrength[3] = 3;
		dStrength[4] = 3;
		dStrength[5] = 2;
		dStrength[6] = 3;
		dStrength[7] = 2;
		dStrength[8] = 2;
		dStrength[9] = 2;
		dStrength[10] = 2;
		//Offensive Player Quickness
		int[] oQuickness = new int[11];
		oQuickness[0] = 2;
		oQuickness[1] = 2;
		oQuickness[2] = 2;
		oQuickness[3] = 1;
		oQuickness[4] = 1;
		oQuickness[5] = 2;
		oQuickness[6] = 4;
		oQuickness[7] = 3;
		oQuickness[8] = 4;
		oQuickness[9] = 3;
		oQuickness[10] = 3;
		//Defensive Player Quickness
		int[] dQuickness = new int[11];
		dQuickness[0] = 2;
		dQuickness[1] = 2;
		dQuickness[2] = 3;
		dQuickness[3] = 3;
		dQuickness[4] = 2;
		dQuickness[5] = 2;
		dQuickness[6] = 2;
		dQuickness[7] = 4;
		dQuickness[8] = 4;
		dQuickness[9] = 3;
		dQuickness[10] = 3;
		
		//Shift A
		int[] offenseShiftA = new int[11];
		offenseShiftA[1] = 2;
		offenseShiftA[2] = -2;
		offenseShiftA[3] = 4;
		offenseShiftA[4] = -4;
		offenseShiftA[5] = 6;
		offenseShiftA[6] = -12;
		offenseShiftA[9] = -2;
		offenseShiftA[10] = 7;
		
		//Shift B
		int[] offenseShiftB = new int[11];
		offenseShiftB[7] = 2;
		offenseShiftB[8] = 6;
		offenseShiftB[9] = 2;
		offenseShiftB[10] = 3;
		
		//Shift C
		int[] offenseShiftC = new int[11];
		offenseShiftC[0] = -2;
		offenseShiftC[1] = 2;
		offenseShiftC[2] = -4;
		offenseShiftC[3] = 4;
		offenseShiftC[4] = -5;
		offenseShiftC[5] = 5;
		offenseShiftC[7] = -12;
		offenseShiftC[8] = 7;
		offenseShiftC[9] = -4;
		offenseShiftC[10] = 3;
		
		//ShiftD
		 int[] offenseShiftD = new int[]{-2,-2,-2,-2,-4,-4,-4,-6,-6,-8,-8};
		
		// Offense players get team 0 and defense players team 1.
		Player player;
		for (i = 0; i < 11; i++) {
			player = new Player();
			player.Name = oName[i];
			player.PositionCode = UserImages.OffenseIds[i];
			player.team = 0;
			player.weight = oWeight[i];
			player.strength = oStrength[i];
			player.quickness = oQuickness[i];
			player.speed = oSpeed[i];
			// Because addPlayer only inserts, running this again keeps existing players and skips
			// codes already stored.
			this.addPlayer(player);
		}
		for (i = 0; i < 11; i++) {
			player = new Player();
			player.Name = dName[i];
			player.PositionCode = UserImages.DefenseIds[i];
			player.team = 1;
			player.weight = dWeight[i];
			player.strength = dStrength[i];
			player.quickness = dQuickness[i];
			player.speed = dSpeed[i];
			this.addPlayer(player);
		}
	}
	
	/**
	 * Builds one offensive and one defensive formation. Positions are offsets from the center, who
	 * sits at (0,0). Example offense: index 3 (rt) lands at (6,0), index 6 (wr) at (-18,0), index
	 * 7 (qb) at (0,3).
	 */
	public void CreateInitialFormations() {
		int i;
		String[] oName = new String[]{"center","rg","lg","rt","lt","te","wr","qb","rb","fb","fl"};
		String[] dName = new String[]{"rdt","ldt","rde","lde","wlb","slb","mlb","rcb","lcb","ws","ss"};
		// Entries never assigned stay 0, so the center, index 7 and index 8 sit on x=0.
		int[] oCenterPosX = new int[11];
		oCenterPosX[1] = 3;
		oCenterPosX[2] = -3;
		oCenterPosX[3] = 6;
		oCenterPosX[4] = -6;
		oCenterPosX[5] = 9;
		oCenterPosX[6] = -18;
		oCenterPosX[9] = -4;
		oCenterPosX[10] = 10;
		
		int[] oCenterPosY = new int[11];
		oCenterPosY[7] = 3;
		oCenterPosY[8] = 6;
		oCenterPosY[9] = 4;
		oCenterPosY[10] = 4;
		
		// The defensive arrays use the short codes in dName, index for index.
		int[] dCenterPosX = new int[11];
		dCenterPosX[0] = -3;
		dCenterPosX[1] = 3;
		dCenterPosX[2] = -6;
		dCenterPosX[3] = 6;
		dCenterPosX[4] = -8;
		dCenterPosX[5] = 8;
		dCenterPosX[7] = -18;
		dCenterPosX[8] = 10;
		dCenterPosX[9] = -6;
		dCenterPosX[10] = 5;
		
		// Defensive y values are all negative while offensive ones are 0 or positive, so the two
		// sides fall on opposite sides of y=0. Example: index 0 (rdt) is at (-3,-3) and index 9 at
		// (-6,-12).
		int[] dCenterPosY = new int[]{-3,-3,-3,-3,-6,-6,-6,-9,-9,-12,-12};
		
		Formation formation = new Formation();
		formation.Name = "Single Back";
		formation.team = UserImages.Team.Offense;
		Formation.PlayerPosition pp;
		for (i = 0; i < 11; i++) {
			// PlayerPosition is an inner class, so each one must be created through a Formation
			// instance.
			pp = formation.new PlayerPosition();
			pp.PositionCode = oName[i];
			pp.Location = new Point(oCenterPosX[i], oCenterPosY[i]);
			formation.Positions.add(pp);
		}
		// addFormation updates instead of inserting when a formation with this name and type
		// exists, so a rerun overwrites it.
		this.addFormation(formation);

		formation = new Formation();
		formation.Name = "Standard 4/3";
		formation.team = UserImages.Team.Defense;
		for (i = 0; i < 11; i++) {
			pp = formation.new PlayerPosition();
			pp.PositionCode = dName[i];
			pp.Location = new Point(dCenterPosX[i], dCenterPosY[i]);
			formation.Positions.add(pp);
		}
		this.addFormation(formation);
		
	}
	
	/**
	 * Writes the default settings row and then the empty fragControl row, so later calls to
	 * updateFragControl have a row to change.
	 */
	public void CreateInitialSettings() {
		Settings settings = new Settings(act);
		settings.playerSize = 5;
		settings.simulationSpeed = 10;
		settings.simRoutes = true;
		settings.editorActiveRoutes = true;
		settings.editorInActiveRoutes = false;
		settings.showHelp = true;
		// Free builds store upgrade 0; any other version stores 1.
		if (Utilities.version == Utilities.Version.FREE) {
			settings.upgrade = 0;
		}
		else {
			settings.upgrade = 1;
		}
		// addSettings only inserts, so calling this method again leaves existing settings
		// unchanged.
		this.addSettings(settings);
		this.addFragControl();
	}

}
