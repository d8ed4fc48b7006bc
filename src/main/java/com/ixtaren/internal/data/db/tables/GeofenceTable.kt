/*
 * Stores Geofence objects in a SQLite table, keeping list, map, boundary and venue fields as JSON
 * text. insertGeofences binds each geofence to one compiled INSERT inside a single transaction.
 * CURSOR_READER parses the same columns back, using empty lists, an empty map or a zero-radius
 * circle at the origin when stored text is missing. The column order in INSERT_SQL must match the
 * bind indexes 1 to 11 in bindGeofence. When a column check fails, the migrations drop and
 * recreate the table and then clear the cached PilgrimConfig2 state.
 */
package com.ixtaren.internal.data.db.tables

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteStatement
import com.ixtaren.api.types.LatLng
import com.ixtaren.api.types.Venue
import com.ixtaren.api.types.geofence.Boundary
import com.ixtaren.api.types.geofence.CircularBoundary
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceType
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.pilgrim.PilgrimConfig2
import com.ixtaren.internal.util.FsLog
import com.google.gson.reflect.TypeToken
import storage.CursorReader
import storage.DbUtils
import storage.Migration
import storage.TableProvider

class GeofenceTable(database: TableProvider) : FsqTable(database) {

    companion object {

        private const val SCHEMA_V8 = 8
        private const val SCHEMA_V9 = 9
        private const val SCHEMA_V10 = 10
        private const val SCHEMA_V11 = 11
        /**
         * Feeds lastSchemaChangedVersion and equals the version returned by the last migration in
         * getMigrations, so the two stay paired.
         */
        const val SCHEMA_VERSION = 55
        const val TABLE_NAME = "geofences"
        const val COLUMN_ID = "id"
        private const val COLUMN_VENUE_ID = "venueid"
        private const val COLUMN_CATEGORY_IDS = "categoryids"
        private const val COLUMN_CHAIN_IDS = "chainids"
        private const val COLUMN_PARTNER_VENUE_ID = "partnervenueid"
        private const val COLUMN_GEOFENCE_AREA = "geofence_area"
        private const val COLUMN_DWELL = "dwell"
        private const val COLUMN_VENUE = "venue"
        private const val COLUMN_TYPE = "type"
        private const val COLUMN_NAME = "name"
        private const val COLUMN_PROPERTIES = "properties"

        /**
         * Uses the same order as createTableSql and INSERT_SQL. allGeofences passes null columns
         * to its query, so it does not read this array.
         */
        private val ALL_COLUMNS =
                arrayOf(
                        COLUMN_ID,
                        COLUMN_VENUE_ID,
                        COLUMN_CATEGORY_IDS,
                        COLUMN_CHAIN_IDS,
                        COLUMN_PARTNER_VENUE_ID,
                        COLUMN_GEOFENCE_AREA,
                        COLUMN_DWELL,
                        COLUMN_VENUE,
                        COLUMN_TYPE,
                        COLUMN_NAME,
                        COLUMN_PROPERTIES)

        @JvmField
        val CURSOR_READER: CursorReader =
                object : CursorReader {

                    // Builds one Geofence from the cursor's current row; the unchecked cast to T
                    // means callers must ask for Geofence. The id and type columns are NOT NULL in
                    // createTableSql, which is what the two !! below rely on.
                    override fun <T : Any?> read(cursor: Cursor): T {

                        val venueId = DbUtils.getString(cursor, COLUMN_VENUE_ID)
                        val categoryIds =
                                DbUtils.getString(cursor, COLUMN_CATEGORY_IDS).let {
                                    // A missing value and the literal text null both yield an
                                    // empty list instead of being parsed.
                                    if (!it.isNullOrEmpty() && it != "null")
                                            Fson.fromJson<List<String>>(it, ComponentElement())
                                    else emptyList()
                                }

                        val chainIds =
                                DbUtils.getString(cursor, COLUMN_CHAIN_IDS).let {
                                    if (!it.isNullOrEmpty() && it != "null")
                                            Fson.fromJson<List<String>>(
                                                    it,
                                                    ChainIdsElement(),
                                            )!!
                                    else emptyList()
                                }
                        val partnerVenueId = DbUtils.getString(cursor, COLUMN_PARTNER_VENUE_ID)

                        val boundary: Boundary =
                                DbUtils.getString(cursor, COLUMN_GEOFENCE_AREA).let {
                                    // A row without a stored area gets a placeholder circle
                                    // centred at 0,0 with radius 0 rather than failing.
                                    if (it.isNullOrEmpty()) CircularBoundary(LatLng(0.0, 0.0), 0.0)
                                    else Fson.fromJson<Boundary>(it, BoundaryElement())!!
                                }

                        val dwellTime = DbUtils.getLong(cursor, COLUMN_DWELL)

                        val venue = DbUtils.getString(cursor, COLUMN_VENUE)
                        val id = DbUtils.getString(cursor, COLUMN_ID)!!

                        // valueOf throws IllegalArgumentException when the stored text is not the
                        // name of a GeofenceType constant, so one bad row aborts the read.
                        val geofenceType =
                                DbUtils.getString(cursor, COLUMN_TYPE)!!.let {
                                    GeofenceType.valueOf(it)
                                }

                        val name = DbUtils.getString(cursor, COLUMN_NAME)
                        // A null column gives an empty map, and so does a parse that returns null,
                        // because the elvis applies to the whole let chain.
                        val properties =
                                DbUtils.getString(cursor, COLUMN_PROPERTIES)
                                        ?.let { Fson.fromJson<Map<String, String>>(it, PropertiesElement()) }
                                        ?: emptyMap()

                        // Arguments are positional, so their order must follow the Geofence
                        // constructor; the venue JSON is parsed inline here.
                        return Geofence(
                                id,
                                name,
                                venueId,
                                categoryIds,
                                chainIds,
                                partnerVenueId,
                                boundary,
                                dwellTime,
                                Fson.fromJson(venue, VenueElement()),
                                geofenceType,
                                properties
                        ) as T
                    }
                }

        /**
         * SQLiteStatement bind indexes are 1-based; only 1 to 7 are named, and bindGeofence uses
         * literals 8 to 11 for the rest.
         */
        private const val BIND_INDEX_1 = 1
        private const val BIND_INDEX_2 = 2
        private const val BIND_INDEX_3 = 3
        private const val BIND_INDEX_4 = 4
        private const val BIND_INDEX_5 = 5
        private const val BIND_INDEX_6 = 6
        private const val BIND_INDEX_7 = 7

        /**
         * Eleven placeholders, in the same column order as the bind indexes in bindGeofence.
         */
        private const val INSERT_SQL =
                "INSERT INTO $TABLE_NAME " +
                        "($COLUMN_ID, $COLUMN_VENUE_ID, $COLUMN_CATEGORY_IDS, $COLUMN_CHAIN_IDS, $COLUMN_PARTNER_VENUE_ID, " +
                        "$COLUMN_GEOFENCE_AREA, $COLUMN_DWELL, $COLUMN_VENUE, $COLUMN_TYPE, $COLUMN_NAME, $COLUMN_PROPERTIES) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

        /**
         * Called by each migration after it rebuilds the table.
         */
        private fun resetDependentCaches(table: GeofenceTable) {
            table.resetPilgrimConfig()
        }

        fun getAllColumns(): Array<String> {
            return ALL_COLUMNS
        }
    }

