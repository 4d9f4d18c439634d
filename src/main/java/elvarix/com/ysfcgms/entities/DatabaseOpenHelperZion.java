/*
 * Opens the app's SQLite database through ORMLite and keeps its schema in step with the entity
 * classes, using the app's version code as the schema version. onCreate builds every table for a
 * fresh install. onUpgrade runs a chain of independent version checks, each adding the tables or
 * columns that arrived at that version, so an install at any older version passes through every
 * later step in order. The getters create one Dao per entity on first use and cache it; onUpgrade
 * itself uses them to issue raw ALTER TABLE statements. A failing step is printed and skipped, and
 * later steps still run.
 */
package elvarix.com.ysfcgms.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.entities.device.IValueString;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;

public class DatabaseOpenHelperZion extends OrmLiteSqliteOpenHelper {
    /**
     * Name of the SQLite file the helper opens in the app's database directory; changing it makes
     * the app start on a new empty database and leaves the old file unused.
     */
    private final static String DATABASE_NAME = "ZionYSFCgms.txt";

    /**
     * Each Dao field stays null until its getter is first called, and the same instance is then
     * returned on every later call.
     */
    private Dao<UserProfile, String> userProfileStringDao;
    private Dao<DictItem, String> dictItemStringDao;
    private Dao<DBVersion, Integer> dbVersionIntegerDao;
    private Dao<ImgEntity, String> imgEntityStringDao;
    private Dao<Location, Integer> locationIntegerDao;
    private Dao<MoniteringRecord, String> moniteringRecordStringDao;
    private Dao<AverageGlucose, String> averageGlucoseStringDao;
    private Dao<IValueString, String> iValueStringStringDao;
    private Dao<Glucose, String> glucoseStringDao;
    private Dao<Sport, String> sportStringDao;

    private Dao<Meal, String> mealStringDao;
    private Dao<SportType, Integer> sportTypeIntegerDao;
    private Dao<MediRecord, String> mediRecordStringDao;
    private Dao<MedicalPlan, String> medicalPlanStringDao;
    private Dao<Medicine, String> medicineStringDao;
    private Dao<BloodPressure, String> bloodPressureStringDao;

    private Dao<Examine, String> examineStringDao;
    private Dao<LabCheckGroup, String> labCheckGroupStringDao;
    private Dao<DataUpdateRecord, String> dataUpdateRecordStringDao;
    private Dao<Goal, String> goalStringDao;

    public DatabaseOpenHelperZion(Context context) {
        // The stored schema version is the app's version code, so every release raises it;
        // SQLiteOpenHelper calls onUpgrade when the file's version is lower, and the version code
        // must never go down, because a lower code makes SQLiteOpenHelper call onDowngrade
        // instead.
        super(context, DATABASE_NAME, null, AppConfigUtil.getVersionCode());
        AppConfigUtil.log_d("_wy", "DatabaseOpenHelperZion()");
    }

