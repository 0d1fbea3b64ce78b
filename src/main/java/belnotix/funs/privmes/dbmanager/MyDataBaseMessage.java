/*
 * Lazily builds one shared holder around a single writable SQLite database, opened through
 * UserDBHelper with the application object from MainContextKt, and hands out the app-list,
 * private-file and web table objects that all work on that same handle. The first getInstance call
 * opens the database, and later calls reuse it. Each table getter builds its table on first use
 * and returns that same object afterwards.
 */
package belnotix.funs.privmes.dbmanager;

import android.database.sqlite.SQLiteDatabase;

import belnotix.funs.privmes.utils.MainContextKt;

public class MyDataBaseMessage {

    private static MyDataBaseMessage dataBaseMessage = null;
    private final SQLiteDatabase sqliteDataBase;
    private AppListTable mAppListTable;
    private PrivateFileManagerTable mPrivateFileManagerTable;
    private WebMakeTable mWebMakeTable;

    private MyDataBaseMessage(SQLiteDatabase sqliteDatabases) {
        this.sqliteDataBase = sqliteDatabases;
    }

    public static MyDataBaseMessage getInstance() {
        if (dataBaseMessage == null) {
            // The application object is read only here, on the first call, so it must already be
            // set by then.
            dataBaseMessage = new MyDataBaseMessage(
                    new UserDBHelper(MainContextKt.getMyapplications()).getWritableDatabase());
        }
        return dataBaseMessage;
    }

    /**
     * Built once per holder, so every caller shares one table object and its database handle.
     */
    public PrivateFileManagerTable getPrivateFileTable() {
        if (mPrivateFileManagerTable == null) {
            mPrivateFileManagerTable = new PrivateFileManagerTable(sqliteDataBase);
        }
        return mPrivateFileManagerTable;
    }

    public AppListTable getAppListTables() {
        if (mAppListTable == null) {
            mAppListTable = new AppListTable(sqliteDataBase);
        }
        return mAppListTable;
    }

    public WebMakeTable getWebMakeTable() {
        if (mWebMakeTable == null) {
            mWebMakeTable = new WebMakeTable(sqliteDataBase);
        }
        return mWebMakeTable;
    }
}
