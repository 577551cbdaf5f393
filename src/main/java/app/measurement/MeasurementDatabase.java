package app.measurement;

import d.c.a.n.reflection.ReflectionResult;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cell.scan.CellInfoSnapshot;
import app.measurement.schema.DataUseColumn;
import app.measurement.schema.TableColumn;
import d.c.a.n.task.ResultSource;
import app.util2.AppContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The {@code MeasurementDatabase} takes care of the communication with the SQLite database.
 * Implements a singleton pattern to avoid creating multiple database connections.
 */
public class MeasurementDatabase implements ResultSource
{
	/** The only {@code MeasurementDatabase} object in the entire project!! :) */
	public static MeasurementDatabase instance;

	/** Singleton helper for override the actual opening of the database. */
	public static MeasurementDbHelper dbHelper;

	/** This database is a Singleton for {@link MeasurementDatabase}. */
	public static SQLiteDatabase database;

	/**
	 * Creates a new MeasurementDatabase together with its database helper.
	 */
	public MeasurementDatabase()
	{
		// The helper is static, so every construction replaces the shared helper; getInstance
		// constructs at most once while instance stays set.
		dbHelper = new MeasurementDbHelper(AppContext.appContext);
	}

	/**
	 * Singleton helper function. Returns the single instance of {@link MeasurementDatabase}.
	 * Protect against multiple invocations of this Singleton.
	 *
	 */
	public static MeasurementDatabase getInstance()
	{
		// Both the instance and the shared database are checked, because the helper can exist
		// while the writable database has not been opened yet.
		if (instance == null || database == null) {

			synchronized (MeasurementDatabase.class) {

				// Checked again under the class lock so that two threads passing the outer test do
				// not each build a helper or open a second connection.
				if (instance == null)
					instance  = new MeasurementDatabase();



				if (database == null)
					database = dbHelper.getWritableDatabase();
			}
		}

		return instance;
	}

    public enum AggregationPeriod {
        /** Rows are grouped into hourly buckets. */
        HOUR,
        /** Rows are grouped into daily buckets. */
        DAY,
        ALL_TIME;

    }

	@Override
	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Aggregates rows of the {@code composite_measurements} table that were not taken during a
	 * call into the given network type table. The rows of the target table are replaced.
	 * This method does not delete any entries from the {@code composite_measurements} table.
	 *
	 * @param startId the first id to be aggregated
	 * @param endId the last id to be aggregated
	 * @param tableName The table to aggregate scan data to
	 * @param aggregationPeriod The time-period over which to aggregate
	 */
	public final void aggregateNetworkType(
			SQLiteDatabase database,
			int startId,
			int endId,
			String tableName,
			AggregationPeriod aggregationPeriod
	) {
		long value;
        // Bucket width in milliseconds: HOUR is 3600000, DAY and ALL_TIME both fall through to
        // 86400000.
        switch (aggregationPeriod) {
            case HOUR: {
                value = 60 * 60 * 1000L;
                break;
            }
            case DAY:
            default:
                value = 24 * 60 * 60 * 1000L;
                break;
        }

		// create scratch table
		String aggregated = tableName + "_temp";
		// Every statement swallows its own exception, so a failing step does not stop the later
		// ones; a failed insert still leads to the target table being emptied.
		String query = "drop table if exists " + aggregated + ";";
		try { database.execSQL(query); } catch (Exception ignore) {}
		// The scratch table starts as a copy of the current target rows, so earlier aggregates are
		// merged with the new range instead of being lost.
		query = "create table if not exists " + aggregated + " as select _id, TIME, NETWORK_TYPE, "
		+ "NETWORK_TYPE_INT, SS_STATE, SS_ROAMING, SAMPLES from " + tableName + ";";
		try { database.execSQL(query); } catch (Exception ignore) {}

		// insert scan data
		query = "insert into " + aggregated + " select null,"
                + value
                + "*(cast("
                + TableColumn.TIME
                + "/"
                + value
                + " as integer)), "
                + TableColumn.NETWORK_TYPE
                + ", "
                + TableColumn.NETWORK_TYPE_INT
                + ", "
                + TableColumn.SS_STATE
                + ", "
                + TableColumn.SS_ROAMING
                + ", count(*) from "
                + "composite_measurements"
                + " where _id>="
                + String.valueOf(startId)
                + " and _id<="
				+ String.valueOf(endId)
                + " and "
                + "(CALL_STATE<1 or CALL_STATE is null)"
                + " group by 2,3,4,5,6;";
		try { database.execSQL(query); } catch (Exception e) {

        }

		// delete previous entries in target table
		query = "delete from " + tableName + ";";
		try { database.execSQL(query); } catch (Exception e) {  }

		// insert new entries to be aggregated
		query = "insert into " + tableName + " (_id, TIME,NETWORK_TYPE,NETWORK_TYPE_INT,"
		+ "SS_STATE,SS_ROAMING,SAMPLES)  select null,"
        + TableColumn.TIME
        + ", "
                + TableColumn.NETWORK_TYPE
                + ", "
                + TableColumn.NETWORK_TYPE_INT
                + ", "
                + TableColumn.SS_STATE
                + ", "
                + TableColumn.SS_ROAMING
                + ", sum("
                + TableColumn.SAMPLES
                + ") from "
                + aggregated
                + " group by 2,3,4,5,6;";
		try { database.execSQL(query); } catch (Exception e) {  }

		query = "drop table " + aggregated + ";";
		try { database.execSQL(query); } catch (Exception ignore) {}

	}


