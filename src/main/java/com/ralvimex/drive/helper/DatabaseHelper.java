/*
 * Keeps a driver app's working data in one SQLite database: shift totals, the current EMS trip
 * master row and its planned counterpart, per-employee pickup rows, RAC job rows, and RAWDATA, a
 * queue of outgoing packets. Most operations come in pairs, an ...Async wrapper that runs a worker
 * method on an AsyncTask and reports through DatabaseHandler.onComplete, and the worker itself,
 * which uses the single db handle opened in the constructor. The packet queue is used by inserting
 * with STATUS "0", reading the highest-priority oldest row, then deleting that row by Id once it
 * has been handled. The geofence methods turn the employee rows of the trip id supplied by Helper
 * into SimpleGeofence entries keyed by employee id plus a type suffix. Most workers catch and
 * print exceptions instead of rethrowing, while packet insert and select failures also enqueue a
 * SendLogData WorkManager job.
 */
package com.ralvimex.drive.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ralvimex.drive.appcontroller.MyApplication;
import com.ralvimex.drive.geofence.SimpleGeofence;
import com.ralvimex.drive.model.EmsEmployeeDetails;
import com.ralvimex.drive.model.EmsTripDetails;
import com.ralvimex.drive.model.PlannedEmsTripDetails;
import com.ralvimex.drive.model.RACTripDetails;
import com.ralvimex.drive.model.ServerPacket;
import com.ralvimex.drive.model.ShiftDetails;
import com.ralvimex.drive.workmanager.SendLogData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every table is created in onCreate and dropped and rebuilt on any version change, so no
 * migration step keeps old rows.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Writable handle opened once in the constructor and shared by nearly every method, on both
     * the caller's thread and AsyncTask threads; it stays null if opening threw, which
     * updateRACTripData and updateRACDiffValues check for.
     */
    private SQLiteDatabase db;
    /**
     * Supplies the current trip id, the shift id and log framing; it is assigned after the
     * database opens, so it also stays null when getWritableDatabase throws.
     */
    private Helper helper;

    public DatabaseHelper(Context context) {
        // Database file "Drivedb" at schema version 1 with the default cursor factory; a stored
        // version other than 1 sends the open through onUpgrade or onDowngrade.
        super(context, "Drivedb", null, 1);
        try {
            // The first call creates the file and runs onCreate, so every table exists before any
            // other method runs.
            db = getWritableDatabase();
            helper = new Helper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every data column is declared TEXT, so counts, kilometres and coordinates are stored as
     * strings, and any arithmetic or ordering on them depends on how SQLite converts or compares
     * text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            // Id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is an alias for the rowid and
            // an Id can be given out again after rows are deleted.
            db.execSQL("CREATE TABLE IF NOT EXISTS shiftdetails(Id INTEGER PRIMARY KEY,"
                    + "SHIFTID TEXT,"
                    + "SHIFTSTARTKM TEXT,"
                    + "SHIFTSTARTTIME TEXT,"
                    + "EMSJOBCOUNT TEXT,"
                    + "RACJOBCOUNT TEXT,"
                    + "TAXIJOBCOUNT TEXT,"
                    + "EMSJOBKM TEXT,"
                    + "RACJOBTKM TEXT,"
                    + "TAXIJOBKM TEXT,"
                    + "EMSDURATION TEXT,"
                    + "RACDURATION TEXT,"
                    + "TAXIDURATION TEXT,"
                    + "EMSREJECTCOUNT TEXT,"
                    + "RACREJECTCOUNT TEXT)");

            // AUTOINCREMENT keeps Ids growing even after the delete-by-trip in
            // deleteEmsEmpDetails, so an Id from a removed row is not given out again.
            db.execSQL("CREATE TABLE IF NOT EXISTS emstripdetails(Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "EMPID TEXT,"
                    + "TRIPCODE TEXT,"
                    + "NAME TEXT,"
                    + "ADDRESS TEXT,"
                    + "PROGRAM TEXT,"
                    + "LAT TEXT,"
                    + "LON TEXT,"
                    + "GENDER TEXT,"
                    + "SEQUENCENO TEXT,"
                    + "STATUS TEXT,"
                    + "PICKUPTIME TEXT,"
                    + "MOBILENO TEXT,"
                    + "EMPCODE TEXT,"
                    + "DEVICETOKEN TEXT,"
                    + "LOGINOTP TEXT,"
                    + "LOGOUTOTP TEXT)");

            // Holds the current EMS trip; insertEmsTripMasterDetails and
            // selectEmsTripMasterDetails treat the row with the lowest Id as the active one.
            db.execSQL("CREATE TABLE IF NOT EXISTS emstripmaster(Id INTEGER PRIMARY KEY,"
                    + "TRIPCODE TEXT,"
                    + "EMSSHIFTTYPE TEXT,"
                    + "EMSSHIFTTIME TEXT,"
                    + "TRIPSTARTTIME TEXT,"
                    + "TRIPENDTIME TEXT,"
                    + "TRIPSTARTKM TEXT,"
                    + "TRIPENDKM TEXT,"
                    + "STARTLATITUDE TEXT,"
                    + "STARTLONGITUDE TEXT,"
                    + "ENDLATITUDE TEXT,"
                    + "ENDLONGITUDE TEXT,"
                    + "FIRSTPICKUPLAT TEXT,"
                    + "FIRSTPICKUPLON TEXT,"
                    + "NOSHOW TEXT,"
                    + "LOGIN TEXT,"
                    + "LOGOUT TEXT,"
                    + "CANCEL TEXT,"
                    + "JOBKM TEXT,"
                    + "FIRSTPICKUPAUTO TEXT)");

            // Same columns as emstripmaster plus SEATINGCAPACITY and SPECIALNEED, used by the
            // planned-trip methods.
            db.execSQL("CREATE TABLE IF NOT EXISTS plannedemstripmaster(Id INTEGER PRIMARY KEY,"
                    + "TRIPCODE TEXT,"
                    + "EMSSHIFTTYPE TEXT,"
                    + "EMSSHIFTTIME TEXT,"
                    + "TRIPSTARTTIME TEXT,"
                    + "TRIPENDTIME TEXT,"
                    + "TRIPSTARTKM TEXT,"
                    + "TRIPENDKM TEXT,"
                    + "STARTLATITUDE TEXT,"
                    + "STARTLONGITUDE TEXT,"
                    + "ENDLATITUDE TEXT,"
                    + "ENDLONGITUDE TEXT,"
                    + "FIRSTPICKUPLAT TEXT,"
                    + "FIRSTPICKUPLON TEXT,"
                    + "NOSHOW TEXT,"
                    + "LOGIN TEXT,"
                    + "LOGOUT TEXT,"
                    + "CANCEL TEXT,"
                    + "JOBKM TEXT,"
                    + "FIRSTPICKUPAUTO TEXT,"
                    + "SEATINGCAPACITY TEXT,"
                    + "SPECIALNEED TEXT)");

            // Column names here are mixed case; SQLite matches column names case-insensitively, so
            // queries may use any casing.
            db.execSQL("CREATE TABLE IF NOT EXISTS pollingdata(Id INTEGER PRIMARY KEY,"
                    + "Latitude TEXT,"
                    + "Longitude TEXT,"
                    + "Speed TEXT,"
                    + "TrackTime TEXT,"
                    + "Direction TEXT,"
                    + "Gpsvalid TEXT,"
                    + "DeviceStatus TEXT,"
                    + "BatteryLevel TEXT,"
                    + "GpsOdometer TEXT,"
                    + "LOCATIONPROVIDER TEXT,"
                    + "Accuracy TEXT,"
                    + "BatteryConnected TEXT,"
                    + "MinUpdateTime TEXT,"
                    + "SHIFTID TEXT,"
                    + "FirmwareVersion TEXT,"
                    + "UnitNo TEXT)");

            // PRIORITY is TEXT, so selectPacket orders it as strings: single-character priorities
            // compare as expected, while for example "10" sorts below "9".
            db.execSQL("CREATE TABLE IF NOT EXISTS RAWDATA("
                    + "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "CMDSTR TEXT,"
                    + "DATETIME TEXT,"
                    + "STATUS TEXT,"
                    + "PRIORITY TEXT)");

            // One row per RAC job number; the A, B, C and D column groups are filled from the
            // matching RACTripDetails getters and later rewritten by the updateRAC methods.
            db.execSQL("CREATE TABLE IF NOT EXISTS ractripdetails(Id INTEGER PRIMARY KEY,"
                    + "RACJOBNO TEXT,"
                    + "RACTRIPTYPE TEXT,"
                    + "RACCUSTOMERNAME TEXT,"
                    + "RACPICKUPTIME TEXT,"
                    + "RACPICKUPLOCATION TEXT,"
                    + "RACDROPLOCATION TEXT,"
                    + "RACPICKUPLATLON TEXT,"
                    + "RACDROPLATLON TEXT,"
                    + "RACCUSTOMERMOBILE TEXT,"
                    + "RACFAREPARAMS TEXT,"
                    + "RACBILLINGTYPE TEXT,"
                    + "RACGARAGELATLON TEXT,"
                    + "RACATOBTYPE TEXT,"
                    + "RACATOBVALUE TEXT,"
                    + "RACBTOCTYPE TEXT,"
                    + "RACBTOCVALUE TEXT,"
                    + "RACCTODTYPE TEXT,"
                    + "RACCTODVALUE TEXT,"
                    + "RACSERVERMESSAGE TEXT,"
                    + "RACTRIPSTARTTIME TEXT,"
                    + "RACTRIPENDTIME TEXT,"
                    + "RACTRIPSTARTODOMETER TEXT,"
                    + "RACTRIPENDODOMETER TEXT,"
                    + "RACAVALUE TEXT,"
                    + "RACBVALUE TEXT,"
                    + "RACCVALUE TEXT,"
                    + "RACDVALUE TEXT,"
                    + "RACADURATION TEXT,"
                    + "RACBDURATION TEXT,"
                    + "RACCDURATION TEXT,"
                    + "RACDDURATION TEXT,"
                    + "RACALATLON TEXT,"
                    + "RACBLATLON TEXT,"
                    + "RACCLATLON TEXT,"
                    + "RACDLATLON TEXT,"
                    + "RACATOBDURATION TEXT,"
                    + "RACBTOCDURATION TEXT,"
                    + "RACCTODDURATION TEXT,"
                    + "RACATOBGOOGLE TEXT,"
                    + "RACBTOCGOOGLE TEXT,"
                    + "RACCTODGOOGLE TEXT)");

        } catch (Exception e) {
            // A failing CREATE stops the remaining statements, so tables later in the list are not
            // created, and onCreate still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Any version increase drops all seven tables and recreates them, which discards every row,
     * including packets still waiting in RAWDATA.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS shiftdetails");
            db.execSQL("DROP TABLE IF EXISTS emstripdetails");
            db.execSQL("DROP TABLE IF EXISTS emstripmaster");
            db.execSQL("DROP TABLE IF EXISTS plannedemstripmaster");
            db.execSQL("DROP TABLE IF EXISTS pollingdata");
            db.execSQL("DROP TABLE IF EXISTS RAWDATA");
            db.execSQL("DROP TABLE IF EXISTS ractripdetails");
            // Recreating through onCreate keeps the schema in one place for both first install and
            // version changes.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridden because SQLiteOpenHelper's default onDowngrade throws; here a lower version is
     * handled the same way as an upgrade, wiping and recreating all tables.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS shiftdetails");
            db.execSQL("DROP TABLE IF EXISTS emstripdetails");
            db.execSQL("DROP TABLE IF EXISTS emstripmaster");
            db.execSQL("DROP TABLE IF EXISTS plannedemstripmaster");
            db.execSQL("DROP TABLE IF EXISTS pollingdata");
            db.execSQL("DROP TABLE IF EXISTS RAWDATA");
            db.execSQL("DROP TABLE IF EXISTS ractripdetails");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the insert on a background task; the handler reports success even when insertPacket
     * catches its own exception, since that method never rethrows.
     */
    public void insertPacketAsync(final String packet, final String priority, DatabaseHandler<Void> handler) {
        try {
            new DatabaseAsyncTask<Void>(handler) {
                @Override
                protected Void executeMethod() {
                    insertPacket(packet, priority);
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row to the RAWDATA queue; selectPacket later reads it and deletePosition removes it
     * by Id.
     */
    private void insertPacket(String packet, String priority) {
        try {
            ContentValues values = new ContentValues();
            values.put("CMDSTR", packet);
            // Timestamp in device local time, formatted by currentDateTime so the text sorts in
            // time order.
            values.put("DATETIME", currentDateTime());
            // Every new row starts with STATUS "0"; no method in this class changes
            // RAWDATA.STATUS.
            values.put("STATUS", "0");
            values.put("PRIORITY", priority);
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so
            // only exceptions such as a null db reach the catch block below.
            db.insert("RAWDATA", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            // The log job is held back until a connected network is available.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            // The message carries the full packet text followed by the exception message, so the
            // lost packet can be recovered from the log.
            String exception = "PollingInsertIssue__packet:" + packet + "_Exception:" + e.getMessage();
            String packetData = helper.frameMobileLogs("SUNMOBILELOGS", exception);
            // SendLogData reads its input under the keys "Packet" and "ShiftId".
            Data data = new Data.Builder().putString("Packet", packetData).putString("ShiftId", helper.getShiftId()).build();
            OneTimeWorkRequest saveRequest = new OneTimeWorkRequest.Builder(SendLogData.class).setInputData(data).setConstraints(constraints).build();
            // One-time work is enqueued on the application-wide WorkManager, so it survives this
            // task and runs when the constraint is met.
            WorkManager.getInstance(MyApplication.getInstance()).enqueue(saveRequest);
        }
    }

    /**
     * The handler receives null when the queue is empty or the read failed, and successful=false
     * only when the query itself threw.
     */
    public void selectPacketAsync(DatabaseHandler<ServerPacket> handler) {
        try {
            new DatabaseAsyncTask<ServerPacket>(handler) {
                @Override
                protected ServerPacket executeMethod() {
                    return selectPacket();
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the next packet to send without removing it; the caller passes the returned Id to
     * deletePosition after sending, so a packet stays queued until that delete happens.
     */
    private ServerPacket selectPacket() {
        ServerPacket packetDetails = new ServerPacket();
        // Highest PRIORITY first, ties broken by smallest Id. Example: rows (Id 5, "1"), (Id 3,
        // "0"), (Id 7, "1") give Id 5, because "1" beats "0" and 5 comes before 7.
        String query = "SELECT * FROM RAWDATA ORDER BY PRIORITY DESC , Id LIMIT 1";
        // The query runs outside the try, so a failure here skips the log job and propagates to
        // DatabaseAsyncTask, which reports it as an unsuccessful result.
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                packetDetails.setCmdstr(cursor.getString(cursor.getColumnIndex("CMDSTR")));
                // The integer Id is read back as a string, the form deletePosition expects.
                packetDetails.setId(cursor.getString(cursor.getColumnIndex("Id")));
                packetDetails.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                return packetDetails;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Reached for failures while reading the row, such as a missing column; the error text
            // is framed and queued for SendLogData like insert failures.
            Data data1 = new Data.Builder().putString("Packet", (helper.frameMobileLogs("SUNMOBILELOGS", "Selectrawdata_" + e.getMessage()))).putString("ShiftId", (helper.getShiftId())).build();
            OneTimeWorkRequest saveRequest1 = new OneTimeWorkRequest.Builder(SendLogData.class)
                    .setInputData(data1)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build();
            WorkManager.getInstance(MyApplication.getInstance())
                    .enqueue(saveRequest1);
            return null;
        } finally {
            // Closing in finally covers the row, empty and error returns alike.
            cursor.close();
        }
    }

    /**
     * The handler reports success even when no row was deleted, because deletePosition catches its
     * own SQLException.
     */
    public void deletePositionAsync(final String id, DatabaseHandler<Void> handler) {
        try {
            new DatabaseAsyncTask<Void>(handler) {
                @Override
                protected Void executeMethod() {
                    deletePosition(id);
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one queued packet once it has been handled, identified by the Id string from
     * selectPacket.
     */
    private void deletePosition(String id) {
        try {
            // The where clause names "id", which matches the Id column because SQLite column names
            // are case-insensitive.
            long result = db.delete("RAWDATA", "id = ?", new String[]{String.valueOf(id)});
            // Anything other than exactly one deleted row counts as failure; for example, deleting
            // an Id that is already gone returns 0, throws, and is printed by the catch below.
            if (result != 1) throw new SQLException();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs insertEmsTripMasterDetails off the main thread; its own exceptions are caught inside,
     * so the handler normally reports success.
     */
    public void insertEmsTripMasterAsync(final EmsTripDetails values, DatabaseHandler<Void> handler) {
        try {
            new DatabaseAsyncTask<Void>(handler) {
                @Override
                protected Void executeMethod() {
                    insertEmsTripMasterDetails(values);
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the trip master row as insert-or-update. The existence check looks at any row, not at
     * this trip code, so update is chosen whenever the table is non-empty and changes only rows
     * whose TRIPCODE equals the one being saved.
     */
    public void insertEmsTripMasterDetails(EmsTripDetails tripdetails) {
        String query = "SELECT * FROM emstripmaster ORDER BY id LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        try {
            ContentValues values = new ContentValues();
            values.put("TRIPCODE", tripdetails.getTripcode());
            values.put("EMSSHIFTTYPE", tripdetails.getShifttype());
            values.put("EMSSHIFTTIME", tripdetails.getShifttime());
            values.put("TRIPSTARTTIME", tripdetails.getTripstarttime());
            values.put("TRIPENDTIME", tripdetails.getTripendtime());
            values.put("TRIPSTARTKM", tripdetails.getTripstartkm());
            values.put("TRIPENDKM", tripdetails.getTripendkm());
            values.put("STARTLATITUDE", tripdetails.getStartlatitude());
            values.put("STARTLONGITUDE", tripdetails.getStartlongitude());
            values.put("ENDLATITUDE", tripdetails.getEndlatitude());
            values.put("ENDLONGITUDE", tripdetails.getEndlongitude());
            values.put("FIRSTPICKUPLAT", tripdetails.getFirstpickuplat());
            values.put("FIRSTPICKUPLON", tripdetails.getFirstpickuplon());
            values.put("NOSHOW", tripdetails.getNoshowcount());
            values.put("LOGIN", tripdetails.getLogincount());
            values.put("LOGOUT", tripdetails.getLogoutcount());
            values.put("CANCEL", tripdetails.getCancelcount());
            values.put("JOBKM", tripdetails.getJobkm());
            values.put("FIRSTPICKUPAUTO", tripdetails.getFirstpickupkm());
            // Update when the table already has a row, otherwise insertOrThrow, so insert failures
            // reach the catch below.
            if (cursor.getCount() > 0)
                db.update("emstripmaster", values, "TRIPCODE = ?", new String[]{String.valueOf(tripdetails.getTripcode())});
            else
                db.insertOrThrow("emstripmaster", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed after the try/catch, so the cursor is released whether or not the write
        // succeeded.
        cursor.close();

    }

    /**
     * The handler receives null when emstripmaster is empty.
     */
    public void selectEmsTripMasterAsync(DatabaseHandler<EmsTripDetails> handler) {
        try {
            new DatabaseAsyncTask<EmsTripDetails>(handler) {
                @Override
                protected EmsTripDetails executeMethod() {
                    return selectEmsTripMasterDetails();
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the lowest-Id emstripmaster row onto an EmsTripDetails, or returns null when the table
     * is empty; there is no catch, so a read error propagates to the calling task.
     */
    private EmsTripDetails selectEmsTripMasterDetails() {
        EmsTripDetails details = new EmsTripDetails();
        String query = "SELECT * FROM emstripmaster ORDER BY id LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                details.setTripcode(cursor.getString(cursor.getColumnIndex("TRIPCODE")));
                details.setShifttype(cursor.getString(cursor.getColumnIndex("EMSSHIFTTYPE")));
                details.setShifttime(cursor.getString(cursor.getColumnIndex("EMSSHIFTTIME")));
                details.setTripstarttime(cursor.getString(cursor.getColumnIndex("TRIPSTARTTIME")));
                details.setTripendtime(cursor.getString(cursor.getColumnIndex("TRIPENDTIME")));
                details.setTripstartkm(cursor.getString(cursor.getColumnIndex("TRIPSTARTKM")));
                details.setTripendkm(cursor.getString(cursor.getColumnIndex("TRIPENDKM")));
                details.setStartlatitude(cursor.getString(cursor.getColumnIndex("STARTLATITUDE")));
                details.setStartlongitude(cursor.getString(cursor.getColumnIndex("STARTLONGITUDE")));
                details.setEndlatitude(cursor.getString(cursor.getColumnIndex("ENDLATITUDE")));
                details.setEndlongitude(cursor.getString(cursor.getColumnIndex("ENDLONGITUDE")));
                details.setFirstpickuplat(cursor.getString(cursor.getColumnIndex("FIRSTPICKUPLAT")));
                details.setFirstpickuplon(cursor.getString(cursor.getColumnIndex("FIRSTPICKUPLON")));
                details.setNoshowcount(cursor.getString(cursor.getColumnIndex("NOSHOW")));
                details.setLogincount(cursor.getString(cursor.getColumnIndex("LOGIN")));
                details.setLogoutcount(cursor.getString(cursor.getColumnIndex("LOGOUT")));
                details.setCancelcount(cursor.getString(cursor.getColumnIndex("CANCEL")));
                details.setJobkm(cursor.getString(cursor.getColumnIndex("JOBKM")));
                details.setFirstpickupkm(cursor.getString(cursor.getColumnIndex("FIRSTPICKUPAUTO")));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        // Reached only when a row was read, since the empty case returns inside the try.
        return details;
    }

    /**
     * Sets a single named column on the trip master rows with the given trip code; the local db
     * shadows the field, and SQLiteOpenHelper returns its already-open cached instance.
     */
    public void updateTripMasterData(String columnNmae, String data, String tripcode) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues newValues = new ContentValues();
            // The ContentValues key becomes the column name in the UPDATE, so columnNmae must be
            // an emstripmaster column or the update throws and is printed.
            newValues.put(columnNmae, data);
            db.update("emstripmaster", newValues, "TRIPCODE = ?", new String[]{tripcode});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every trip master row, so the next insertEmsTripMasterDetails takes the insert
     * branch.
     */
    public void deleteEmsTripMaster() {
        try {
            db.execSQL("delete from emstripmaster");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Overload of the worker of the same name; the call inside executeMethod has one argument, so
     * it resolves to the synchronous version rather than to this wrapper.
     */
    public void insertPlannedEmsTripMasterDetails(final PlannedEmsTripDetails values, DatabaseHandler<Void> handler) {
        try {
            new DatabaseAsyncTask<Void>(handler) {
                @Override
                protected Void executeMethod() {
                    insertPlannedEmsTripMasterDetails(values);
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-or-update rule as insertEmsTripMasterDetails, applied to plannedemstripmaster
     * with the two extra planned columns.
     */
    public void insertPlannedEmsTripMasterDetails(PlannedEmsTripDetails tripdetails) {
        String query = "SELECT * FROM plannedemstripmaster ORDER BY id LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        try {
            ContentValues values = new ContentValues();
            values.put("TRIPCODE", tripdetails.getTripcode());
            values.put("EMSSHIFTTYPE", tripdetails.getShifttype());
            values.put("EMSSHIFTTIME", tripdetails.getShifttime());
            values.put("TRIPSTARTTIME", tripdetails.getTripstarttime());
            values.put("TRIPENDTIME", tripdetails.getTripendtime());
            values.put("TRIPSTARTKM", tripdetails.getTripstartkm());
            values.put("TRIPENDKM", tripdetails.getTripendkm());
            values.put("STARTLATITUDE", tripdetails.getStartlatitude());
            values.put("STARTLONGITUDE", tripdetails.getStartlongitude());
            values.put("ENDLATITUDE", tripdetails.getEndlatitude());
            values.put("ENDLONGITUDE", tripdetails.getEndlongitude());
            values.put("FIRSTPICKUPLAT", tripdetails.getFirstpickuplat());
            values.put("FIRSTPICKUPLON", tripdetails.getFirstpickuplon());
            values.put("NOSHOW", tripdetails.getNoshowcount());
            values.put("LOGIN", tripdetails.getLogincount());
            values.put("LOGOUT", tripdetails.getLogoutcount());
            values.put("CANCEL", tripdetails.getCancelcount());
            values.put("JOBKM", tripdetails.getJobkm());
            values.put("FIRSTPICKUPAUTO", tripdetails.getFirstpickupkm());
            values.put("SEATINGCAPACITY", tripdetails.getSeatingCapacity());
            values.put("SPECIALNEED", tripdetails.getSpecialNeed());
            // A non-empty table selects update by TRIPCODE; an empty one selects insertOrThrow.
            if (cursor.getCount() > 0)
                db.update("plannedemstripmaster", values, "TRIPCODE = ?", new String[]{String.valueOf(tripdetails.getTripcode())});
            else
                db.insertOrThrow("plannedemstripmaster", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
    }

    /**
     * The handler receives null when plannedemstripmaster is empty.
     */
    public void selectPlannedEmsTripMasterAsync(DatabaseHandler<PlannedEmsTripDetails> handler) {
        try {
            new DatabaseAsyncTask<PlannedEmsTripDetails>(handler) {
                @Override
                protected PlannedEmsTripDetails executeMethod() {
                    return selectPlannedEmsTripMasterDetails();
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the lowest-Id planned row into a PlannedEmsTripDetails, including seating capacity and
     * special need, or returns null when there is none.
     */
    private PlannedEmsTripDetails selectPlannedEmsTripMasterDetails() {
        PlannedEmsTripDetails details = new PlannedEmsTripDetails();
        String query = "SELECT * FROM plannedemstripmaster ORDER BY id LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                details.setTripcode(cursor.getString(cursor.getColumnIndex("TRIPCODE")));
                details.setShifttype(cursor.getString(cursor.getColumnIndex("EMSSHIFTTYPE")));
                details.setShifttime(cursor.getString(cursor.getColumnIndex("EMSSHIFTTIME")));
                details.setTripstarttime(cursor.getString(cursor.getColumnIndex("TRIPSTARTTIME")));
                details.setTripendtime(cursor.getString(cursor.getColumnIndex("TRIPENDTIME")));
                details.setTripstartkm(cursor.getString(cursor.getColumnIndex("TRIPSTARTKM")));
                details.setTripendkm(cursor.getString(cursor.getColumnIndex("TRIPENDKM")));
                details.setStartlatitude(cursor.getString(cursor.getColumnIndex("STARTLATITUDE")));
                details.setStartlongitude(cursor.getString(cursor.getColumnIndex("STARTLONGITUDE")));
                details.setEndlatitude(cursor.getString(cursor.getColumnIndex("ENDLATITUDE")));
                details.setEndlongitude(cursor.getString(cursor.getColumnIndex("ENDLONGITUDE")));
                details.setFirstpickuplat(cursor.getString(cursor.getColumnIndex("FIRSTPICKUPLAT")));
                details.setFirstpickuplon(cursor.getString(cursor.getColumnIndex("FIRSTPICKUPLON")));
                details.setNoshowcount(cursor.getString(cursor.getColumnIndex("NOSHOW")));
                details.setLogincount(cursor.getString(cursor.getColumnIndex("LOGIN")));
                details.setLogoutcount(cursor.getString(cursor.getColumnIndex("LOGOUT")));
                details.setCancelcount(cursor.getString(cursor.getColumnIndex("CANCEL")));
                details.setJobkm(cursor.getString(cursor.getColumnIndex("JOBKM")));
                details.setFirstpickupkm(cursor.getString(cursor.getColumnIndex("FIRSTPICKUPAUTO")));
                details.setSeatingCapacity(cursor.getString(cursor.getColumnIndex("SEATINGCAPACITY")));
                details.setSpecialNeed(cursor.getString(cursor.getColumnIndex("SPECIALNEED")));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return details;
    }


    /**
     * Has no try, so an SQL error here reaches the caller, unlike deleteEmsTripMaster.
     */
    public void deletePlannedEmsTripMaster() {
        db.execSQL("delete from plannedemstripmaster");
    }

    /**
     * Runs updateStatusNew in the background with value as the new STATUS and logoutotp as the new
     * LOGOUTOTP.
     */
    public void updateEmployeeNewStatus(final String empid, final String logoutotp, final String value, DatabaseHandler<Void> handler) {
        try {
            new DatabaseAsyncTask<Void>(handler) {
                @Override
                protected Void executeMethod() {
                    updateStatusNew(empid, logoutotp, value);
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets one named column for every emstripdetails row with this EMPID, across all trip codes;
     * columnNmae must be an existing column.
     */
    public void updateEmpData(String columnNmae, String data, String empid) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues newValues = new ContentValues();
            newValues.put(columnNmae, data);
            db.update("emstripdetails", newValues, "EMPID = ?", new String[]{empid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes LOGOUTOTP and STATUS in one UPDATE, so both change together for every row with that
     * EMPID whatever its trip code.
     */
    private void updateStatusNew(String empId, String Otp, String status) {
        try {
            ContentValues newValues = new ContentValues();
            newValues.put("LOGOUTOTP", Otp);
            newValues.put("STATUS", status);
            db.update("emstripdetails", newValues, "EMPID = ?", new String[]{String.valueOf(empId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the calling thread and matches the employee in any trip; the cursor is closed on
     * both branches before returning.
     */
    public boolean checkEmployeeExist(String id) {
        String exist = "select * from emstripdetails where EMPID = ?";
        Cursor cursor = db.rawQuery(exist, new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Runs insertEmsEmpDetails in the background; duplicates and insert errors are handled inside,
     * so the handler reports success for them.
     */
    public void insertEmsEmpDetailsAsync(final EmsEmployeeDetails values, DatabaseHandler<Void> handler) {
        try {
            new DatabaseAsyncTask<Void>(handler) {
                @Override
                protected Void executeMethod() {
                    insertEmsEmpDetails(values);
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an employee row only when no row with the same TRIPCODE and EMPID exists, so repeating
     * the same call leaves a single row.
     */
    public void insertEmsEmpDetails(EmsEmployeeDetails tripdetails) {
        String query = "SELECT * FROM emstripdetails WHERE TRIPCODE=? AND EMPID=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tripdetails.getTripcode()), String.valueOf(tripdetails.getEmpid())});
        try {
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("EMPID", tripdetails.getEmpid());
                values.put("TRIPCODE", tripdetails.getTripcode());
                values.put("NAME", tripdetails.getName());
                values.put("ADDRESS", tripdetails.getAddress());
                values.put("PROGRAM", tripdetails.getProgram());
                values.put("LAT", tripdetails.getEmplat());
                values.put("LON", tripdetails.getEmplon());
                values.put("GENDER", tripdetails.getGender());
                values.put("SEQUENCENO", tripdetails.getSequenceno());
                values.put("STATUS", tripdetails.getStatus());
                values.put("PICKUPTIME", tripdetails.getPickuptime());
                values.put("MOBILENO", tripdetails.getMobileno());
                values.put("EMPCODE", tripdetails.getEmpcode());
                // Semicolons are stripped from the device token before storing; a null token
                // throws here, the catch prints it, and the row is not inserted.
                values.put("DEVICETOKEN", tripdetails.getDevicetoken().replace(";", ""));
                values.put("LOGINOTP", tripdetails.getLoginotp());
                values.put("LOGOUTOTP", tripdetails.getLogoutotp());
                // insertOrThrow makes insert failures reach the catch instead of returning -1.
                db.insertOrThrow("emstripdetails", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed after the try/catch, so the cursor is released on both the skip and insert paths.
        cursor.close();
    }


    /**
     * Same insert-if-absent rule as insertEmsEmpDetails, but reports the outcome as text:
     * "success:E1_T9" for a new employee E1 on trip T9, "alreadyexistE1_T9" (no colon) for a
     * duplicate, and "databaserror:" plus the message then "E1_T9" on failure.
     */
    public String insertEmsEmpDetailsNew(EmsEmployeeDetails tripdetails) {
        String query = "SELECT * FROM emstripdetails WHERE TRIPCODE=? AND EMPID=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tripdetails.getTripcode()), String.valueOf(tripdetails.getEmpid())});

        try {
            if (!(cursor.getCount() > 0)) {
                ContentValues values = new ContentValues();
                values.put("EMPID", tripdetails.getEmpid());
                values.put("TRIPCODE", tripdetails.getTripcode());
                values.put("NAME", tripdetails.getName());
                values.put("ADDRESS", tripdetails.getAddress());
                values.put("PROGRAM", tripdetails.getProgram());
                values.put("LAT", tripdetails.getEmplat());
                values.put("LON", tripdetails.getEmplon());
                values.put("GENDER", tripdetails.getGender());
                values.put("SEQUENCENO", tripdetails.getSequenceno());
                values.put("STATUS", tripdetails.getStatus());
                values.put("PICKUPTIME", tripdetails.getPickuptime());
                values.put("MOBILENO", tripdetails.getMobileno());
                values.put("EMPCODE", tripdetails.getEmpcode());
                values.put("DEVICETOKEN", tripdetails.getDevicetoken().replace(";", ""));
                values.put("LOGINOTP", tripdetails.getLoginotp());
                values.put("LOGOUTOTP", tripdetails.getLogoutotp());
                db.insertOrThrow("emstripdetails", null, values);
                // The cursor is closed on each of the three return paths by hand, since there is
                // no finally block.
                cursor.close();
                return "success:" + tripdetails.getEmpid() + "_" + tripdetails.getTripcode();

            } else {
                cursor.close();
                return "alreadyexist" + tripdetails.getEmpid() + "_" + tripdetails.getTripcode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cursor.close();
            return "databaserror:" + e.getMessage() + tripdetails.getEmpid() + "_" + tripdetails.getTripcode();

        }
    }


    /**
     * Counts all employee rows in the table, across every trip code.
     */
    public long getEmployeeCount() {
        return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), "emstripdetails");
    }


    /**
     * Builds a geofence for one employee on the current trip from helper.currentTripId, using the
     * stored LAT and LON with "0" in the last position; returns null when that employee has no row
     * on that trip.
     */
    public SimpleGeofence selectEmployeeGeofence(String empid) {
        SimpleGeofence geofenceData;
        // With duplicate rows, the first by SEQUENCENO wins; the id is the bare EMPID with no type
        // suffix.
        String query = "SELECT * FROM emstripdetails WHERE TRIPCODE=? AND EMPID=? ORDER BY SEQUENCENO";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(helper.currentTripId()), String.valueOf(empid)});
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                geofenceData = new SimpleGeofence(cursor.getString(cursor.getColumnIndex("EMPID")), cursor.getString(cursor.getColumnIndex("LAT")), cursor.getString(cursor.getColumnIndex("LON")), "0");
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return geofenceData;
    }

    /**
     * config must hold at least six entries, because selectGeofence reads indexes 1 through 5.
     */
    public void selectGeofenceDetailsAsync(final String[] config, DatabaseHandler<HashMap<String, SimpleGeofence>> handler) {
        try {
            new DatabaseAsyncTask<HashMap<String, SimpleGeofence>>(handler) {
                @Override
                protected HashMap<String, SimpleGeofence> executeMethod() {
                    // The current trip id is read on the background thread at the moment the task
                    // runs, not when the wrapper is called.
                    return selectGeofence(helper.currentTripId(), config);
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a map keyed by id plus a type suffix. Example: config[1]="G", config[4]="150",
     * config[5]="0" and employees E1 and E2 give keys "G|3", "E1|1", "E2|1"; with config[5]="300"
     * the keys "E1|2" and "E2|2" are added.
     */
    private HashMap<String, SimpleGeofence> selectGeofence(String tripcode, String[] config) {
        HashMap<String, SimpleGeofence> geofence = new HashMap<>();
        String query = "SELECT * FROM emstripdetails WHERE TRIPCODE=? ORDER BY SEQUENCENO";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tripcode)});
        try {
            // type 3: the geofence described by the config entries
            geofence.put(config[1] + "|3",
                    new SimpleGeofence(config[1] + "|3", config[2], config[3], config[4]));

            // The config entry is added before this check, so the map always holds at least the
            // "|3" entry, even for a trip with no employees.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // type 1: each employee's location with the config[4] radius
                    geofence.put(cursor.getString(cursor.getColumnIndex("EMPID")) + "|1",
                            new SimpleGeofence(cursor.getString(cursor.getColumnIndex("EMPID")) + "|1",
                                    cursor.getString(cursor.getColumnIndex("LAT")),
                                    cursor.getString(cursor.getColumnIndex("LON")), config[4]));

                    // type 2: a second geofence per employee, only when config[5] is not "0"
                    if (!config[5].equals("0"))
                        geofence.put(cursor.getString(cursor.getColumnIndex("EMPID")) + "|2",
                                new SimpleGeofence(cursor.getString(cursor.getColumnIndex("EMPID")) + "|2",
                                        cursor.getString(cursor.getColumnIndex("LAT")),
                                        cursor.getString(cursor.getColumnIndex("LON")), config[5]));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // A HashMap keeps no order, so the SEQUENCENO ordering of the query does not carry
        // through; a repeated EMPID keeps the last row read.
        return geofence;
    }


    /**
     * The handler receives an empty list for a trip with no employees.
     */
    public void selectEmsEmpDetailsAsync(final String tripcode, DatabaseHandler<List<EmsEmployeeDetails>> handler) {
        try {
            new DatabaseAsyncTask<List<EmsEmployeeDetails>>(handler) {
                @Override
                protected List<EmsEmployeeDetails> executeMethod() {
                    return selectEmpDetails(tripcode);
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the trip's employees ordered by SEQUENCENO, never null; since SEQUENCENO is TEXT the
     * order is by string, so "10" comes before "2".
     */
    public List<EmsEmployeeDetails> selectEmpDetails(String tripcode) {
        EmsEmployeeDetails empDetails;
        List<EmsEmployeeDetails> empDetailsList = new ArrayList<>();
        String query = "SELECT * FROM emstripdetails WHERE TRIPCODE=? ORDER BY SEQUENCENO";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tripcode)});
        try {
            // Both checks guard the do-while, which reads the current row before moving on and so
            // needs a valid first row.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    empDetails = new EmsEmployeeDetails();
                    empDetails.setTripcode(cursor.getString(cursor.getColumnIndex("TRIPCODE")));
                    empDetails.setEmpid(cursor.getString(cursor.getColumnIndex("EMPID")));
                    empDetails.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                    empDetails.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
                    empDetails.setProgram(cursor.getString(cursor.getColumnIndex("PROGRAM")));
                    empDetails.setEmplat(cursor.getString(cursor.getColumnIndex("LAT")));
                    empDetails.setEmplon(cursor.getString(cursor.getColumnIndex("LON")));
                    empDetails.setGender(cursor.getString(cursor.getColumnIndex("GENDER")));
                    empDetails.setSequenceno(cursor.getString(cursor.getColumnIndex("SEQUENCENO")));
                    empDetails.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                    empDetails.setPickuptime(cursor.getString(cursor.getColumnIndex("PICKUPTIME")));
                    empDetails.setMobileno(cursor.getString(cursor.getColumnIndex("MOBILENO")));
                    empDetails.setEmpcode(cursor.getString(cursor.getColumnIndex("EMPCODE")));
                    empDetails.setDevicetoken(cursor.getString(cursor.getColumnIndex("DEVICETOKEN")));
                    empDetails.setLoginotp(cursor.getString(cursor.getColumnIndex("LOGINOTP")));
                    empDetails.setLogoutotp(cursor.getString(cursor.getColumnIndex("LOGOUTOTP")));
                    empDetailsList.add(empDetails);
                } while (cursor.moveToNext());
            }
        } finally {
            // There is no catch, so a read error propagates after the cursor is closed.
            cursor.close();
        }
        return empDetailsList;
    }


    /**
     * Deletes only the given trip's employees, with the trip code bound as an argument.
     */
    public void deleteEmsEmpDetails(String tripcode) {
        db.execSQL("delete from emstripdetails where TRIPCODE=?", new Object[]{String.valueOf(tripcode)});
    }

    /**
     * Unlike most wrappers, execute is not inside a try, so an exception from starting the task
     * reaches the caller.
     */
    public void insertShiftDetailsAsync(final ShiftDetails values, DatabaseHandler<Void> handler) {
        new DatabaseAsyncTask<Void>(handler) {
            @Override
            protected Void executeMethod() {
                insertShiftDetails(values);
                return null;
            }
        }.execute();
    }

    /**
     * Insert-or-update for the shift row: any existing row selects update by SHIFTID, which
     * changes only rows whose SHIFTID matches; an empty table selects insert.
     */
    public void insertShiftDetails(ShiftDetails shiftData) {
        String query = "SELECT * FROM shiftdetails ORDER BY id LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        try {
            ContentValues values = new ContentValues();
            values.put("SHIFTID", shiftData.getShiftid());
            values.put("SHIFTSTARTKM", shiftData.getStartkm());
            values.put("SHIFTSTARTTIME", shiftData.getStarttime());
            values.put("EMSJOBCOUNT", shiftData.getEmsjobcount());
            values.put("RACJOBCOUNT", shiftData.getRacjobcount());
            values.put("TAXIJOBCOUNT", shiftData.getTaxijobcount());
            values.put("EMSJOBKM", shiftData.getEmsjobkm());
            values.put("RACJOBTKM", shiftData.getRacjobkm());
            values.put("TAXIJOBKM", shiftData.getTaxijobkm());
            values.put("EMSDURATION", shiftData.getEmsduration());
            values.put("RACDURATION", shiftData.getRacduration());
            values.put("TAXIDURATION", shiftData.getTaxiduration());
            values.put("EMSREJECTCOUNT", shiftData.getEmsrejectcount());
            values.put("RACREJECTCOUNT", shiftData.getRacrejectcount());
            if (cursor.getCount() > 0)
                db.update("shiftdetails", values, "SHIFTID = ?", new String[]{String.valueOf(shiftData.getShiftid())});
            else
                db.insertOrThrow("shiftdetails", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();

    }

    /**
     * The handler receives null when no shift row exists.
     */
    public void selectShiftDetailsAsync(DatabaseHandler<ShiftDetails> handler) {
        new DatabaseAsyncTask<ShiftDetails>(handler) {
            @Override
            protected ShiftDetails executeMethod() {
                return selectShiftDetails();
            }
        }.execute();
    }

    /**
     * Reads the lowest-Id shift row into a ShiftDetails, or returns null when the table is empty.
     */
    private ShiftDetails selectShiftDetails() {
        ShiftDetails details = new ShiftDetails();
        String query = "SELECT * FROM shiftdetails ORDER BY id LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                details.setShiftid(cursor.getString(cursor.getColumnIndex("SHIFTID")));
                details.setStartkm(cursor.getString(cursor.getColumnIndex("SHIFTSTARTKM")));
                details.setStarttime(cursor.getString(cursor.getColumnIndex("SHIFTSTARTTIME")));
                details.setEmsjobcount(cursor.getString(cursor.getColumnIndex("EMSJOBCOUNT")));
                details.setRacjobcount(cursor.getString(cursor.getColumnIndex("RACJOBCOUNT")));
                details.setTaxijobcount(cursor.getString(cursor.getColumnIndex("TAXIJOBCOUNT")));
                details.setEmsjobkm(cursor.getString(cursor.getColumnIndex("EMSJOBKM")));
                details.setRacjobkm(cursor.getString(cursor.getColumnIndex("RACJOBTKM")));
                details.setTaxijobkm(cursor.getString(cursor.getColumnIndex("TAXIJOBKM")));
                details.setEmsduration(cursor.getString(cursor.getColumnIndex("EMSDURATION")));
                details.setRacduration(cursor.getString(cursor.getColumnIndex("RACDURATION")));
                details.setTaxiduration(cursor.getString(cursor.getColumnIndex("TAXIDURATION")));
                details.setEmsrejectcount(cursor.getString(cursor.getColumnIndex("EMSREJECTCOUNT")));
                details.setRacrejectcount(cursor.getString(cursor.getColumnIndex("RACREJECTCOUNT")));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return details;
    }

    /**
     * Has no try, so SQL errors reach the caller.
     */
    public void deleteShiftDetails() {
        db.execSQL("delete from shiftdetails");
    }

    /**
     * Adds value to the named column rather than replacing it. Example: EMSJOBCOUNT "3" plus value
     * "1" gives 4 through SQLite's numeric conversion, stored back as text "4" by the column's
     * TEXT affinity; "12.5" plus "3" gives "15.5".
     */
    public void updateShiftData(String columnNmae, String value, String shiftId) {
        // The column name is placed into the SQL text itself and must be a shiftdetails column;
        // only the amount and shift id are bound.
        String sql = "UPDATE shiftdetails SET " + columnNmae + " = "
                + columnNmae + " + ? WHERE SHIFTID = ?";
        String[] whereArgs = {value, shiftId};
        // Has no try, so an unknown column or other SQL error reaches the caller.
        db.execSQL(sql, whereArgs);
    }


    /**
     * Runs insertRACTripMasterDetails in the background with no try around execute, so a failure
     * to start the task reaches the caller.
     */
    public void insertRACTripDetailsAsync(final RACTripDetails values, DatabaseHandler<Void> handler) {
        new DatabaseAsyncTask<Void>(handler) {
            @Override
            protected Void executeMethod() {
                insertRACTripMasterDetails(values);
                return null;
            }
        }.execute();
    }

    /**
     * Unlike the EMS and shift upserts, the existence check is keyed on RACJOBNO, so each job
     * number keeps one row that is updated in place, and a new job number adds a row.
     */
    private void insertRACTripMasterDetails(RACTripDetails tripdetails) {
        String query = "SELECT * FROM ractripdetails WHERE RACJOBNO=? ORDER BY id LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tripdetails.getJobNo())});
        try {
            ContentValues values = new ContentValues();
            values.put("RACJOBNO", tripdetails.getJobNo());
            values.put("RACTRIPTYPE", tripdetails.getTripType());
            values.put("RACCUSTOMERNAME", tripdetails.getCustomerName());
            values.put("RACPICKUPTIME", tripdetails.getPickupTime());
            values.put("RACPICKUPLOCATION", tripdetails.getPickupLocation());
            values.put("RACDROPLOCATION", tripdetails.getDropLocation());
            values.put("RACPICKUPLATLON", tripdetails.getPickupLatlon());
            values.put("RACDROPLATLON", tripdetails.getDropLatlon());
            values.put("RACCUSTOMERMOBILE", tripdetails.getCustomerMobile());
            values.put("RACFAREPARAMS", tripdetails.getFareParams());
            values.put("RACBILLINGTYPE", tripdetails.getBillingType());
            values.put("RACGARAGELATLON", tripdetails.getGarageLatlon());
            values.put("RACATOBTYPE", tripdetails.getATOBType());
            values.put("RACATOBVALUE", tripdetails.getATOBValue());
            values.put("RACBTOCTYPE", tripdetails.getBTOCType());
            values.put("RACBTOCVALUE", tripdetails.getBTOCValue());
            values.put("RACCTODTYPE", tripdetails.getCTODType());
            values.put("RACCTODVALUE", tripdetails.getCTODValue());
            values.put("RACSERVERMESSAGE", tripdetails.getServerMessage());
            values.put("RACTRIPSTARTTIME", tripdetails.getTripStartTime());
            values.put("RACTRIPENDTIME", tripdetails.getTripEndTime());
            values.put("RACTRIPSTARTODOMETER", tripdetails.getTripStartOdometer());
            values.put("RACTRIPENDODOMETER", tripdetails.getTripEndOdometer());
            values.put("RACAVALUE", tripdetails.getAValue());
            values.put("RACBVALUE", tripdetails.getBValue());
            values.put("RACCVALUE", tripdetails.getCValue());
            values.put("RACDVALUE", tripdetails.getDValue());
            values.put("RACADURATION", tripdetails.getADuration());
            values.put("RACBDURATION", tripdetails.getBDuration());
            values.put("RACCDURATION", tripdetails.getCDuration());
            values.put("RACDDURATION", tripdetails.getDDuration());
            values.put("RACALATLON", tripdetails.getALatLon());
            values.put("RACBLATLON", tripdetails.getBLatLon());
            values.put("RACCLATLON", tripdetails.getCLatLon());
            values.put("RACDLATLON", tripdetails.getDLatLon());
            values.put("RACATOBDURATION", tripdetails.getATOBDuration());
            values.put("RACBTOCDURATION", tripdetails.getBTOCDuration());
            values.put("RACCTODDURATION", tripdetails.getCTODDuration());
            values.put("RACATOBGOOGLE", tripdetails.getATOBGoogle());
            values.put("RACBTOCGOOGLE", tripdetails.getBTOCGoogle());
            values.put("RACCTODGOOGLE", tripdetails.getCTODGoogle());
            if (cursor.getCount() > 0)
                db.update("ractripdetails", values, "RACJOBNO = ?", new String[]{String.valueOf(tripdetails.getJobNo())});
            else
                db.insertOrThrow("ractripdetails", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
    }

    /**
     * The handler receives null when the job number has no row.
     */
    public void selectRACDetailsAsync(final String jobno, DatabaseHandler<RACTripDetails> handler) {
        try {
            new DatabaseAsyncTask<RACTripDetails>(handler) {
                @Override
                protected RACTripDetails executeMethod() {
                    return selectRACTripDetails(jobno);
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the lowest-Id row for the job number into a RACTripDetails, or null when absent; read
     * errors propagate after the cursor is closed.
     */
    private RACTripDetails selectRACTripDetails(String jobno) {
        RACTripDetails details = new RACTripDetails();
        String query = "SELECT * FROM ractripdetails WHERE RACJOBNO=? ORDER BY id LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(jobno)});
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                details.setJobNo(cursor.getString(cursor.getColumnIndex("RACJOBNO")));
                details.setTripType(cursor.getString(cursor.getColumnIndex("RACTRIPTYPE")));
                details.setCustomerName(cursor.getString(cursor.getColumnIndex("RACCUSTOMERNAME")));
                details.setPickupTime(cursor.getString(cursor.getColumnIndex("RACPICKUPTIME")));
                details.setPickupLocation(cursor.getString(cursor.getColumnIndex("RACPICKUPLOCATION")));
                details.setDropLocation(cursor.getString(cursor.getColumnIndex("RACDROPLOCATION")));
                details.setPickupLatlon(cursor.getString(cursor.getColumnIndex("RACPICKUPLATLON")));
                details.setDropLatlon(cursor.getString(cursor.getColumnIndex("RACDROPLATLON")));
                details.setCustomerMobile(cursor.getString(cursor.getColumnIndex("RACCUSTOMERMOBILE")));
                details.setFareParams(cursor.getString(cursor.getColumnIndex("RACFAREPARAMS")));
                details.setBillingType(cursor.getString(cursor.getColumnIndex("RACBILLINGTYPE")));
                details.setGarageLatlon(cursor.getString(cursor.getColumnIndex("RACGARAGELATLON")));
                details.setATOBType(cursor.getString(cursor.getColumnIndex("RACATOBTYPE")));
                details.setATOBValue(cursor.getString(cursor.getColumnIndex("RACATOBVALUE")));
                details.setBTOCType(cursor.getString(cursor.getColumnIndex("RACBTOCTYPE")));
                details.setBTOCValue(cursor.getString(cursor.getColumnIndex("RACBTOCVALUE")));
                details.setCTODType(cursor.getString(cursor.getColumnIndex("RACCTODTYPE")));
                details.setCTODValue(cursor.getString(cursor.getColumnIndex("RACCTODVALUE")));
                details.setServerMessage(cursor.getString(cursor.getColumnIndex("RACSERVERMESSAGE")));
                details.setTripStartTime(cursor.getString(cursor.getColumnIndex("RACTRIPSTARTTIME")));
                details.setTripEndTime(cursor.getString(cursor.getColumnIndex("RACTRIPENDTIME")));
                details.setTripStartOdometer(cursor.getString(cursor.getColumnIndex("RACTRIPSTARTODOMETER")));
                details.setTripEndOdometer(cursor.getString(cursor.getColumnIndex("RACTRIPENDODOMETER")));
                details.setAValue(cursor.getString(cursor.getColumnIndex("RACAVALUE")));
                details.setBValue(cursor.getString(cursor.getColumnIndex("RACBVALUE")));
                details.setCValue(cursor.getString(cursor.getColumnIndex("RACCVALUE")));
                details.setDValue(cursor.getString(cursor.getColumnIndex("RACDVALUE")));
                details.setADuration(cursor.getString(cursor.getColumnIndex("RACADURATION")));
                details.setBDuration(cursor.getString(cursor.getColumnIndex("RACBDURATION")));
                details.setCDuration(cursor.getString(cursor.getColumnIndex("RACCDURATION")));
                details.setDDuration(cursor.getString(cursor.getColumnIndex("RACDDURATION")));
                details.setALatLon(cursor.getString(cursor.getColumnIndex("RACALATLON")));
                details.setBLatLon(cursor.getString(cursor.getColumnIndex("RACBLATLON")));
                details.setCLatLon(cursor.getString(cursor.getColumnIndex("RACCLATLON")));
                details.setDLatLon(cursor.getString(cursor.getColumnIndex("RACDLATLON")));
                details.setATOBDuration(cursor.getString(cursor.getColumnIndex("RACATOBDURATION")));
                details.setBTOCDuration(cursor.getString(cursor.getColumnIndex("RACBTOCDURATION")));
                details.setCTODDuration(cursor.getString(cursor.getColumnIndex("RACCTODDURATION")));
                details.setATOBGoogle(cursor.getString(cursor.getColumnIndex("RACATOBGOOGLE")));
                details.setBTOCGoogle(cursor.getString(cursor.getColumnIndex("RACBTOCGOOGLE")));
                details.setCTODGoogle(cursor.getString(cursor.getColumnIndex("RACCTODGOOGLE")));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return details;
    }

    /**
     * Clears every RAC job, not only the current one.
     */
    public void deleteRACTripDetails() {
        db.execSQL("delete from ractripdetails");
    }

    /**
     * Sets the named column to the bound value for one job; the unary + in the SQL leaves the
     * value unchanged, so for example "45" is stored as "45".
     */
    public void updateRACTripData(String columnNmae, String data, String jobno) {

        String sql = "UPDATE ractripdetails SET " + columnNmae + " =  + ? WHERE RACJOBNO = ?";
        String[] whereArgs = {data, jobno};
        if (db != null) {
            // Returns without writing when db is null or this thread already holds the database
            // lock, so in those cases the call has no effect and reports nothing.
            if (!db.isDbLockedByCurrentThread())
                db.execSQL(sql, whereArgs);
        }
    }


    /**
     * Stores last minus first, evaluated by SQLite. Both are placed into the SQL text as
     * expressions, so numbers or column names work: first "1200" and last "1275" give "SET
     * RACAVALUE = 1275-1200", which stores 75.
     */
    public void updateRACDiffValues(String columnName, String first, String last, String jobno) {
        String sql2 = "UPDATE ractripdetails SET " + columnName + " = " + last + "-" + first + " WHERE RACJOBNO = ?";
        String[] whereArgs2 = {jobno};
        // Logs the statement at error level with the job number written inline, even though the
        // executed statement binds it.
        log("UPDATE ractripdetails SET " + columnName + " = " + last + "-" + first + " WHERE RACJOBNO = " + jobno);
        if (db != null) db.execSQL(sql2, whereArgs2);
    }

    /**
     * Writes each statement under the tag "SQL QUERY STMT".
     */
    void log(String sql) {
        Log.e("SQL QUERY STMT", sql);
    }

    /**
     * Stores the whole minutes between two date-time expressions. start and end go into the SQL
     * text, so they must be column names or quoted literals; a gap of 0.0625 days gives 0.0625 *
     * 24 * 60 = 90, and the cast truncates 90.9 to 90.
     */
    public void updateRACTimeDiff(String columnName, String start, String end, String jobno) {
        String[] whereArgs = {jobno};
        // JulianDay returns NULL for text it cannot parse as a date-time, and the column then
        // becomes NULL.
        String sql = "UPDATE ractripdetails SET " + columnName + "=Cast((JulianDay(" + end + ") - JulianDay(" + start + ")) * 24 * 60 As Integer) WHERE RACJOBNO = ?";
        log(sql);
        db.execSQL(sql, whereArgs);
    }

    /**
     * A new formatter is built on each call, so concurrent AsyncTask callers never share one;
     * Locale.ENGLISH keeps the digits ASCII, and the device time zone applies.
     */
    private String currentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatter.format(new Date());
    }


    /**
     * Runs any SQL passed in and returns two slots. Slot 0 holds the result cursor only when it
     * has rows, left open and positioned on the first row for the caller to close, otherwise null.
     * Slot 1 holds a one-column "message" cursor containing "Success" or the exception text.
     */
    public ArrayList<Cursor> getData(String Query) {
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[]{"message"};
        ArrayList<Cursor> alc = new ArrayList<>(2);
        MatrixCursor Cursor2 = new MatrixCursor(columns);
        // Both slots are pre-filled with null so that set(0) and set(1) below are valid indexes.
        alc.add(null);
        alc.add(null);
        try {
            String maxQuery = Query;
            Cursor c = sqlDB.rawQuery(maxQuery, null);
            // "Success" is recorded as soon as rawQuery returns, before the row count is checked.
            Cursor2.addRow(new Object[]{"Success"});
            alc.set(1, Cursor2);
            if (null != c && c.getCount() > 0) {
                alc.set(0, c);
                c.moveToFirst();
            } else if (null != c) {
                // An empty result is closed here because it is not handed back.
                c.close();
            }
            return alc;
        } catch (SQLException sqlEx) {
            Log.d("printing exception", sqlEx.getMessage());
            // Prefixing "" turns a null exception message into the text "null" before it is stored
            // in the message cursor.
            Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
            alc.set(1, Cursor2);
            return alc;
        } catch (Exception ex) {
            Log.d("printing exception", ex.getMessage());
            Cursor2.addRow(new Object[]{"" + ex.getMessage()});
            alc.set(1, Cursor2);
            return alc;
        }
    }

    /**
     * Callback for the async wrappers; successful is false only when the worker threw a
     * RuntimeException, and result is then null.
     */
    public interface DatabaseHandler<T> {
        void onComplete(boolean successful, T result);
    }

    /**
     * Each wrapper subclasses this anonymously and supplies executeMethod; execute() runs tasks
     * one at a time on AsyncTask's serial executor, so work submitted from one thread runs in
     * order, for example an insert before a later select.
     */
    private static abstract class DatabaseAsyncTask<T> extends AsyncTask<Void, Void, T> {

        /**
         * Must be non-null, because onPostExecute calls it without a check.
         */
        private DatabaseHandler<T> handler;
        /**
         * Written on the background thread and read in onPostExecute once the task finishes; its
         * non-null value marks the run as failed.
         */
        private RuntimeException error;

        private DatabaseAsyncTask(DatabaseHandler<T> handler) {
            this.handler = handler;
        }

        @Override
        protected T doInBackground(Void... params) {
            try {
                // Runs on the AsyncTask worker thread, off the main thread.
                return executeMethod();
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are captured, since executeMethod declares no checked
                // exceptions; an Error is not caught here.
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            // Runs on the main thread after doInBackground, so callbacks can touch UI state.
            handler.onComplete(error == null, result);
        }

        /**
         * Performs the database work on the background thread; its return value becomes the
         * handler's result.
         */
        protected abstract T executeMethod();
    }
}
