/*
 * Stores and reads bookmark URLs in the table the open helper creates, using a SQLiteDatabase
 * handed in by the caller, which this class never opens or closes. Insert, single lookup, full
 * listing and batch delete all key on the URL column alone. Every method swallows exceptions, so a
 * failure shows up as a missing row, false, an empty or partial list, or a smaller delete count.
 * Only the single lookup is synchronized on the private lock.
 */
package belnotix.funs.privmes.dbmanager

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import belnotix.funs.privmes.privatewebviews.WebMakeEntity

class WebMakeTable {

    private var mSQLiteDatabase: SQLiteDatabase
    /**
     * Taken only by getOneWebMakeData; insert, listing and delete run without it.
     */
    private val lock: Any = Any()

    constructor(sqlist: SQLiteDatabase) {
        this.mSQLiteDatabase = sqlist
    }

    //插入一条书签
    fun insertOneWebMakeData(newWebMakeEntity: WebMakeEntity) {
        var values: ContentValues? = null
        try {
            values = ContentValues()
            values.put(getWeburl(), newWebMakeEntity.webUrl)
            // The URL column has no uniqueness rule, so the same URL can be stored twice unless
            // getOneWebMakeData is checked first.
            mSQLiteDatabase.insert(getWebMakeTableName(), null, values)
        } catch (e: Exception) {
        } finally {
            values?.clear()
        }
    }

    //查询一条数据
    fun getOneWebMakeData(urlAddress: String):Boolean {
        synchronized(lock){
            var queryCursor: Cursor? = null
            try {
                queryCursor = mSQLiteDatabase.query(getWebMakeTableName(),
                    null,
                    "${getWeburl()} =? ",
                    arrayOf(urlAddress),
                    null, null, null, null)
                // Any row whose URL matches the argument exactly gives true; no row or an error
                // gives false.
                if(queryCursor!=null&&queryCursor.count>0){
                    return true
                }
            }catch (e:Exception){
                return false
            }finally {
                queryCursor?.close()
            }
            return false
        }
    }

    //查询所有书签
    fun getAllWebMakeData(): MutableList<WebMakeEntity> {
        val allMakeMutableList = mutableListOf<WebMakeEntity>()

        var queryCursor: Cursor? = null
        try {
            queryCursor = mSQLiteDatabase.query(getWebMakeTableName(),
                null,
                null,
                null,
                null, null, null, null)
            if (queryCursor != null && queryCursor.count > 0) {
                while (queryCursor.moveToNext()) {
                    val entity = WebMakeEntity()
                    // Each row becomes an entity with only webUrl filled; rows read before an
                    // exception are still returned.
                    entity.webUrl = queryCursor.getString(queryCursor.getColumnIndex(getWeburl()))
                    allMakeMutableList.add(entity)
                }
            }
        }catch (e:Exception){
            return allMakeMutableList
        }finally {
            queryCursor?.close()
        }
        return allMakeMutableList
    }

    //删除指定的书签
    fun deleteWebMakeForList(makeList: MutableList<WebMakeEntity>):Int{
        var deleteNums = 0
        try {
            for (webMakeItem in makeList){
                // Each delete removes every row with that URL, so with "a" stored twice and "b"
                // once, the list [a, b] returns 3; an exception stops the loop and keeps the count
                // so far.
                deleteNums += mSQLiteDatabase.delete(getWebMakeTableName(),"${getWeburl()} =? ", arrayOf(webMakeItem.webUrl))
            }
        }catch (e:Exception){}

        return deleteNums
    }
}