	/**
	 * Aggregates the transferred bytes of the {@code composite_measurements} table per
	 * network connection type and direction into the given data use table. The rows of the
	 * target table are replaced.
	 * This method does not delete any entries from the {@code composite_measurements} table.
	 *
	 * @param startId the first id to be aggregated
	 * @param endId the last id to be aggregated
	 * @param tableName The table to aggregate scan data to
	 * @param aggregationPeriod The time-period over which to aggregate
	 */
	public static void aggregateDataUse(
			SQLiteDatabase database,
			int startId,
			int endId,
			String tableName,
			AggregationPeriod aggregationPeriod
	) {
		long value;
        switch (aggregationPeriod) {
            case HOUR:
                value = 60 * 60 * 1000L;
                break;
            case DAY:
            default:
                value = 24 * 60 * 60 * 1000L;
                break;
        }
		// Despite its name this holds the bucket width, which is one hour for HOUR.
		long oneDay = value;

		// create scratch table
		String aggregated = tableName + "_temp";
		String query = "drop table if exists " + aggregated + ";";
		try { database.execSQL(query); } catch (Exception ignore) {}
		query = "create table " + aggregated + " as select _id, TIME, NETWORK_CONNECTION_TYPE, "
		+ "DIRECTION, MIN, MAX, TOTAL from " + tableName + ";";
		try { database.execSQL(query); } catch (Exception ignore) {}

		// insert scan data
		HashMap<String, String> traffic = new HashMap<>();
		traffic.put(TransferDirection.UPLOAD.name(), "TX");
		traffic.put(TransferDirection.DOWNLOAD.name(), "RX");
		HashMap<String, String> netType = new HashMap<>();
		netType.put("0", "CELL");
		netType.put("1", "WIFI");
		// One insert per direction and connection type: four in total, each reading the cumulative
		// counter column named after the pair, e.g. DT_TOT_TX_BYTES_WIFI for upload over type 1.
		for (String direction : traffic.keySet()) {
			for (String type : netType.keySet()) {
				String ntName = netType.get(type);
				String plus = traffic.get(direction);
                // MIN and MAX are the lowest and highest cumulative counter seen in each bucket;
                // TOTAL stays null here and is computed in the final insert.
                query = new StringBuilder().append("insert into ").append(aggregated).append(" select null,  ").append(
                        Math.round(oneDay))
                        .append("*(cast(")
                        .append("TIME").append("/").append(oneDay)
                        .append(" as integer)),  ")
                        .append(type)
                        .append(" as NETWORK_CONNECTION_TYPE,  \"")
                        .append(direction)
                        .append("\" as DIRECTION,  min(DT_TOT_")
                        .append(plus)
                        .append("_BYTES_")
                        .append(ntName)
                        .append("),  max(DT_TOT_")
                        .append(plus)
                        .append("_BYTES_")
                        .append(ntName)
                        .append("),  null from ")
                        .append("composite_measurements")
                        .append(" where _id>=")
                        .append(String.valueOf(startId))
                        .append(" and _id<=")
                        .append(String.valueOf(endId))
                        .append(" group by 2,3,4;").toString();
				try { database.execSQL(query); } catch (Exception ignore) {}
			}
		}

		// delete previous entries in target table
		query = "delete from " + tableName + ";";
		try { database.execSQL(query); } catch (Exception ignore) {}

		// insert new entries to be aggregated
		String grouped = "(select TIME, NETWORK_CONNECTION_TYPE, DIRECTION, min(MIN) as MIN, "
		+ "max(MAX) as MAX from " + aggregated + " group by 1,2,3)";
		query = "insert into " + tableName + " (_id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, "
		+ "MIN, MAX, TOTAL) select null, bbb.TIME, bbb.NETWORK_CONNECTION_TYPE, bbb.DIRECTION, "
		+ "case when aaa.MAX is null then bbb.MIN else aaa.MAX end, bbb.MAX, bbb.MAX - (case "
		+ "when (aaa.MAX is null or (aaa.MAX>bbb.MAX)) then bbb.MIN else aaa.MAX end) from "
		+ grouped + " bbb "
		+ " left join  " + grouped + " aaa on bbb.time = aaa.time+" + oneDay
		+ " and bbb.DIRECTION = aaa.DIRECTION "
		+ " and bbb.NETWORK_CONNECTION_TYPE = aaa.NETWORK_CONNECTION_TYPE "
		+ " group by 2,3,4;";
		try { database.execSQL(query); } catch (Exception ignore) {}

		// delete scratch table
		query = "drop table " + aggregated + ";";
		try { database.execSQL(query); } catch (Exception ignore) {}
	}

