/*
 * Records private files in a SQLite table and reads them back as PrivateFileEntity objects. Each
 * row holds a file name, an integer type, the path of the encrypted, renamed file and the file's
 * original path. Rows are added one per entity, counted or listed by type, listed in full, and
 * deleted by matching either path. Every method swallows exceptions, so a failure shows up only as
 * a zero count, a partial or empty list, or rows left untouched.
 */
package belnotix.funs.privmes.dbmanager

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import belnotix.funs.privmes.prvatefilemanager.PrivateFileEntity

/**
 * Uses a database handle supplied by the caller, which it never opens or closes.
 */
class PrivateFileManagerTable(sqLiteData:SQLiteDatabase) {
    private var mSqLiteData: SQLiteDatabase? = sqLiteData

/*
* 将需要添加的数据一条一条插入
* */

    fun insertOnePrivateFileData(needAddList: List<PrivateFileEntity>) {
        // Despite the method name, it inserts a row for every entity in the list. An exception
        // stops the loop silently, and rows inserted before it remain.
        var contentValues: ContentValues?=null
        try {
            for (i in needAddList) {
                contentValues = ContentValues()
                contentValues.put(getFileName(),i.fileName)
                contentValues.put(getFileType(),i.fileType)
                contentValues.put(getFileAbsPath(),i.fileAbsPath)
                contentValues.put(getOldFileAbsPath(),i.oldeFilePath)
                mSqLiteData!!.insert(getPrivateTableName(),null,contentValues)
            }
        }catch (e:Exception){

        }finally {
            contentValues?.clear()
        }
    }

    /*
    * 获取当前文件类型个数有多少个
    *
    * */

    fun getAllPrivateFileDataForTypeSize(fileTypes: Int): Int {
        var cursor:Cursor?=null
        var cursorSize=0
        try {
            val whereSting = getFileType() + " =? "
             // Counts matching rows through cursor.count without reading them. For example,
             // fileTypes 2 queries with the selection argument "2".
             cursor = mSqLiteData!!.query(getPrivateTableName(), null, whereSting, arrayOf(fileTypes.toString()), null, null, null,null)
            if (cursor != null) {
                cursorSize = cursor.count
            }
        } catch (e: Exception) {
            // A failed query returns 0; the cursor is still closed by the finally block.
            return  cursorSize
        } finally {
            cursor?.close()
        }

        return cursorSize

    }

    /*
    * 根据文件类型获取私密文件
    * */

    fun getAllPrivateFileDataForType(fileTypes: Int): List<PrivateFileEntity> {
        val allFileForType=ArrayList<PrivateFileEntity>()
        var cursor:Cursor?=null
        try {
            val whereSting = getFileType() + " =? "
             // Same type filter as the count method, so for the same table state its list length
             // matches that count.
             cursor = mSqLiteData!!.query(getPrivateTableName(), null, whereSting, arrayOf(fileTypes.toString()), null, null, null,null)
            if (cursor != null && cursor.count > 0){
                while (cursor.moveToNext()){
                    val fileEntity=PrivateFileEntity().apply {
                        this.fileName=cursor.getString(cursor.getColumnIndex(getFileName()))
                        this.fileType=cursor.getInt(cursor.getColumnIndex(getFileType()))
                        this.fileAbsPath=cursor.getString(cursor.getColumnIndex(getFileAbsPath()))
                        this.oldeFilePath=cursor.getString(cursor.getColumnIndex(getOldFileAbsPath()))
                     }
                    allFileForType.add(fileEntity)
                }
            }
        } catch (e: Exception) {
            // On failure the entities read before the error are returned, so the list may be
            // partial.
            return  allFileForType
         } finally {
            cursor?.close()
        }

        return allFileForType
    }



    /*
    * 获取所有数据
    * */
    fun getAllPrivateFileData(): MutableList<PrivateFileEntity> {
        val allFileForType= mutableListOf<PrivateFileEntity>()
        var cursor:Cursor?=null
        try {
            // No selection and no ordering, so every row comes back in database order.
            cursor = mSqLiteData!!.query(getPrivateTableName(), null, null, null, null, null, null,null)
            if (cursor != null && cursor.count > 0){
                while (cursor.moveToNext()){
                    val fileEntity=PrivateFileEntity().apply {
                        this.fileName=cursor.getString(cursor.getColumnIndex(getFileName()))
                        this.fileType=cursor.getInt(cursor.getColumnIndex(getFileType()))
                        this.fileAbsPath=cursor.getString(cursor.getColumnIndex(getFileAbsPath()))
                        this.oldeFilePath=cursor.getString(cursor.getColumnIndex(getOldFileAbsPath()))
                     }
                    allFileForType.add(fileEntity)
                }
            }
        } catch (e: Exception) {
            return  allFileForType
        } finally {
            cursor?.close()
        }

        return allFileForType
    }

    /*
    * 数据库中删除当前私密信息
    * */

    fun deletePrivateFileForList(deleteDat: List<PrivateFileEntity>) {
        try {
            for (i in deleteDat){
                // A row is deleted if either its encrypted path or its original path matches, so
                // one entity can remove more than one row.
                val whereSting = getFileAbsPath() + " =? or "+ getOldFileAbsPath() + " =? "
                // A null fileAbsPath throws at the !! and ends the loop silently, leaving the
                // remaining entities' rows in place.
                mSqLiteData!!.delete(getPrivateTableName(), whereSting, arrayOf(i.fileAbsPath!!,i.oldeFilePath))
            }
        }catch (e:Exception){

        }
    }

}