    /**
     * IF NOT EXISTS makes the statement a no-op on an existing table. No primary key or unique
     * constraint is declared, so duplicate ids are stored as separate rows.
     */
    private val createTableSql =
            "CREATE TABLE IF NOT EXISTS $TABLE_NAME " +
                    "($COLUMN_ID TEXT NOT NULL, $COLUMN_VENUE_ID TEXT, $COLUMN_CATEGORY_IDS TEXT, $COLUMN_CHAIN_IDS TEXT, " +
                    "$COLUMN_PARTNER_VENUE_ID TEXT, $COLUMN_GEOFENCE_AREA TEXT, $COLUMN_DWELL INTEGER , $COLUMN_VENUE TEXT, " +
                    "$COLUMN_TYPE TEXT NOT NULL ,$COLUMN_NAME TEXT, $COLUMN_PROPERTIES TEXT);"

    private val lastSchemaChangedVersion = SCHEMA_VERSION

    private val tableName = TABLE_NAME

    /**
     * A null category or chain list is written as the JSON of an empty list, so reads get an empty
     * list rather than null.
     */
    private fun bindGeofence(stmt: SQLiteStatement, geofence: Geofence) {
        DbUtils.bindString(stmt, BIND_INDEX_1, geofence.id)
        DbUtils.bindString(stmt, BIND_INDEX_2, geofence.venueId)
        val categoryIds: List<String> = geofence.categoryIds ?: emptyList()
        val categoryIdsJson: String? =
                Fson.toJson<List<String>>(categoryIds, CategoryIdsTypeToken())
        val chainIds: List<String> = geofence.chainIds ?: emptyList()
        val chainIdsJson = Fson.toJson(chainIds, ChainIdsTypeToken())
        DbUtils.bindString(stmt, BIND_INDEX_3, categoryIdsJson)
        DbUtils.bindString(stmt, BIND_INDEX_4, chainIdsJson)
        DbUtils.bindString(stmt, BIND_INDEX_5, geofence.partnerVenueId)
        DbUtils.bindString(stmt, BIND_INDEX_6, Fson.toJson(geofence.boundary, BoundaryTypeToken()))
        stmt.bindLong(BIND_INDEX_7, geofence.dwellTime)
        DbUtils.bindString(stmt, 8, Fson.toJson(geofence.venue, VenueTypeToken()))
        DbUtils.bindString(stmt, 9, geofence.type.name)
        DbUtils.bindString(stmt, 10, geofence.name)
        DbUtils.bindString(stmt, 11, Fson.toJson(geofence.properties, PropertiesTypeToken()))
    }

