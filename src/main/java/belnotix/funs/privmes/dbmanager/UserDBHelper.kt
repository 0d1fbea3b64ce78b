package belnotix.funs.privmes.dbmanager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the "applockdb" database and owns the schema for the app, private file and bookmark
 * tables.
 */
class UserDBHelper : SQLiteOpenHelper {

    companion object {
        private val versonNumber = 2
        private val APPLOCKNAME = "applockdb"
    }

    /**
     * Raising versonNumber makes existing installs run onUpgrade the next time the database is
     * opened.
     */
    public constructor(context: Context) : super(context, APPLOCKNAME, null, versonNumber) {
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createAppTable())
        db.execSQL(createPrivateFileTable())
        db.execSQL(createBookMakesTable())
    }

    private fun createBookMakesTable(): String {
        val sbs = StringBuilder(" CREATE TABLE IF NOT EXISTS ")
            .append(getWebMakeTableName()).append(" (\n")
            .append(" _id INTEGER PRIMARY KEY,\n ")
            .append(getWeburl()).append(" VARCHAR);\n")

        return sbs.toString()
    }

    private fun createAppTable(): String {
        val sb = StringBuilder(" CREATE TABLE IF NOT EXISTS ")
            .append(getAppTableName()).append(" (\n")
            .append(" _id INTEGER PRIMARY KEY,\n ")
            .append(getAppnamekey()).append(" VARCHAR,\n")
            .append(getPackageNameKey()).append(" VARCHAR,\n")
            .append(getAppIconKey()).append(" INTEGER,\n")
            .append(getIsopenLock()).append(" INTEGER,\n")
            .append(isSystemApp()).append(" INTEGER);\n")

        return sb.toString()
    }

    private fun createPrivateFileTable(): String {
        val sbPriv = StringBuilder(" CREATE TABLE IF NOT EXISTS ")
            .append(getPrivateTableName()).append(" (\n")
            .append(" _id INTEGER PRIMARY KEY,\n ")
            .append(getFileName()).append(" VARCHAR,\n")
            .append(getOldFileAbsPath()).append(" VARCHAR,\n")
            .append(getFileType()).append(" INTEGER,\n")
            .append(getFileAbsPath()).append(" VARCHAR);\n")

        return sbPriv.toString()
    }


    /**
     * Any version change drops the app table, a cache of the installed apps, and rebuilds it. The
     * private file table, whose rows alone map each hidden copy to its original path, and the
     * bookmarks are kept with their rows. oldVersion and newVersion are never read.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(" DROP TABLE IF EXISTS ".plus(getAppTableName()))
        onCreate(db)
    }

}
