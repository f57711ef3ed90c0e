/*
 * Creates and migrates the app's SQLite database file. On first open it builds a login table
 * seeded with one row, then has a long series of Table_ model classes each create their own table.
 * On a version bump it passes the stored and target version numbers to each of those classes'
 * onUpgrade. Beyond the login table, the table definitions and migration steps live in the model
 * classes, not here. SQLiteOpenHelper picks which callback runs by comparing DATABASE_VERSION with
 * the version recorded in the file. After creation, default display positions are written; after
 * an upgrade, Table_RequestSync.insertUpdateRequest runs.
 */
package com.obtabex.etchetag.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obtabex.etchetag.Model.Table_APK_Status;
import com.obtabex.etchetag.Model.Table_Absence;
import com.obtabex.etchetag.Model.Table_Actes;
import com.obtabex.etchetag.Model.Table_ActesHistoriques;
import com.obtabex.etchetag.Model.Table_Actes_Planning_Assn;
import com.obtabex.etchetag.Model.Table_Actes_Planprevi_Assn;
import com.obtabex.etchetag.Model.Table_Activite;
import com.obtabex.etchetag.Model.Table_Agence;
import com.obtabex.etchetag.Model.Table_Complement;
import com.obtabex.etchetag.Model.Table_Complement_Liste;
import com.obtabex.etchetag.Model.Table_Complement_Planning_As;
import com.obtabex.etchetag.Model.Table_Constante;
import com.obtabex.etchetag.Model.Table_ConstanteValeur;
import com.obtabex.etchetag.Model.Table_DatiMessage;
import com.obtabex.etchetag.Model.Table_DomeNotification;
import com.obtabex.etchetag.Model.Table_FamilleUsager;
import com.obtabex.etchetag.Model.Table_Feedback;
import com.obtabex.etchetag.Model.Table_FicheMission;
import com.obtabex.etchetag.Model.Table_FicheMissionFamille;
import com.obtabex.etchetag.Model.Table_FicheMissionNatureAide;
import com.obtabex.etchetag.Model.Table_FicheMissionObjetAide;
import com.obtabex.etchetag.Model.Table_FicheMissionPersContacter;
import com.obtabex.etchetag.Model.Table_FicheMission_NatureAide_Assn;
import com.obtabex.etchetag.Model.Table_Image_Download;
import com.obtabex.etchetag.Model.Table_IntervExtUsager;
import com.obtabex.etchetag.Model.Table_Job;
import com.obtabex.etchetag.Model.Table_ListeParametre;
import com.obtabex.etchetag.Model.Table_Location;
import com.obtabex.etchetag.Model.Table_ManualScanType;
import com.obtabex.etchetag.Model.Table_Message;
import com.obtabex.etchetag.Model.Table_MiniFormCategory;
import com.obtabex.etchetag.Model.Table_MiniFormModel;
import com.obtabex.etchetag.Model.Table_MiniFormModelInput;
import com.obtabex.etchetag.Model.Table_MiniFormZone;
import com.obtabex.etchetag.Model.Table_MiniFormZoneInput;
import com.obtabex.etchetag.Model.Table_MiniFormZoneListItem;
import com.obtabex.etchetag.Model.Table_MiniFormZoneListItemInput;
import com.obtabex.etchetag.Model.Table_Nature_Planning_Assn;
import com.obtabex.etchetag.Model.Table_PEC;
import com.obtabex.etchetag.Model.Table_Parameters;
import com.obtabex.etchetag.Model.Table_Parameters_Custom_Display_Function;
import com.obtabex.etchetag.Model.Table_Parameters_Display_Functions;
import com.obtabex.etchetag.Model.Table_PlanDeSoin;
import com.obtabex.etchetag.Model.Table_PlanPrevi;
import com.obtabex.etchetag.Model.Table_Planning;
import com.obtabex.etchetag.Model.Table_PlanpreviLog;
import com.obtabex.etchetag.Model.Table_QueryResult;
import com.obtabex.etchetag.Model.Table_Repertory;
import com.obtabex.etchetag.Model.Table_RequestSync;
import com.obtabex.etchetag.Model.Table_Salarie;
import com.obtabex.etchetag.Model.Table_Salarie_Contrat;
import com.obtabex.etchetag.Model.Table_Secteur;
import com.obtabex.etchetag.Model.Table_Secteur_Usager_Ass;
import com.obtabex.etchetag.Model.Table_Serrure;
import com.obtabex.etchetag.Model.Table_Sms;
import com.obtabex.etchetag.Model.Table_Subscriptions;
import com.obtabex.etchetag.Model.Table_TachesHistoriques;
import com.obtabex.etchetag.Model.Table_Tag;
import com.obtabex.etchetag.Model.Table_Tournee;
import com.obtabex.etchetag.Model.Table_TransmissionCiblee;
import com.obtabex.etchetag.Model.Table_TransmissionCibleeCible;
import com.obtabex.etchetag.Model.Table_TransmissionCibleeCible_Activite;
import com.obtabex.etchetag.Model.Table_TransmissionCibleeDar;
import com.obtabex.etchetag.Model.Table_TransmissionCibleeDico;
import com.obtabex.etchetag.Model.Table_Upload;
import com.obtabex.etchetag.Model.Table_Usager;
import com.obtabex.etchetag.Model.Table_Usager_Serrure_Assn;
import com.obtabex.etchetag.Model.Table_Zip;