	/**
	 * Deletes old rows from the given table and vacuums the database. Daily tables keep
	 * 31 days, all other tables keep one day.
	 */
	public final void deleteOldRecords(String tableName, long aggregationPeriod) {

		long now = System.currentTimeMillis();

		// 86400000 is one day in milliseconds and 2678400000 is 31 days, so daily tables keep 31
		// days and all others one day.
		long lastTime = aggregationPeriod == 86400000L
            ? now - 2678400000L : now - 86400000L;

        SQLiteDatabase database = MeasurementDatabase.database;
		String query;
        query = "delete from " + tableName + " where " + TableColumn.TIME + "< " + String.valueOf(lastTime);
		try { database.execSQL(query); } catch (Exception ignore) {}


		// Vacuum rebuilds the file so space freed by the delete is returned; it runs even when the
		// delete failed.
		query = "vacuum;";
		try { database.execSQL(query); } catch (Exception ignore) {}


	}



	public static class MeasurementDbHelper extends SQLiteOpenHelper
	{
		/**
		 * Constructor of a database helper.
		 * @param context The current context
		 */
		public MeasurementDbHelper(Context context)
		{
			// The version number passed here drives onUpgrade and onDowngrade whenever it differs
			// from the stored one.
			super(context, "measurements", null, 3065000);
		}

		public final void execAll(SQLiteDatabase db, List<String> statements) {
			for(String statement: statements) {
				db.execSQL(statement);
			}
		}

