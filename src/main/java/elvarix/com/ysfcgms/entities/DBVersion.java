/*
 * Stores one integer version in a single-row table: each new instance takes the key DBID (1), so
 * saving one replaces the stored row.
 */
package elvarix.com.ysfcgms.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DBVersion_table")
public class DBVersion {

    public final static int DBID = 1;

    @DatabaseField(id = true)
    private Integer id = DBID;

    @DatabaseField(canBeNull = false)
    public Integer version;


    public DBVersion() {
    }

    public DBVersion(int version) {
        this.version = version;
    }

}
