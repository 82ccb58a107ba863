package ua.ralsalia.oratory.db.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "script")
class Script {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id = 0L

    @ColumnInfo(name = "name")
    var name = ""

    @ColumnInfo(name = "content")
    var content = ""

    @ColumnInfo(name = "edited")
    var edited = 0L

    /**
     * Ignores id and edited, so copies differing only in those fields compare equal.
     */
    fun compare(script: Script) =
            this.name == script.name &&
            this.content == script.content

    /**
     * A name and content made only of whitespace also count as blank.
     */
    fun blank() = this.name.isBlank() && this.content.isBlank()
}