		/**
		 * Create new tables for this database. Please note that the serial primary
		 * keys are called {@code _id}.
		 *
		 * @param db The new database
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			ArrayList<String> queries = new ArrayList<>();
			StringBuilder q;

			// create Cell table
			q = new StringBuilder().append("create table ").append("cell_scan").append(
			" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
							.append(AppContext.columnDefinitions(CellScanColumn.values()) + ", " + AppContext.columnDefinitions(CellInfoSnapshot.CellInfoKey.values()))
							.append(" )");
			queries.add(q.toString());

			// create Composite table
			q = new StringBuilder().append("create table ").append("composite_measurements").append(
			" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(AppContext.allColumnDefinitions()).append(",").append(AppContext.dataColumnDefinitions()).append(" )");
			queries.add(q.toString());

			// create Reflection table
			queries.add("create table reflection (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ AppContext.columnDefinitions(ReflectionResult.ReflectionResultKey.values()) + ","
					+ AppContext.dataColumnDefinitions() + " )");

			// create aggregated tables
			q = new StringBuilder().append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(
			AppContext.columnDefinitions(TableColumn.values())).append( " )");
			String temp = q.toString();

			queries.add("create table " + "network_type_hour" + temp);
			queries.add("create table " + "network_type_day" + temp);

			q = new StringBuilder().append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(
			AppContext.columnDefinitions(DataUseColumn.values())).append( " )");
			temp = q.toString();

			queries.add("create table " + "data_use_hour" + temp);
			queries.add("create table " + "data_use_day" + temp);

			// Each create statement runs on its own, so a failing table does not stop the rest
			// from being created.
			for(String query: queries) {
				try { db.execSQL(query); } catch (Exception ignore) {}
			}
		}

		/**
		 * Upgrade an existing database to a new version. Columns are added and dropped as
		 * needed; if that fails, all tables are dropped and created again. Overwritten from
		 * {@code SQLiteOpenHelper}.
		 *
		 * @param db The SQLiteDatabase that is to be upgraded
		 * @param oldVersion The version code of the old database
		 * @param newVersion The version code of the new database
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String message = "onUpgrade() called with: db = [" + db + "], oldVersion = [" + oldVersion
			+ "], newVersion = [" + newVersion + "]";

			List<String> stmts = AppContext.alterTableStatements(newVersion, oldVersion, "composite_measurements");
			List<String> deleteColumnStmts = AppContext.alterVersionTableStatements(newVersion, oldVersion, "composite_measurements");
			stmts.addAll(deleteColumnStmts);

			// Column changes are applied table by table; any SQLException drops every table,
			// including the legacy wifi_scan, and recreates the schema, losing all stored rows.
			try {
                execAll(db, stmts);
				execAll(db, AppContext.buildAlterStatements(newVersion, oldVersion, "cell_scan", CellInfoSnapshot.CellInfoKey.values()));
				execAll(db, AppContext.buildAlterStatements(newVersion, oldVersion, "network_type_hour", TableColumn.values()));
				execAll(db, AppContext.buildAlterStatements(newVersion, oldVersion, "network_type_day", TableColumn.values()));
				execAll(
                        db,
                        AppContext.buildAlterStatements(
                                newVersion, oldVersion, "data_use_hour", DataUseColumn.values()
                        )
                );
				execAll(
                        db,
                        AppContext.buildAlterStatements(
                                newVersion, oldVersion, "data_use_day", DataUseColumn.values()
                        )
                );
			} catch (SQLException sqlE) {
				String[] DATABASE_TABLES = {"wifi_scan", "cell_scan", "composite_measurements", "network_type_hour", "network_type_day", "data_use_hour", "data_use_day"};
                for (String table : DATABASE_TABLES) {
                    String query = "drop table if exists " + table;
                    try {
                        db.execSQL(query);
                    } catch (Exception ignore) {
                    }
                }
				onCreate(db);
				return;
			}
			try {
				// Reached only when all migrations succeeded; the wifi_scan table is removed
				// either way.
				db.execSQL("drop table if exists wifi_scan");
			} catch (Exception ignore) {
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A downgrade runs the same column add and drop logic as an upgrade, with the version
			// numbers passed through unchanged.
			onUpgrade(db, oldVersion, newVersion);
		}
	}

}
