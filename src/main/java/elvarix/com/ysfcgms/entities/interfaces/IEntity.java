/*
 * Abstract base that makes each record report its time, duid, deleted and uploaded flags, and save
 * itself.
 */
package elvarix.com.ysfcgms.entities.interfaces;

public abstract class IEntity {

    abstract public long getTime();

    abstract public String getDuid();

    abstract public boolean isDeleted();

    abstract public boolean isUploaded();

    abstract public void saveToDb();
}