/**
 * Only one schema entry point exists for the whole app, so a new Table_ class must be wired into
 * both onCreate and onUpgrade. If it is added to only one of them, a fresh install and an upgraded
 * install end up with different schemas.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * The login table is the only table whose DDL is defined in this class rather than in a Table_
	 * model class.
	 */
	public static final String TABLE_LOGIN = "login";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PASSWORD = "password";
	/**
	 * This is the file name under the app's database directory; changing it makes the app open a
	 * brand-new empty database instead of migrating the existing one.
	 */
	public static final String DATABASE_NAME = "etchetag.db";
	

	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs with the
	 * stored version as oldVersion. For example, a device holding version 54 gets onUpgrade(db,
	 * 54, 55). Lowering it below a stored version triggers onDowngrade, which this class does not
	 * override; the framework default throws.
	 */
	private static final int DATABASE_VERSION = 55;


	/**
	 * The autoincrement id lets the seed row below set id explicitly, while later inserts could
	 * still get generated ids.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_LOGIN + "(" + COLUMN_ID	+ " integer primary key autoincrement, " + COLUMN_PASSWORD	+ " text not null);";
			
	/**
	 * The values are positional, so this statement depends on the login table having exactly the
	 * two columns id and password in that order.
	 */
	private static final String DATABASE_INSERT_PWD = "insert into "+ TABLE_LOGIN + " VALUES ('1','1612012');";

	/**
	 * The null factory selects the default cursor. The file is not opened or created here, only on
	 * the first getReadableDatabase or getWritableDatabase call, which is when onCreate or
	 * onUpgrade fires.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when no database file exists yet, inside a transaction opened by
	 * SQLiteOpenHelper. If any statement throws, nothing is committed and the next open retries
	 * the full creation.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.i("etchetag", "createDB");
		
		// The login table must exist before the seed insert further down; the other tables do not
		// depend on it.
		database.execSQL(DATABASE_CREATE); //Login:
		// Each Table_ class issues its own create statement against the same open database. Order
		// matters only where a class reads or writes another class's table during its own
		// onCreate.
		Table_Salarie.onCreate(database);
		Table_PlanPrevi.onCreate(database);
		Table_PlanpreviLog.onCreate(database);
		Table_Planning.onCreate(database);
		Table_Message.onCreate(database);
		// Seeds the single login row with id 1. Because id is the primary key, running this insert
		// a second time would fail with a constraint error.
		database.execSQL(DATABASE_INSERT_PWD); 
		Table_Parameters.onCreate(database);
		Table_Zip.onCreate(database);
		Table_Actes.onCreate(database);
		Table_Actes_Planprevi_Assn.onCreate(database);
		Table_Actes_Planning_Assn.onCreate(database);
		Table_Sms.onCreate(database);
		Table_Usager.onCreate(database);
		Table_Repertory.onCreate(database);
		Table_Parameters_Display_Functions.onCreate(database);
		Table_Upload.onCreate(database);
		Table_APK_Status.onCreate(database);
		Table_TransmissionCibleeCible.onCreate(database);
		Table_TransmissionCiblee.onCreate(database);
		Table_TransmissionCibleeDar.onCreate(database);
		Table_TransmissionCibleeDico.onCreate(database);
		Table_ListeParametre.onCreate(database);
		Table_ManualScanType.onCreate(database);
		Table_Tournee.onCreate(database);
		Table_Location.onCreate(database);
		Table_DatiMessage.onCreate(database);
		Table_QueryResult.onCreate(database);
		Table_Absence.onCreate(database);
		Table_FicheMission.onCreate(database);
		Table_FicheMissionObjetAide.onCreate(database);
		Table_FicheMissionNatureAide.onCreate(database);
		Table_FicheMissionFamille.onCreate(database);
		Table_FicheMissionPersContacter.onCreate(database);
		Table_PEC.onCreate(database);

		Table_Image_Download.onCreate(database);
		Table_Agence.onCreate(database);
		Table_PlanDeSoin.onCreate(database);
		Table_RequestSync.onCreate(database);
		Table_Complement.onCreate(database);
		Table_Complement_Liste.onCreate(database);
		Table_Complement_Planning_As.onCreate(database);
		Table_Constante.onCreate(database);
		Table_ConstanteValeur.onCreate(database);
		Table_Job.onCreate(database);
		Table_FamilleUsager.onCreate(database);
		Table_IntervExtUsager.onCreate(database);
		Table_ActesHistoriques.onCreate(database);
		Table_MiniFormCategory.onCreate(database);
		Table_MiniFormModel.onCreate(database);
		Table_MiniFormZone.onCreate(database);
		Table_MiniFormZoneListItem.onCreate(database);
		Table_MiniFormModelInput.onCreate(database);
		Table_MiniFormZoneInput.onCreate(database);
		Table_MiniFormZoneListItemInput.onCreate(database);
		Table_Activite.onCreate(database);
		Table_Salarie_Contrat.onCreate(database);
		Table_TransmissionCibleeCible_Activite.onCreate(database);
		Table_Subscriptions.onCreate(database);
		Table_DomeNotification.onCreate(database);
		Table_Serrure.onCreate(database);
		Table_Usager_Serrure_Assn.onCreate(database);
		Table_FicheMission_NatureAide_Assn.onCreate(database);
		Table_Nature_Planning_Assn.onCreate(database);
		Table_Parameters_Custom_Display_Function.onCreate(database);
		Table_TachesHistoriques.onCreate(database);
		Table_Secteur.onCreate(database);
		Table_Secteur_Usager_Ass.onCreate(database);
		Table_Feedback.onCreate(database);
		Table_Tag.onCreate(database);
		// Home positions, as an upgrade from before version 32 gives them; needs listeParametre.
		Table_Parameters_Display_Functions.setDefaultPositions(database);

	}

	/**
	 * Runs when the stored version is lower than DATABASE_VERSION, inside the same kind of
	 * transaction as onCreate. The login table and its seed row are not touched here. Each Table_
	 * class receives the same oldVersion/newVersion pair and decides for itself which migration
	 * steps apply.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("etchetag", "upgradeDB");

		// The order here is not the same as in onCreate. A Table_ class whose migration reads
		// another table relies on that table having already been migrated above it.
		Table_Salarie.onUpgrade(db, oldVersion, newVersion);
		Table_PlanPrevi.onUpgrade(db, oldVersion, newVersion);
		Table_PlanpreviLog.onUpgrade(db, oldVersion, newVersion);
		Table_Planning.onUpgrade(db, oldVersion, newVersion);
		Table_Message.onUpgrade(db, oldVersion, newVersion);
		Table_Zip.onUpgrade(db, oldVersion, newVersion);
		Table_Parameters.onUpgrade(db, oldVersion, newVersion);
		Table_Actes.onUpgrade(db, oldVersion, newVersion);
		Table_Actes_Planprevi_Assn.onUpgrade(db, oldVersion, newVersion);
		Table_Actes_Planning_Assn.onUpgrade(db, oldVersion, newVersion);
		Table_Sms.onUpgrade(db, oldVersion, newVersion);
		Table_Parameters_Display_Functions.onUpgrade(db, oldVersion, newVersion);
		Table_Usager.onUpgrade(db, oldVersion, newVersion);
		Table_Repertory.onUpgrade(db, oldVersion, newVersion);
		Table_Upload.onUpgrade(db, oldVersion, newVersion);
		Table_APK_Status.onUpgrade(db, oldVersion, newVersion);
		Table_TransmissionCibleeCible.onUpgrade(db, oldVersion, newVersion);
		Table_TransmissionCiblee.onUpgrade(db, oldVersion, newVersion);
		Table_TransmissionCibleeDico.onUpgrade(db, oldVersion, newVersion);
		Table_TransmissionCibleeDar.onUpgrade(db, oldVersion, newVersion);
		Table_ListeParametre.onUpgrade(db, oldVersion, newVersion);
		Table_ManualScanType.onUpgrade(db, oldVersion, newVersion);
		Table_Tournee.onUpgrade(db, oldVersion, newVersion);
		Table_Location.onUpgrade(db, oldVersion, newVersion);
		Table_DatiMessage.onUpgrade(db, oldVersion, newVersion);
		Table_QueryResult.onUpgrade(db, oldVersion, newVersion);
		Table_Absence.onUpgrade(db, oldVersion, newVersion);
		Table_FicheMission.onUpgrade(db, oldVersion, newVersion);
		Table_FicheMissionObjetAide.onUpgrade(db, oldVersion, newVersion);
		Table_FicheMissionNatureAide.onUpgrade(db, oldVersion, newVersion);
		Table_FicheMissionFamille.onUpgrade(db, oldVersion, newVersion);
		Table_FicheMissionPersContacter.onUpgrade(db, oldVersion, newVersion);
		Table_PEC.onUpgrade(db, oldVersion, newVersion);

		Table_Image_Download.onUpgrade(db, oldVersion, newVersion);
		Table_Agence.onUpgrade(db, oldVersion, newVersion);
		Table_PlanDeSoin.onUpgrade(db, oldVersion, newVersion);
		Table_RequestSync.onUpgrade(db, oldVersion, newVersion);
		Table_Complement.onUpgrade(db, oldVersion, newVersion);
		Table_Complement_Liste.onUpgrade(db, oldVersion, newVersion);
		Table_Complement_Planning_As.onUpgrade(db, oldVersion, newVersion);
		Table_Job.onUpgrade(db, oldVersion, newVersion);
		Table_Constante.onUpgrade(db, oldVersion, newVersion);
		Table_ConstanteValeur.onUpgrade(db, oldVersion, newVersion);
		Table_IntervExtUsager.onUpgrade(db, oldVersion, newVersion);
		Table_FamilleUsager.onUpgrade(db, oldVersion, newVersion);
		Table_ActesHistoriques.onUpgrade(db, oldVersion, newVersion);
		Table_MiniFormCategory.onUpgrade(db, oldVersion, newVersion);
		Table_MiniFormModel.onUpgrade(db, oldVersion, newVersion);
		Table_MiniFormZone.onUpgrade(db, oldVersion, newVersion);
		Table_MiniFormZoneListItem.onUpgrade(db, oldVersion, newVersion);
		Table_MiniFormModelInput.onUpgrade(db, oldVersion, newVersion);
		Table_MiniFormZoneInput.onUpgrade(db, oldVersion, newVersion);
		Table_MiniFormZoneListItemInput.onUpgrade(db, oldVersion, newVersion);
		Table_Activite.onUpgrade(db, oldVersion, newVersion);
		Table_Salarie_Contrat.onUpgrade(db, oldVersion, newVersion);
		Table_TransmissionCibleeCible_Activite.onUpgrade(db, oldVersion, newVersion);
		Table_Subscriptions.onUpgrade(db, oldVersion, newVersion);
		Table_DomeNotification.onUpgrade(db, oldVersion, newVersion);

		Table_Serrure.onUpgrade(db, oldVersion, newVersion);
		Table_Usager_Serrure_Assn.onUpgrade(db, oldVersion, newVersion);
		Table_FicheMission_NatureAide_Assn.onUpgrade(db, oldVersion, newVersion);
		Table_Nature_Planning_Assn.onUpgrade(db, oldVersion, newVersion);
		Table_TachesHistoriques.onUpgrade(db, oldVersion, newVersion);
		Table_Parameters_Custom_Display_Function.onUpgrade(db, oldVersion, newVersion);

		Table_Secteur.onUpgrade(db, oldVersion, newVersion);
		Table_Secteur_Usager_Ass.onUpgrade(db, oldVersion, newVersion);
		Table_Feedback.onUpgrade(db, oldVersion, newVersion);

		Table_Tag.onUpgrade(db, oldVersion, newVersion);

		// Called only after every model class has run its own onUpgrade, so it operates on the
		// upgraded schema. It is not called on a fresh install, where onCreate runs instead.
		Table_RequestSync.insertUpdateRequest(db);

	}

}
