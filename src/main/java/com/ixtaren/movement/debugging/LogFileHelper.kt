/*
 * Builds the files attached to a debug report and returns content URIs for sharing them. buildLogs
 * calls four builders in a fixed order and guards each one, so a failing builder is logged and its
 * file is simply missing from the result. Three builders write text into a file made by
 * DebuggingFileProvider through buildAttachmentFileUri, and the database builder copies the SDK
 * database file instead. The network-log builder reads every row of the transactions table in
 * chucker.db and serializes the rows to JSON with Gson.
 */
package com.ixtaren.movement.debugging

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.ixtaren.internal.util.DateTimeUtils
import com.ixtaren.internal.util.FsLog
import com.ixtaren.movement.DebugLogItem
import com.ixtaren.movement.MovementSdk
import com.ixtaren.movement.debugging.chucker.TransactionDao
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogFileHelper {

    private fun buildAttachmentFileUri(context: Context, fileName: String, data: String): Uri? {
        // Yields null without writing when no shared file could be created; otherwise writeText
        // replaces any earlier content and the provider maps the file to a URI.
        return DebuggingFileProvider.createSharedFile(context, fileName)?.apply {
            writeText(data)
        }?.let {
            DebuggingFileProvider.getUriForFile(context, it)
        }
    }

    @JvmStatic
    fun buildChuckLogsFile(context: Context, fileName: String): Uri? {
        val databasePath = context.getDatabasePath("chucker.db").absolutePath
        // use closes both the database and the cursor even if reading throws; any exception goes
        // on to the caller.
        return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE)?.use { db ->
            db.query("transactions", null, null, null, null, null, null)?.use { cursor ->
                val transactionDaos = arrayListOf<TransactionDao>()
                // moveToFirst returns false for an empty table, and an empty JSON array is then
                // written.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        transactionDaos.add(cursorToTransactionDao(cursor))
                        cursor.moveToNext()
                    }
                }
                buildAttachmentFileUri(context, fileName, Gson().toJson(transactionDaos))
            }
        }
    }

    @JvmStatic
    fun buildPilgrimDatabaseFile(context: Context): Uri? {
        val file = context.getDatabasePath("pilgrimsdk.db").absoluteFile
        // Shares a copy of the database under a .txt name rather than the database file itself.
        val copiedFile = DebuggingFileProvider.copyToFileProvider(context, file,"pilgrimsdk.txt")
        return DebuggingFileProvider.getUriForFile(context, copiedFile)
    }

    @JvmStatic
    fun buildPilgrimDebugInfoFile(context: Context, fileName: String): Uri? {
        return buildAttachmentFileUri(context, fileName, MovementSdk.getDebugInfo())
    }

    @JvmStatic
    fun buildPilgrimLogsFile(context: Context, fileName: String, logs: List<DebugLogItem>): Uri? {
        // hh is the 12-hour hour and the pattern has no AM/PM marker.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US)
        val stringBuilder = StringBuilder()
        // Each entry is written as its formatted timestamp, a newline, then the item's toString;
        // nothing is appended after the toString text.
        logs.forEach {
            stringBuilder.append(dateFormat.format(Date(it.timestamp)))
            stringBuilder.append('\n')
            stringBuilder.append(it.toString())
        }
        return buildAttachmentFileUri(context, fileName, stringBuilder.toString())
    }

    private fun cursorToTransactionDao(cursor: Cursor): TransactionDao {
        // Reads columns by position and skips index 0, so the table's column order must match the
        // TransactionDao constructor's parameters. Integer columns 14 and 22 become true when
        // non-zero.
        return TransactionDao(
                cursor.getLong(1),
                cursor.getLong(2),
                cursor.getLong(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getLong(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13),
                cursor.getInt(14) != 0,
                cursor.getInt(15),
                cursor.getString(16),
                cursor.getString(17),
                cursor.getLong(18),
                cursor.getString(19),
                cursor.getString(20),
                cursor.getString(21),
                cursor.getInt(22) != 0
        )
    }

    // Each attachment is built independently; ones that fail are logged and left out.
    fun buildLogs(context: Context, logs: List<DebugLogItem>, fileSufix: String = DateTimeUtils.getNowStringInFormat("yyyyMMddHHmmss")): List<Uri> {
        // All names in one call share the timestamp suffix, so a report's files group together.
        // Catching Throwable keeps one failure from stopping the rest, and listOfNotNull drops
        // failed entries. The result holds up to four URIs in this order: debug info, network
        // logs, SDK logs, database.
        return listOfNotNull(
                try {
                    // Builds the name from desc, a hyphen, a space and the suffix; for example, a
                    // suffix S gives "Pilgrim SDK Debug Info- S.txt".
                    fun getFileName(desc: String) = "$desc- $fileSufix.txt"
                    buildPilgrimDebugInfoFile(context,  getFileName("Pilgrim SDK Debug Info"))
                } catch (e: Throwable) {
                    FsLog.e("Could not generate SDK Debug Logs", e)
                    null
                },
                try {
                    buildChuckLogsFile(context, "Chuck SDK Logs - $fileSufix.json")
                } catch (e: Throwable) {
                    FsLog.e("Could not generate SDK ChuckLogs", e)
                    null
                },
                try {
                    buildPilgrimLogsFile(context, "Pilgrim SDK Logs - $fileSufix.txt", logs)
                } catch (e: Throwable) {
                    FsLog.e("Could not generate SDK Logs", e)
                    null
                },
                try {
                    // The database copy is always named pilgrimsdk.txt, whatever the suffix.
                    buildPilgrimDatabaseFile(context)
                } catch (e: Throwable) {
                    FsLog.e("Couldnt get database file", e)
                    null
                })
    }
}