    /**
     * Each token carries its full generic type to Gson, which type erasure would otherwise lose
     * for List<String> and Map<String, String>.
     */
    private class CategoryIdsTypeToken : TypeToken<List<String>>()

    private class PropertiesTypeToken : TypeToken<Map<String, String>>()

    private class ChainIdsTypeToken : TypeToken<List<String>>()

    private class BoundaryTypeToken : TypeToken<Boundary>()

    private class VenueTypeToken : TypeToken<Venue>()

    // Clears the cached config so that it is fetched again after the table is rebuilt
    private fun resetPilgrimConfig() {
        val config = PilgrimConfig2.getInstance()
        config.setConfig(null)
        config.setRefreshRequired(true)
        config.setConfigSource(null)
    }

    /**
     * Writes every geofence in one transaction; an empty list returns before any transaction is
     * opened.
     */
    fun insertGeofences(db: SQLiteDatabase, geofenceList: List<Geofence>) {
        if (geofenceList.isEmpty()) {
            return
        }
        try {
            db.beginTransaction()
            // Compiled once and reused for every row; each bindGeofence call overwrites the
            // previous row's values before execute.
            val statement = db.compileStatement(INSERT_SQL)
            for (geofence in geofenceList) {
                bindGeofence(statement, geofence)
                statement.execute()
            }
            // Reached only if every row executed. If any row throws, the exception is logged and
            // swallowed, and endTransaction then rolls back all rows from this call.
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            FsLog.e("GeofencesV2 Table", "Failed to add geofence, perhaps a migration hasn't ocurred yet?")
        } catch (e: Exception) {
            FsLog.e("GeofencesV2 Table", "Failed to add geofence")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Writes through the table's own database handle.
     */
    fun addGeofences(list: List<Geofence>) {
        insertGeofences(this.database, list)
    }

    fun clear() {
        reset(this.database)
    }

    /**
     * Each access runs a fresh query over all columns and all rows, and converts every row with
     * CURSOR_READER.
     */
    val allGeofences: List<Geofence>
        get() {
            return DbUtils.readAll<Geofence>(
                    this.readableDatabase.query(TABLE_NAME, null, null, null, null, null, null),
                    CURSOR_READER
            )
        }

    override fun getCreateTableSQL(): String {
        return createTableSql
    }

    override fun getLastSchemaChangedVersion(): Int {
        return lastSchemaChangedVersion
    }

    /**
     * Every rebuild below drops the table, so it discards all stored geofences.
     */
    override fun getMigrations(): List<Migration> {
        return listOf(
                object : Migration {
                    override fun version(): Int {
                        return 46
                    }

                    override fun migrate(db: SQLiteDatabase) {
                        // The geofencesv2 table is dropped unconditionally; geofences is rebuilt
                        // only when it lacks the type column.
                        db.execSQL("DROP TABLE IF EXISTS geofencesv2")
                        if (!DbUtils.hasColumn(db, tableName, COLUMN_TYPE)) {
                            db.execSQL("DROP TABLE IF EXISTS " + tableName)
                            createTable(db)
                            GeofenceTable.resetDependentCaches(this@GeofenceTable)
                        }
                    }
                },
                object : Migration {
                    override fun version(): Int {
                        return 48
                    }

                    override fun migrate(db: SQLiteDatabase) {
                        if (DbUtils.isColumnPresent(db, tableName, COLUMN_ID)) {
                            db.execSQL("DROP TABLE IF EXISTS " + tableName)
                            createTable(db)
                            GeofenceTable.resetDependentCaches(this@GeofenceTable)
                        }
                    }
                },
                object : Migration {
                    override fun version(): Int {
                        return 55
                    }

                    override fun migrate(db: SQLiteDatabase) {
                        // Rebuilds when the properties column, the last one in createTableSql, is
                        // missing.
                        if (!DbUtils.hasColumn(db, tableName, COLUMN_PROPERTIES)) {
                            db.execSQL("DROP TABLE IF EXISTS " + tableName)
                            createTable(db)
                            GeofenceTable.resetDependentCaches(this@GeofenceTable)
                        }
                    }
                }
        )
    }

    override fun getTableName(): String {
        return tableName
    }

    /**
     * Returns 0 instead of throwing when the count query raises SQLiteException, for example when
     * the table does not exist.
     */
    fun getCount(): Long {
        var queryNumEntries: Long
        try {
            queryNumEntries =
                    DatabaseUtils.queryNumEntries(this.readableDatabase, TABLE_NAME)
        } catch (e: SQLiteException) {
            queryNumEntries = 0
        }
        return queryNumEntries
    }
}
