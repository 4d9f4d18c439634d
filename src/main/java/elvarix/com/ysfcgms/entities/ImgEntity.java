/*
 * Records, per local image file, its path (the primary key), an optional remote url that must be
 * unique when set, and the duid of the record it belongs to. deleteSameDuidItem removes every
 * image linked to one record: it deletes the files on disk first and then their rows in a single
 * delete call. If the initial query fails, nothing is removed. If the row delete fails, the files
 * are already gone while their rows remain.
 */
package elvarix.com.ysfcgms.entities;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;

@DatabaseTable(tableName ="ImgEntity_table")
public class ImgEntity {

    public final static String url_tag="url";
    public final static String filePath_tag="filePath";
    public final static String dataDuid_tag="dataDuid";

    public ImgEntity(){

    }

    public ImgEntity(String url,String filePath,String dataDuid){
        this.url=url;
        this.filePath=filePath;
        this.dataDuid=dataDuid;
    }

    /**
     * Nullable but unique, so several rows may have no url, but two rows cannot share one.
     */
    @DatabaseField(canBeNull = true,unique = true)
    @Expose(serialize = true)
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * filePath is the primary key, so one file path maps to at most one row.
     */
    @DatabaseField(canBeNull = false,id = true)
    @Expose(serialize = true)
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @DatabaseField
    @Expose(serialize = true)
    private String dataDuid;
    public String getDataDuid() {
        return dataDuid;
    }

    public void setDataDuid(String dataDuid) {
        this.dataDuid = dataDuid;
    }

    public static void deleteSameDuidItem(Context context,String duid){
        try {
            List<ImgEntity> oldlist= AppConfigUtil.getDatabaseHelper(context).getImgEntityStringDao().queryForEq("dataDuid",duid);
            for (ImgEntity imgEntity:oldlist){
                File f=new File(imgEntity.filePath);
                FileUtil.deleteFile(f);
            }
            AppConfigUtil.getDatabaseHelper(context).getImgEntityStringDao().delete(oldlist);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