    @Override
    public void onCreate(SQLiteDatabase db , ConnectionSource connectionSource) {
        // One try covers all twenty creates, so if one throws, the tables after it in this list
        // are not created; an entity added later needs a line here and a matching block in
        // onUpgrade.
        try {
            AppConfigUtil.log_d("_wy", "DatabaseOpenHelperZion.onCreate()");
            TableUtils.createTable(connectionSource, UserProfile.class);
            TableUtils.createTable(connectionSource, DictItem.class);
            TableUtils.createTable(connectionSource,DBVersion.class);
            TableUtils.createTable(connectionSource,ImgEntity.class);
            TableUtils.createTable(connectionSource,Location.class);
            TableUtils.createTable(connectionSource,MoniteringRecord.class);
            TableUtils.createTable(connectionSource,AverageGlucose.class);
            TableUtils.createTable(connectionSource,IValueString.class);
            TableUtils.createTable(connectionSource,Glucose.class);
            TableUtils.createTable(connectionSource,Sport.class);
            TableUtils.createTable(connectionSource,Meal.class);
            TableUtils.createTable(connectionSource,SportType.class);
            TableUtils.createTable(connectionSource,MediRecord.class);
            TableUtils.createTable(connectionSource,MedicalPlan.class);
            TableUtils.createTable(connectionSource,Medicine.class);
            TableUtils.createTable(connectionSource,BloodPressure.class);
            TableUtils.createTable(connectionSource,Examine.class);
            TableUtils.createTable(connectionSource,LabCheckGroup.class);
            TableUtils.createTable(connectionSource,DataUpdateRecord.class);
            TableUtils.createTable(connectionSource,Goal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db , ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The checks are separate ifs, not else-ifs, so every block whose threshold is above
        // oldVersion runs, in this order; for example, upgrading from version 12 runs the blocks
        // for 13, 14, 24, 25, 33 and 38.
        if (oldVersion<2){
            try {
                AppConfigUtil.log_d("_wy", "DatabaseOpenHelperZion.onUpdate() < 2");
                TableUtils.createTable(connectionSource, UserProfile.class);
                TableUtils.createTable(connectionSource, DictItem.class);
                TableUtils.createTable(connectionSource,DBVersion.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion<3){
            try {
                AppConfigUtil.log_d("_wy", "DatabaseOpenHelperZion.onUpdate() < 3");
                TableUtils.createTable(connectionSource,ImgEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion<4){
            try {
                AppConfigUtil.log_d("_wy","DatabaseOpenHelperZion.onUpdate() < 4");
                TableUtils.createTable(connectionSource,Location.class);
                TableUtils.createTable(connectionSource,MoniteringRecord.class);
                TableUtils.createTable(connectionSource,AverageGlucose.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion<5){
            try{
                AppConfigUtil.log_d("_wy","DatabaseOpenHelperZion.onUpdate() < 5");
                TableUtils.createTable(connectionSource,IValueString.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion<6){
            try{
                AppConfigUtil.log_d("_wy","DatabaseOpenHelperZion.onUpdate() < 6");
                TableUtils.createTable(connectionSource,Glucose.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // These tables already exist on disk, so new columns are added in place with ALTER TABLE;
        // executeRaw runs the SQL on the shared connection, so which Dao issues it does not
        // matter.
        if (oldVersion<7){
            try{
                AppConfigUtil.log_d("_wy","DatabaseOpenHelperZion.onUpdate() < 7");
                getUserProfileStringDao().executeRaw("ALTER TABLE `UserProfile_table` ADD COLUMN hostName String;");
                getUserProfileStringDao().executeRaw("ALTER TABLE `UserProfile_table` ADD COLUMN deviceId String;");
                getUserProfileStringDao().executeRaw("ALTER TABLE `UserProfile_table` ADD COLUMN sharedAccessKey String;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion<8){
            try{
                AppConfigUtil.log_d("_wy","DatabaseOpenHelperZion.onUpdate() < 8");
                TableUtils.createTable(connectionSource,Sport.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion<9){
            try{
                AppConfigUtil.log_d("_wy","DatabaseOpenHelperZion.onUpdate() < 9");
                TableUtils.createTable(connectionSource,SportType.class);
                TableUtils.createTable(connectionSource,Meal.class);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // BindedRecord_table is the table ORMLite maps MoniteringRecord to here; the DEFAULT 1
        // fills every row stored before the upgrade, so those rows read isSend as true.
        if(oldVersion<10){
            try{
                getMoniteringRecordStringDao().executeRaw("ALTER TABLE `BindedRecord_table` ADD COLUMN isSend BOOLEAN DEFAULT 1;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion<11){
            try {
                TableUtils.createTable(connectionSource,MediRecord.class);
                TableUtils.createTable(connectionSource,MedicalPlan.class);
                TableUtils.createTable(connectionSource,Medicine.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion<12){
            try {
                TableUtils.createTable(connectionSource,BloodPressure.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion<13){
            try {
                TableUtils.createTable(connectionSource,Examine.class);
                TableUtils.createTable(connectionSource,LabCheckGroup.class);
                TableUtils.createTable(connectionSource,DataUpdateRecord.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion<14){
            try {
                getUserProfileStringDao().executeRaw("ALTER TABLE `UserProfile_table` ADD COLUMN BMR FLOAT;");
                getUserProfileStringDao().executeRaw("ALTER TABLE `UserProfile_table` ADD COLUMN HbA1c FLOAT;");
                getUserProfileStringDao().executeRaw("ALTER TABLE `UserProfile_table` ADD COLUMN complicationsString STRING;");
                getAverageGlucoseStringDao().executeRaw("ALTER TABLE `AverageGlucose_table` ADD COLUMN voltage DOUBLE;");

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // No steps are defined for versions 15 to 23, so upgrades from those versions start at
        // this block; existing rows get 180 for prepareTimeInMinute.
        if(oldVersion<24){
            try {
                getMoniteringRecordStringDao().executeRaw("ALTER TABLE `BindedRecord_table` ADD COLUMN prepareTimeInMinute INTEGER DEFAULT 180;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The statements in one try run in order, so if one ALTER throws, the ALTERs after it in
        // the same block are skipped, while later version blocks still run.
        if (oldVersion<25){
            try {
                getSportStringDao().executeRaw("ALTER TABLE `Sport_Table` ADD COLUMN remark String;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Adds a remark column to five record tables in one step.
        if(oldVersion<33) {
            try {
                getGlucoseStringDao().executeRaw("ALTER TABLE `Glucose_table` ADD COLUMN remark String;");
                // Installs older than 13 got the examine table from the step above, remark included.
                if(oldVersion>=13) getExamineStringDao().executeRaw("ALTER TABLE `Examine_Table` ADD COLUMN remark String;");
                getMealStringDao().executeRaw("ALTER TABLE `Meal_Table` ADD COLUMN remark String;");
                getMediRecordStringDao().executeRaw("ALTER TABLE `MediRecord_Table` ADD COLUMN remark String;");
                getBloodPressureStringDao().executeRaw("ALTER TABLE `BloodPressure_table` ADD COLUMN remark String;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Goal is created here and in onCreate; installs below 38 get the table with its current
        // columns.
        if (oldVersion<38){
            try {
                TableUtils.createTable(connectionSource, Goal.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * getDao belongs to OrmLiteSqliteOpenHelper and may throw SQLException, which is passed to the
     * caller; the null check is not synchronized, so two threads calling at once may each call
     * getDao.
     */
    public Dao<UserProfile,String> getUserProfileStringDao() throws SQLException{
        if(userProfileStringDao==null) userProfileStringDao = getDao(UserProfile.class);
        return userProfileStringDao;
    }

    public Dao<DictItem,String> getDictItemStringDao() throws SQLException{
        if(dictItemStringDao==null) dictItemStringDao=getDao(DictItem.class);
        return dictItemStringDao;
    }


    public Dao<DBVersion, Integer> getDbVersionIntegerDao() throws SQLException{
        if(dbVersionIntegerDao==null) dbVersionIntegerDao=getDao(DBVersion.class);
        return dbVersionIntegerDao;
    }

    public Dao<ImgEntity,String> getImgEntityStringDao() throws SQLException {
        if(imgEntityStringDao == null) imgEntityStringDao = getDao(ImgEntity.class);
        return imgEntityStringDao;
    }

    public Dao<Location,Integer> getLocationIntegerDao() throws SQLException{
        if(locationIntegerDao == null) locationIntegerDao = getDao(Location.class);
        return locationIntegerDao;
    }

    /**
     * onUpgrade calls this getter for its ALTER TABLE steps on BindedRecord_table, so it can run
     * while the helper is still upgrading the file.
     */
    public Dao<MoniteringRecord,String> getMoniteringRecordStringDao() throws SQLException{
        if(moniteringRecordStringDao==null) moniteringRecordStringDao = getDao(MoniteringRecord.class);
        return moniteringRecordStringDao;
    }

    public Dao<AverageGlucose,String> getAverageGlucoseStringDao() throws  SQLException{
        if(averageGlucoseStringDao == null) averageGlucoseStringDao = getDao(AverageGlucose.class);
        return  averageGlucoseStringDao;
    }

    public Dao<IValueString,String> getiValueStringStringDao() throws SQLException{
        if(iValueStringStringDao==null) iValueStringStringDao = getDao(IValueString.class);
        return  iValueStringStringDao;
    }

    public Dao<Glucose,String> getGlucoseStringDao() throws SQLException{
        if(glucoseStringDao==null) glucoseStringDao=getDao(Glucose.class);
        return  glucoseStringDao;
    }

    public Dao<Sport,String> getSportStringDao() throws SQLException{
        if(sportStringDao==null) sportStringDao=getDao(Sport.class);
        return sportStringDao;
    }

    public Dao<Meal,String> getMealStringDao() throws SQLException{
        if (mealStringDao==null)mealStringDao=getDao(Meal.class);
        return mealStringDao;
    }

    public Dao<SportType,Integer> getSportTypeIntegerDao() throws SQLException{
        if (sportTypeIntegerDao==null) sportTypeIntegerDao=getDao(SportType.class);
        return sportTypeIntegerDao;
    }

    public Dao<MediRecord,String> getMediRecordStringDao() throws SQLException{
        if (mediRecordStringDao==null)mediRecordStringDao=getDao(MediRecord.class);
        return mediRecordStringDao;
    }

    public Dao<MedicalPlan,String> getMedicalPlanStringDao() throws SQLException{
        if (medicalPlanStringDao==null) medicalPlanStringDao=getDao(MedicalPlan.class);
        return medicalPlanStringDao;
    }

    public Dao<Medicine,String> getMedicineStringDao() throws SQLException{
        if (medicineStringDao==null)medicineStringDao=getDao(Medicine.class);
        return medicineStringDao;
    }

    public Dao<BloodPressure,String> getBloodPressureStringDao() throws SQLException{
        if (bloodPressureStringDao==null)bloodPressureStringDao=getDao(BloodPressure.class);
        return bloodPressureStringDao;
    }

    public Dao<Examine,String> getExamineStringDao() throws SQLException{
        if (examineStringDao==null)examineStringDao=getDao(Examine.class);
        return examineStringDao;
    }

    public Dao<LabCheckGroup,String> getLabCheckGroupStringDao() throws SQLException{
        if (labCheckGroupStringDao==null)labCheckGroupStringDao=getDao(LabCheckGroup.class);
        return labCheckGroupStringDao;
    }

    public Dao<DataUpdateRecord,String> getDataUpdateRecordStringDao() throws  SQLException{
        if (dataUpdateRecordStringDao==null)dataUpdateRecordStringDao=getDao(DataUpdateRecord.class);
        return dataUpdateRecordStringDao;
    }

    /**
     * Follows the same lazy pattern as every getter above; a new entity needs a field, a getter
     * like this, and its create lines in both onCreate and onUpgrade.
     */
    public Dao<Goal,String> getGoalStringDao() throws SQLException{
        if (goalStringDao==null)goalStringDao=getDao(Goal.class);
        return goalStringDao;
    }
}
