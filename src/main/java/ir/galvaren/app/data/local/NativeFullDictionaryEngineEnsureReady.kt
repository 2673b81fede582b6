package ir.galvaren.app.data.local

import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.io.FileOutputStream
import java.util.zip.GZIPInputStream

internal suspend fun NativeFullDictionaryEngine.ensureReadyBody(): Boolean {
    return try {
        val dbFile = File(context.filesDir, "galvaren_dict.db")
        val okMarker = File(context.filesDir, "galvaren_dict_v212.ok")
        // Re-extracts when the file is missing, is under 50,000,000 bytes, or lacks the marker, so
        // a copy cut short is retried.
        val needExtract = !dbFile.exists() || dbFile.length() < 50_000_000 || !okMarker.exists()
        if (needExtract) {
            val tmp = File(context.filesDir, "galvaren_dict.db.tmp")
            if (tmp.exists()) tmp.delete()
            val names = context.assets.list("")?.toSet().orEmpty()
            // The uncompressed asset is preferred. Otherwise the gzip asset must exist, or open
            // throws and the call returns false.
            if ("galvaren_dict.db" in names) {
                context.assets.open("galvaren_dict.db").use { input ->
                    FileOutputStream(tmp).use { output -> input.copyTo(output, 65536) }
                }
            } else {
                context.assets.open("galvaren_dict.db.gz").use { input ->
                    GZIPInputStream(input, 65536).use { gz ->
                        FileOutputStream(tmp).use { output -> gz.copyTo(output, 65536) }
                    }
                }
            }
            if (dbFile.exists()) dbFile.delete()
            tmp.renameTo(dbFile)
            // The marker is written last, so an interrupted copy leaves no marker and the next
            // call extracts again.
            okMarker.writeText("ok")
        }
        db = SQLiteDatabase.openDatabase(
            dbFile.absolutePath,
            null,
            SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
        )
        _isReady.value = true
        true
    } catch (e: Exception) {
        false
    }
}
