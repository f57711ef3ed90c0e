/*
 * Stores, reads, counts and purges targeted transmissions (rows of transmissionCiblee) in the
 * app's SQLite database. A caller calls open() to get the shared database from DatabaseManager,
 * calls the other methods, then calls close(). Each write maps a ClassTransmissionCiblee to
 * ContentValues, and each read maps a row back through cursorToTransmissionCiblee. Most reads join
 * the target table transmissionCibleeCible, the usager table and the DAR table
 * transmissionCibleeDar, which supplies aggregates such as the DAR count. Some methods briefly
 * open other data sources: the usager, DAR, target and upload data sources.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
Gère tout ce qui est lié à la database des transmissions cibles
 */
public class ClassTransmissionCibleeDataSource {

    /**
     * Set only by open(); every query method uses it without checking, so open() must come first.
     */
    private SQLiteDatabase database;
    private static final String LOG_TAG = ClassTransmissionCibleeDataSource.class.getSimpleName();
    /**
     * These aliases appear in the SQL projections below and are read back by name in
     * cursorToTransmissionCiblee, so an alias and its lookup must change together.
     */
    private static final String PSEUDO_COLUMN_LAST_UPDATE_DATE = "lastUpdateDate";
    private static final String PSEUDO_COLUMN_NOM_USAGER = "nomUsager";
    private static final String PSEUDO_COLUMN_PRENOM_USAGER = "prenomUsager";
    private static final String PSEUDO_COLUMN_NB_DAR = "nbDAR";
    private static final String PSEUDO_COLUMN_NB_NEW_DAR = "nbNewDAR";

    /**
     * 60*60*24*30 = 2,592,000, which is 30 days in seconds; purgeTransmissionCiblee subtracts it
     * from the current timestamp.
     */
    private static final long MIN_SAVE_TIME = 60 * 60 * 24 * 30;
    /**
     * Three times the minimum: 7,776,000 seconds, or 90 days.
     */
    private static final long MAX_SAVE_TIME = MIN_SAVE_TIME * 3;

    /**
     * Takes the database handle from the DatabaseManager singleton and keeps it in the field for
     * later calls.
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase(){
        return database;
    }

    /**
     * Hands the database back to DatabaseManager; the field keeps its reference, so a later open()
     * is needed before further use.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Looks up a row by its local id and returns null when no row matches.
     */
    public ClassTransmissionCiblee getTransmissionCibleeById(long id){
        Cursor cursor = database.query("transmissionCiblee",
                Table_TransmissionCiblee.ALL_COLUMNS, "id =  ? ",
                new String[]{Long.toString(id)}, null, null, null);
        cursor.moveToFirst();
        ClassTransmissionCiblee tc = null;
        // After moveToFirst on an empty result the cursor is after the last row, so this test
        // means "no match".
        if (!cursor.isAfterLast()) {
            tc = cursorToTransmissionCiblee(cursor);
        }
        cursor.close();
        return tc;
    }


    /**
     * Ajoute une transmission ciblée à la base de donnée
     * @return l'id local alloué si l'ajout a réussi, -1 sinon
     */
    public long insertWithAckId(ClassTransmissionCiblee transmissionCiblee) {
        // The single insert runs in a transaction that is committed only when the row id is
        // non-negative; otherwise endTransaction rolls it back.
        database.beginTransaction();
        long id = this.insert(transmissionCiblee);
        // On success the new local id is also written into the caller's object.
        if(id >= 0){
            transmissionCiblee.setId(id);
            database.setTransactionSuccessful();
        }
        database.endTransaction();
        return id;
    }


    /**
     * Builds the column values without a transaction and returns SQLiteDatabase.insert's row id,
     * which is -1 on failure; a null argument also gives -1.
     */
    private long insert(ClassTransmissionCiblee transmissionCiblee){
        if(transmissionCiblee == null){
            return -1;
        }

        ContentValues args = new ContentValues();
        args.put("cleUsager", transmissionCiblee.getCleUsager());
        args.put("idServer", transmissionCiblee.getIdServer());
        args.put("cleCible", transmissionCiblee.getCleCible());
        args.put("estCloture", transmissionCiblee.getEstCloture());
        args.put("estSupprime", transmissionCiblee.getEstSupprime());
        args.put("dateCloture", transmissionCiblee.getDateCloture());
        args.put("nomSalarieCloture", transmissionCiblee.getNomCloture());
        args.put("prenomSalariCloture", transmissionCiblee.getPrenomCloture());
        // The boolean is stored as the integer 1 or 0.
        args.put("clotureVu", transmissionCiblee.isClotureVu() ? 1 : 0);
        if(transmissionCiblee.getActiviteIdServer() != null){
            args.put("activiteIdServer",
                    transmissionCiblee.getActiviteIdServer());
        } else {
            args.putNull("activiteIdServer");
        }
        // An idUsagerServeur of null, zero or a negative value is stored as SQL NULL, so such rows
        // match no usager in the joins.
        if(transmissionCiblee.getIdUsagerServeur() != null &&
                transmissionCiblee.getIdUsagerServeur() > 0){
            args.put("idUsagerServeur", transmissionCiblee.getIdUsagerServeur());
        } else {
            args.putNull("idUsagerServeur");
        }
        return database.insert("transmissionCiblee", null, args);
    }

    /**
     * Permet de créer une transmission ciblée avec son premier DAR
     * @param transmissionCiblee La transmission ciblée à enregistrer
     * @param cleSalarie La clé du salarié
     * @param idSalarieServeur L'id du salarié sur le serveur
     * @param nomSalarie Le nom du salarié
     * @param prenomSalarie Le prénom du salarié
     * @param donnees Le data donné, peut être null
     * @param actions Le data action, peut être null
     * @param resultats Le data résultat, peut être null
     * @param signaturePath Le chemin vers la signature
     * @return L'id local d'insertion si réussi, -1 sinon
     */
    public long createWithDAR(ClassTransmissionCiblee transmissionCiblee, String cleSalarie,
                                     Long idSalarieServeur, String nomSalarie, String prenomSalarie,
                                     String donnees,
                                     String actions,
                                     String resultats,
                                     String signaturePath) {
        // A part counts as present only when it is non-null and non-empty; for example, donnees ""
        // and actions "x" give isDonnees=false and isAction=true.
        boolean isDonnees = (donnees != null && donnees.length() > 0);
        boolean isAction = (actions != null && actions.length() > 0);
        boolean isResultats = (resultats != null && resultats.length() > 0);
        long id = -1;
        // A transmission without idUsagerServeur is rejected before any database work.
        if(transmissionCiblee == null || transmissionCiblee.getIdUsagerServeur() == null){
            return id;
        }
        // On recupère la clé de l'usager pour le stocker dans la transmission ciblée
        if(TextUtils.isEmpty(transmissionCiblee.getCleUsager())) {
            ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
            usagerDataSource.open();
            ClassUsager usager = usagerDataSource.getUsagerByIdUsagerServeur(transmissionCiblee.getIdUsagerServeur());
            usagerDataSource.close();
            if(usager != null && !TextUtils.isEmpty(usager.getCleUsager())) {
                transmissionCiblee.setCleUsager(usager.getCleUsager());
            } else {
                transmissionCiblee.setCleUsager("");
            }
        }
        // The employee key is checked only after the usager lookup, so that lookup still runs when
        // this returns -1.
        if(cleSalarie == null || cleSalarie.length() <= 0) {
            return id;
        }
        // Si au moins une partie est remplie, on ajoute dans la base.
        if(isDonnees || isAction || isResultats) {
            String cleCible = transmissionCiblee.getCleCible();
            // La cible doit être renseignée
            if(cleCible != null && cleCible.length() > 0) {
                // insertWithAckId commits the transmission in its own transaction before any DAR
                // row is written, so the DAR inserts below are not part of that transaction.
                long tcId = this.insertWithAckId(transmissionCiblee);
                // DAR rows are written only for a positive id. The id from the insert is still
                // returned either way, so a failed insert gives -1.
                if (tcId > 0) {
                    ClassTransmissionCibleeDarDataSource transmissionCibleeDarDataSource;
                    transmissionCibleeDarDataSource = new ClassTransmissionCibleeDarDataSource();
                    transmissionCibleeDarDataSource.open();
                    // Each non-empty part becomes a separate DAR row tagged "D", "A" or "R". Each
                    // row gets its own call to getNowTimestamp, and all rows share the same
                    // employee data and signature path.
                    if (isDonnees) {
                        transmissionCibleeDarDataSource.insertWithTcId("D", cleSalarie,
                                idSalarieServeur, nomSalarie, prenomSalarie, tcId, donnees,
                                DateUtility.getNowTimestamp(), signaturePath);
                    }
                    if (isAction) {
                        transmissionCibleeDarDataSource.insertWithTcId("A", cleSalarie,
                                idSalarieServeur, nomSalarie, prenomSalarie, tcId, actions,
                                DateUtility.getNowTimestamp(), signaturePath);
                    }
                    if (isResultats) {
                        transmissionCibleeDarDataSource.insertWithTcId("R", cleSalarie,
                                idSalarieServeur, nomSalarie, prenomSalarie, tcId, resultats,
                                DateUtility.getNowTimestamp(), signaturePath);
                    }
                    transmissionCibleeDarDataSource.close();
                }
                id = tcId;
            }
        }
        return id;
    }


    /**
     * Looks up a row by server id; a server id of zero or less returns null without a query.
     */
    public ClassTransmissionCiblee getTransmissionCibleeByServerId(Long tcServerId){
        ClassTransmissionCiblee tc = null;
        if(tcServerId <= 0){
            return tc;
        }
        String selection = "idServer = ? ";

        String[] selectionArgs = new String[]{String.valueOf(tcServerId)};

        Cursor cursor = null;
        try{
            // The trailing " 1" is the LIMIT argument, so at most one row is read even if several
            // rows share this idServer.
            cursor = database.query("transmissionCiblee",
                    Table_TransmissionCiblee.ALL_COLUMNS, selection, selectionArgs, null, null, null,
                    " 1");

        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG +
                    " / getTransmissionCibleeListForCleUsager : Exception " + e.getMessage());
        }

        // If the query threw, the cursor stays null and the method returns null.
        if (cursor != null){
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                tc = cursorToTransmissionCiblee(cursor);
            }
            cursor.close();
        }

        return tc;
    }

    /**
     * Returns one transmission with its target label, usager name and DAR aggregates, or null when
     * the id is not positive, nothing matches or the query fails.
     */
    public ClassTransmissionCiblee getTransmissionCibleeInfoByTcId(long tcId){
        ClassTransmissionCiblee tc = null;
        if(tcId <= 0){
            return tc;
        }
        // The aggregates are computed over the joined DAR rows: max(dateDAR) gives the last DAR
        // date, sum(estNouveau) the count of new DARs and count(dar.id) the total. For example,
        // three DARs with estNouveau 1, 0 and 1 give nbNewDAR=2 and nbDAR=3.
        String[] columns = {
                "tc.id as id",
                "tc.cleCible as cleCible",
                "tc.cleUsager as cleUsager",
                "tc.estCloture as estCloture",
                "tc.clotureVu as clotureVu",
                "tc.estSupprime as estSupprime",
                "tcc.libelle as libelle",
                "u.Nom as " + PSEUDO_COLUMN_NOM_USAGER,
                "u.Prenom as " + PSEUDO_COLUMN_PRENOM_USAGER,
                "max(dateDAR) as " + PSEUDO_COLUMN_LAST_UPDATE_DATE,
                "sum(dar.estNouveau) as " + PSEUDO_COLUMN_NB_NEW_DAR,
                "count(dar.id) as " + PSEUDO_COLUMN_NB_DAR
        };
        // Grouping by tc.id collapses the joined DAR rows into one result row per transmission.
        String groupBy  = "tc.id";
        String having = null;
        String orderBy = "tc.estCloture ASC, tc.id DESC";

        String selection = "tc.id = ? ";

        Cursor cursor = null;
        try {
            // The DAR join is an inner JOIN, so a transmission with no DAR row yields no result
            // and the method returns null. The target and usager joins are LEFT joins, so missing
            // labels or names are read as null.
            cursor = database.query(
                    "transmissionCiblee tc LEFT JOIN transmissionCibleeCible tcc  ON ( " +
                            "tc.cleCible = tcc.cleCible) LEFT JOIN usager u  ON ( " +
                            "tc.idUsagerServeur = u.idUsagerServeur) JOIN transmissionCibleeDar dar  ON ( " +
                            "tc.id = dar.idTc)",
                    columns,
                    selection,
                    new String[]{String.valueOf(tcId)},
                    groupBy, having, orderBy);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG +
                    " / getTransmissionCibleeListForCleUsager : Exception " + e.getMessage());
        }

        if (cursor != null){
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                tc = cursorToTransmissionCiblee(cursor);
            }
            cursor.close();
        }

        return tc;
    }

    /**
     * Retourne la liste des transmissions cibles pour un idUsagerServeur
     */
    public List<ClassTransmissionCiblee> getTransmissionCibleeListForIdUsagerServeur(
            Long idUsagerServeur, ClassTransmissionCiblee.ModeAffichage modeAffichage){
        // Never returns null: an invalid id, a failed query or no match all give an empty list.
        List<ClassTransmissionCiblee> lstTransmissionCiblee = new ArrayList<ClassTransmissionCiblee>();
        if(idUsagerServeur == null || idUsagerServeur <= 0){
            return lstTransmissionCiblee;
        }
        String cleTcCilbleWhere = "";
        // In MODE_TC_SALARIE an extra clause restricting the allowed target keys is fetched. In
        // any other mode the string stays empty and no target filter applies.
        if(modeAffichage == ClassTransmissionCiblee.ModeAffichage.MODE_TC_SALARIE){
            ClassTransmissionCibleeCibleDataSource cibleeCibleDataSource = new ClassTransmissionCibleeCibleDataSource();
            cibleeCibleDataSource.open();
            // The possible target keys are given as escaped SQL literals.
            cleTcCilbleWhere = cibleeCibleDataSource.getCibleSelectionQuery(modeAffichage);
            cibleeCibleDataSource.close();
        }

        String[] columns = {
                "tc.id as id",
                "tc.cleCible as cleCible",
                "tcc.libelle as libelle",
                "tc.cleUsager as cleUsager",
                "tc.estCloture as estCloture",
                "tc.dateCloture as dateCloture",
                "tc.estSupprime as estSupprime",
                "u.Nom as " + PSEUDO_COLUMN_NOM_USAGER,
                "u.Prenom as " + PSEUDO_COLUMN_PRENOM_USAGER,
                "max(dateDAR) " +
                        "as " + PSEUDO_COLUMN_LAST_UPDATE_DATE,
                "sum(dar.estNouveau) " +
                        "as " + PSEUDO_COLUMN_NB_NEW_DAR,
                "count(dar.id) " +
                        "as " + PSEUDO_COLUMN_NB_DAR
        };
        String groupBy  = "tc.id";
        String having = null;
        // Rows are sorted by estCloture ascending, so estCloture 0 rows come before estCloture 1
        // rows. Inside each group the transmission with the latest DAR date comes first.
        String orderBy = "tc.estCloture ASC, " + PSEUDO_COLUMN_LAST_UPDATE_DATE + " DESC";

        Cursor cursor = null;
        try{
            // As in getTransmissionCibleeInfoByTcId, the inner join with the DAR table leaves out
            // transmissions with no DAR. The DAR count and the new-DAR sum include DAR rows
            // whatever their estSupprime value.
            cursor = database.query(
                    "transmissionCiblee tc LEFT JOIN transmissionCibleeCible tcc  ON ( " +
                            "tc.cleCible = tcc.cleCible) LEFT JOIN usager u  ON ( " +
                            "tc.idUsagerServeur = u.idUsagerServeur) JOIN transmissionCibleeDar dar  ON ( " +
                            "tc.id = dar.idTc)",
                    columns,
                    "tc.idUsagerServeur = ? " +
                            " AND tc.estSupprime = 0 " + cleTcCilbleWhere,
                    new String[]{idUsagerServeur.toString()},
                    groupBy, having, orderBy);

        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG +
                    " / getTransmissionCibleeListForCleUsager : Exception " + e.getMessage());
        }

        // Each grouped row becomes one object, in the query's sort order.
        if (cursor != null){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                ClassTransmissionCiblee tc = cursorToTransmissionCiblee(cursor);
                lstTransmissionCiblee.add(tc);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return lstTransmissionCiblee;
    }


    /**
     * Ajoute ou met à jour une transmission ciblée
     * @param tc La transmission ciblée à ajouter/mettre à jour
     * @return L'id de la transmission ciblée, -1 si l'ajout ou la mise à jour a échoué
     */
    public long insertOrUpdateByIdServer(ClassTransmissionCiblee tc){
        // Upserts by server id: it inserts when no local row has this idServer, otherwise it
        // updates by idServer and returns the existing local id. An update that affects no row
        // leaves -1.
        long id = -1;
        // tc must not be null here. A server id of zero or less makes this lookup return null, so
        // such a transmission is always inserted.
        ClassTransmissionCiblee oldTc = getTransmissionCibleeByServerId(tc.getIdServer());
        if(oldTc == null){
            id = this.insert(tc);
        } else if(this.updateByServerId(tc) > 0) {
            id = oldTc.getId();
        }
        return id;
    }


    /**
     * Rewrites the mutable columns of every row whose idServer equals tc's server id and returns
     * the number of rows affected; the local id and idServer are left unchanged.
     */
    private int updateByServerId(ClassTransmissionCiblee tc) {
        ContentValues args = new ContentValues();
        args.put("cleCible", tc.getCleCible());
        args.put("cleUsager", tc.getCleUsager());
        args.put("estCloture", tc.getEstClotureInt());
        args.put("estSupprime", tc.getEstSupprimeInt());
        args.put("dateCloture", tc.getDateCloture());
        args.put("clotureVu", tc.isClotureVu());
        args.put("nomSalarieCloture", tc.getNomCloture());
        args.put("prenomSalariCloture", tc.getPrenomCloture());
        if(tc.getActiviteIdServer() == null) {
            args.putNull("activiteIdServer");
        } else {
            args.put("activiteIdServer", tc.getActiviteIdServer());
        }
        if(tc.getIdUsagerServeur() == null) {
            args.putNull("idUsagerServeur");
        } else {
            args.put("idUsagerServeur", tc.getIdUsagerServeur());
        }
        String selection = "idServer = ? ";

        String[] selectionArgs = new String[]{String.valueOf(tc.getIdServer())};

        // Returns the number of rows affected, which insertOrUpdateByIdServer uses as its success
        // test.
        return database.update("transmissionCiblee", args, selection, selectionArgs);
    }

    /**
     * Updates one row by local id, rewriting idServer and the other synced columns but not
     * clotureVu.
     */
    public boolean update(ClassTransmissionCiblee tc){
        boolean updated = false;
        if(tc == null){
            return updated;
        }
        // Both the server id and the local id must be positive; otherwise false is returned
        // without touching the database.
        if(tc.getIdServer() <= 0 || tc.getId() <= 0){
            return updated;
        }
        else
        {
            ContentValues args = new ContentValues();
            args.put("idServer", tc.getIdServer());
            args.put("cleUsager", tc.getCleUsager());
            args.put("nomSalarieCloture", tc.getNomCloture());
            args.put("prenomSalariCloture", tc.getPrenomCloture());
            args.put("cleCible", tc.getCleCible());
            args.put("estCloture", tc.getEstClotureInt());
            args.put("dateCloture", tc.getDateCloture());
            args.put("estSupprime", tc.getEstSupprimeInt());
            if(tc.getActiviteIdServer() == null) {
                args.putNull("activiteIdServer");
            } else {
                args.put("activiteIdServer", tc.getActiviteIdServer());
            }
            if(tc.getIdUsagerServeur() == null) {
                args.putNull("idUsagerServeur");
            } else {
                args.put("idUsagerServeur", tc.getIdUsagerServeur());
            }

            String selection = "id = ? ";

            String[] selectionArgs = new String[]{String.valueOf(tc.getId())};

            // Counts as success only when exactly one row was updated.
            if( database.update("transmissionCiblee", args, selection, selectionArgs) == 1
                    ){
                updated = true;
            }
            return updated;
        }
    }

    /**
     * Cloture une transmission ciblé à partir de son id local
     * @param id l'id local de la transmission cible à clore
     * @param nom le nom du salarié qui clôture
     * @param prenom le prénom du salarié qui clôture
     * @return le nombre de lignes affectées
     */
    public int cloturerTransmissionById(long id, String nom, String prenom){
        // Only a negative id is rejected, so an id of 0 still runs the update and queues an
        // upload.
        if(id < 0){
            return 0;
        }
        ContentValues args = new ContentValues();
        args.put("estCloture",1);
        args.put("dateCloture", DateUtility.getNowTimestamp());
        args.put("clotureVu", 1);
        args.put("nomSalarieCloture",nom);
        args.put("prenomSalariCloture",prenom);

        // Marks the row as closed at the current timestamp, with the closing employee's names.
        // clotureVu is set to 1 because the person closing it has already seen the closure.
        int nbUpdate=database.update("transmissionCiblee", args,
                "id = ? ", new String[]{Long.toString(id)});

        // On va mettre a jour le serveur
        ClassUpload upload;
        // An upload entry for this local id is queued whether or not the update matched a row.
        upload = new ClassUpload(ClassUpload.DATATYPE_TRANSMISSION_CIBLEE, id);
        ClassUploadDataSource uploadDataSource;
        uploadDataSource = new ClassUploadDataSource();
        uploadDataSource.open();
        uploadDataSource.add(upload);
        uploadDataSource.close();


        return nbUpdate;
    }

    public void deleteAll(){
        database.delete("transmissionCiblee", null, null);
    }

    /**
     * Converti un curseur en transmission ciblée
     * @param cursor Le curseur
     * @return La transmission ciblée correspondante
     */
    private ClassTransmissionCiblee cursorToTransmissionCiblee(Cursor cursor) {
        // getColumnIndex returns -1 for columns absent from the projection, so every field is
        // guarded. This lets the full-row queries, the joined summary queries and the partial ones
        // share this mapper, with unread fields left at the object's defaults.
        ClassTransmissionCiblee tc = new ClassTransmissionCiblee();
        int idId = cursor.getColumnIndex("id");
        int idServer = cursor.getColumnIndex("idServer");
        int idEstSupprime = cursor.getColumnIndex("estSupprime");
        int idEstCloture = cursor.getColumnIndex("estCloture");
        int idCleCible = cursor.getColumnIndex("cleCible");
        int idLibelleCible = cursor.getColumnIndex("libelle");
        int idCleUsager = cursor.getColumnIndex("cleUsager");
        int idNomUsager = cursor.getColumnIndex(PSEUDO_COLUMN_NOM_USAGER);
        int idPrenomUsager = cursor.getColumnIndex(PSEUDO_COLUMN_PRENOM_USAGER);
        int idLastUpdateDate = cursor.getColumnIndex(PSEUDO_COLUMN_LAST_UPDATE_DATE);
        int idNbDAR = cursor.getColumnIndex(PSEUDO_COLUMN_NB_DAR);
        int idNbNewDAR = cursor.getColumnIndex(PSEUDO_COLUMN_NB_NEW_DAR);
        int idDateCloture = cursor.getColumnIndex("dateCloture");
        int idClotureVu = cursor.getColumnIndex("clotureVu");
        int idNomCloture = cursor.getColumnIndex("nomSalarieCloture");
        int idPrenomCloture = cursor.getColumnIndex("prenomSalariCloture");
        int idActiviteIdServer = cursor.getColumnIndex("activiteIdServer");
        int idIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur");

        if(idId >= 0){
            tc.setId(cursor.getLong(idId));
        }
        // idServer is set only when it is not NULL, because getLong on a NULL column returns 0.
        if(idServer >= 0 && !cursor.isNull(idServer)){
            tc.setIdServer(cursor.getLong(idServer));
        }
        if(idEstSupprime >= 0){
            // estSupprime and estCloture are read as strings and passed to string setters.
            tc.setEstSupprime(cursor.getString(idEstSupprime));
        }
        if(idEstCloture >= 0){
            tc.setEstCloture(cursor.getString(idEstCloture));
        }
        if(idCleCible >= 0){
            tc.setCleCible(cursor.getString(idCleCible));
        }
        if(idLibelleCible >= 0){
            tc.setLibelleCible(cursor.getString(idLibelleCible));
        }
        if(idCleUsager >= 0){
            tc.setCleUsager(cursor.getString(idCleUsager));
        }
        if(idNomUsager >= 0){
            tc.setNomUsager(cursor.getString(idNomUsager));
        }
        if(idPrenomUsager >= 0){
            tc.setPrenomUsager(cursor.getString(idPrenomUsager));
        }
        if(idLastUpdateDate >= 0){
            tc.setDateLastDAR(cursor.getLong(idLastUpdateDate));
        }
        if(idNbDAR >= 0){
            tc.setDarCount(cursor.getInt(idNbDAR));
        }
        if(idNbNewDAR >= 0){
            tc.setNewDARCount(cursor.getInt(idNbNewDAR));
        }
        if(idDateCloture >= 0){
            tc.setDateCloture(cursor.getLong(idDateCloture));
        }
        if(idClotureVu >= 0){
            // Only the stored value 1 means seen; NULL reads as 0 and becomes false.
            tc.setClotureVu(cursor.getInt(idClotureVu) == 1);
        }
        if(idNomCloture >= 0){
            tc.setNomCloture(cursor.getString(idNomCloture));
        }
        if(idPrenomCloture >= 0){
            tc.setPrenomCloture(cursor.getString(idPrenomCloture));
        }
        if(idActiviteIdServer >= 0 && !cursor.isNull(idActiviteIdServer)){
            tc.setActiviteIdServer(cursor.getLong(idActiviteIdServer));
        }
        if(idIdUsagerServeur >= 0){
            // A NULL idUsagerServeur is kept as null rather than turned into 0.
            tc.setIdUsagerServeur(cursor.isNull(idIdUsagerServeur) ? null : cursor.getLong(idIdUsagerServeur));
        }
        return tc;
    }
    /* ====================================================================
	 * 			Comptages pour un usager
	 * ==================================================================== */
    public long countOpenedTcForUsager(Long idUsagerServeur, String cibleList){
        // Counts open, non-deleted transmissions for a usager whose target exists and is not
        // deleted, and which have at least one non-deleted DAR.
        if(idUsagerServeur == null || idUsagerServeur <= 0){
            return 0;
        }
        String table = "transmissionCiblee tc ";

        String selection = "tc.estCloture= 0 and tc.idUsagerServeur" +
                " = ? and tc.estSupprime = 0" +
                " and exists " +
                "(select 1 from " +
                "transmissionCibleeCible tcc " +
                "where tc.cleCible = tcc.cleCible and " +
                "tcc.estSupprime = 0 ) " +
                "AND exists (select 1 from " +
                "transmissionCibleeDar dar " +
                "where tc.id = dar.idTc" +
                " and dar.estSupprime = 0)";
        // cibleList is appended verbatim after the last condition, so a non-empty value must begin
        // with its own AND to keep the SQL valid.
        if(!TextUtils.isEmpty(cibleList)){
            selection += cibleList;
        }
        String[] selectionArgs = new String[]{idUsagerServeur.toString()};
        // queryNumEntries runs SELECT COUNT(*) over the table with this WHERE clause and returns
        // the count.
        return DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs);
    }


    /**
     * Counts every non-deleted transmission of a usager, open or closed and with or without DARs,
     * with the optional target clause appended as above.
     */
    public long countTcForUsager(Long idUsagerServeur, String cibleList){
        if(idUsagerServeur == null || idUsagerServeur <= 0){
            return 0;
        }
        String table = "transmissionCiblee tc ";

        String selection =  "tc.idUsagerServeur" +
                " = ? AND " +
                "tc.estSupprime = 0 ";
        if(!TextUtils.isEmpty(cibleList)){
            selection += cibleList;
        }
        String[] selectionArgs = new String[]{idUsagerServeur.toString()};
        return DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs);
    }

    /**
     * Permet de compter le nombre total de DAR non supprimés pour un usager.
     * @param idUsagerServeur L'id de l'usager sur le serveur.
     */
    public long countDarNumberForUsager(Long idUsagerServeur) {
        if(idUsagerServeur == null || idUsagerServeur <= 0){
            return 0;
        }
        // The inner join yields one row per DAR, so this counts non-deleted DARs across the
        // usager's non-deleted transmissions, not transmissions.
        String table = "transmissionCiblee tc inner join " +
                "transmissionCibleeDar dar " +
                " on (tc.id = dar.idTc)";
        String selection = "tc.idUsagerServeur" +
                " = ? " + " and dar.estSupprime = 0 and tc."
                + "estSupprime = 0";
        String[] selectionArgs = new String[]{idUsagerServeur.toString()};
        return DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs);
    }

    /**
     * Compte les transmissions ciblées d'un usager qui ont des nouveaux DAR non supprimés ou dont la cloture n'a pas été vue
     * @param idUsagerServeur L'id de l'usager sur le serveur.
     * @return Le nombre de transmissions correspondantes
     */
    public long countModifiedTransmissionCiblee(Long idUsagerServeur, String cibleSelection){
        if(idUsagerServeur == null || idUsagerServeur <= 0){
            return 0;
        }
        String table = "transmissionCiblee tc";

        // A transmission counts as modified if it has a new, non-deleted DAR, or if it is closed
        // and clotureVu is not 1. ifnull makes a NULL clotureVu count as unseen. The OR is wrapped
        // in parentheses so an appended target clause applies to both branches. This query does
        // not filter on tc.estSupprime.
        String selection = "tc.idUsagerServeur" +
                "= " +
                " ?  AND  (" +
                "EXISTS (" +
                "SELECT 1 FROM transmissionCibleeDar dar " +
                "WHERE tc.id = dar.idTc" +
                " AND dar.estNouveau = 1 AND dar.estSupprime = 0 " +
                ") OR (ifnull(clotureVu, 0) != 1" +
                "  AND estCloture = 1))";
        if(!TextUtils.isEmpty(cibleSelection)){
            selection += cibleSelection;
        }
        String[] selectionArgs = new String[]{idUsagerServeur.toString() };
        return DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs);
    }

    /**
     * Retourne vraie si l'usager a des TC comportant des nouveaux DAR non supprimés ou une cloture non vue
     * @param idUsagerServeur L'id de l'usager sur le serveur.
     * @return Vraie si il y a des TC modifiées, faux sinon
     */
    public boolean hasModifiedTranmissionCiblee(Long idUsagerServeur, String cibleSelection) {
        // A null id is bound as "-1", which only matches rows stored with that id, instead of
        // returning early like the counting methods.
        if(idUsagerServeur == null){
            idUsagerServeur = -1L;
        }
        String table = "transmissionCiblee tc";

        String selection = "tc.idUsagerServeur" +
                "= " +
                " ?  AND  (" +
                "EXISTS (" +
                "SELECT 1 FROM transmissionCibleeDar dar " +
                "WHERE tc.id = dar.idTc" +
                " AND dar.estNouveau = 1 AND dar.estSupprime = 0 " +
                ") OR (ifnull(clotureVu, 0) != 1" +
                "  AND estCloture = 1))";
        if(!TextUtils.isEmpty(cibleSelection)){
            selection += cibleSelection;
        }
        String[] selectionArgs = new String[]{idUsagerServeur.toString() };

        // Same condition as countModifiedTransmissionCiblee, but the query uses LIMIT 1 and reads
        // no fields, since only whether a row exists matters.
        Cursor cursor = database.query(table,
                Table_TransmissionCiblee.ALL_COLUMNS, selection, selectionArgs, null, null, null,
                " 1");

        // moveToFirst returns false on an empty result, so its value is the answer.
        boolean hasFirst = cursor.moveToFirst();

        cursor.close();

        return hasFirst;
    }

    /**
     * Met la clotureVu à "vu" sur toutes les cloture non vues d'un usager
     * @param idUsagerServeur L'id de l'usager sur le serveur.
     * @return Le nombre de lignes affectées
     */
    public int setAllClotureVuForUsager(Long idUsagerServeur){
        // Marks every closed transmission of the usager as seen. Rows already seen are rewritten
        // too and are included in the returned count.
        if(idUsagerServeur == null || idUsagerServeur <= 0){
            return 0;
        }

        String table = "transmissionCiblee";

        ContentValues args = new ContentValues();
        args.put("clotureVu", 1);

        String selection = "idUsagerServeur" +
                " = ? AND estCloture = 1 ";

        String[] selectionArgs = new String[]{idUsagerServeur.toString() };

        return database.update(table, args, selection, selectionArgs);

    }

    /**
     * Compte le nombre de transmission ciblée close aujourd'hui, non vues, et non supprimée
     * @return Le nombre de transmission close et non vues
     */
    public long countUnreadClosedTcForToday(ClassTransmissionCiblee.ModeAffichage modeAffichage) {
        // Counts transmissions closed after today's local midnight, not deleted and not yet seen,
        // across all usagers. In MODE_TC_SALARIE the count is restricted to the allowed targets.
        String table = "transmissionCiblee tc";
        String selection = "dateCloture > ? and " +
                "estCloture = 1 and " +
                "estSupprime = 0 and " +
                "ifnull( clotureVu,0) != 1 ";

        // Truncates the current local time to midnight. The millisecond value is divided by 1000
        // below because dateCloture is compared in seconds, and the comparison is strict, so a
        // closure at exactly midnight is excluded.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if(modeAffichage == ClassTransmissionCiblee.ModeAffichage.MODE_TC_SALARIE){
            ClassTransmissionCibleeCibleDataSource cibleeCibleDataSource =
                    new ClassTransmissionCibleeCibleDataSource();
            cibleeCibleDataSource.open();
            // Same escaped IN list as in getTransmissionCibleeListForIdUsagerServeur, on the
            // table aliased tc.
            selection += cibleeCibleDataSource.getCibleSelectionQuery(modeAffichage);
            cibleeCibleDataSource.close();
        }
        String[] selectionArgs = new String[]{
                String.valueOf(cal.getTimeInMillis() / 1000)
        };
        return DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs);

    }

    /**
     * Retourne le nombre de DAR d'un usager qui sont nouveaux, on regarde dans les transmissions
     * qui ne sont pas supprimées, et dans les DAR qui ne sont pas supprimés non plus
     * @param idUsagerServeur L'id de l'usager sur le serveur.
     * @return Le nombre de DAR
     */
    public long countNewDarNumberForUsager(Long idUsagerServeur) {
        if(idUsagerServeur == null || idUsagerServeur <= 0){
            return 0;
        }
        String table = "transmissionCiblee tc " +
                "inner join transmissionCibleeDar dar  on( " +
                "tc.id = dar.idTc)";
        String selection = "dar. estNouveau"
                + " = 1 and "
                + "tc.idUsagerServeur" +
                " = ?  and dar.estSupprime" +
                " = 0 and tc.estSupprime = 0";
        String[] selectionArgs = new String[]{idUsagerServeur.toString()};
        return DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs);
    }


    /**
     * On passe le champ cloture vu à 1 pour l'id entré en paramètre
     * @param id L'id de la tc à cloturer
     */
    public void setClotureVueForId(long id) {
        // Only a row that is already closed is marked as seen; an open row with this id is left
        // unchanged, and the number of affected rows is ignored.
        ContentValues args = new ContentValues();
        args.put("clotureVu", 1);

        String table = "transmissionCiblee";
        String selection = "estCloture = 1 AND " +
                "id = ? ";
        String[] selectionArgs = new String[] { String.valueOf(id) };

        database.update(table, args, selection, selectionArgs);

    }

    /**
     * Retourne les tc cloturées sur les derniers jours en faisant une recherche par mot clé
     * @param search Le mot clé à rechercher
     * @param days Le nombre de jours précédents à rechercher
     * @return La liste des TC closes
     */
    public List<ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume> getClosedTcResumeForDateWithSearchKeyword(
            String search, int days, ClassTransmissionCiblee.ModeAffichage modeAffichage) {
        // The window ends at the end of today. getTimestampEndOfToday's result is divided by 1000
        // so it can be compared with dateCloture in seconds.
        long endOfToday = DateUtility.getTimestampEndOfToday() / 1000;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Moves back days-1 days from today's midnight. days=1 starts the window at today's
        // midnight; days=7 starts it at midnight six days ago, so seven calendar days including
        // today are covered.
        cal.add(Calendar.DAY_OF_YEAR, 1 - days);
        long dayTimestamp = cal.getTimeInMillis() / 1000;
        String[] columns = new String[]{
                "tcc.libelle",
                "tc.id",
                "tc.cleUsager",
                "tc.estCloture",
                "tc.dateCloture",
                "tc.nomSalarieCloture",
                "tc.prenomSalariCloture",
                "u.Nom",
                "u.Prenom"
        };
        // Both joins are inner joins, so closed transmissions whose target or usager row is
        // missing are not returned.
        String table = "transmissionCiblee tc " +
                "INNER JOIN transmissionCibleeCible tcc " +
                "ON tc.cleCible = tcc.cleCible" +
                " INNER JOIN usager u " +
                "ON u.idUsagerServeur = tc.idUsagerServeur";
        // The keyword is matched with LIKE against the closing employee's names and the usager's
        // names. The date bounds are strict on both sides, and ifnull treats a NULL estSupprime on
        // either table as not deleted.
        String selection = "tc.estCloture = 1" +
                " and (" +
                " tc.nomSalarieCloture like ?" +
                " or tc.prenomSalariCloture like ?" +
                " or u.Nom like ?" +
                " or u.Prenom like ? " +
                ") " +
                "AND ( " +
                "tc.dateCloture" +
                " > ?" +
                " AND " +
                "tc.dateCloture" +
                " < ?" +
                " AND " +
                "ifnull( " +
                "tc.estSupprime" +
                ",0) = 0" +
                " AND " +
                "ifnull( " +
                "tcc.estSupprime " +
                ",0" +
                ")" +
                " = 0 )";

        if(modeAffichage == ClassTransmissionCiblee.ModeAffichage.MODE_TC_SALARIE){
            ClassTransmissionCibleeCibleDataSource cibleeCibleDataSource =
                    new ClassTransmissionCibleeCibleDataSource();
            cibleeCibleDataSource.open();
            selection += cibleeCibleDataSource.getCibleSelectionQuery(modeAffichage);
            cibleeCibleDataSource.close();
        }
        String orderBy = "tc.dateCloture DESC ";

        // The keyword is wrapped in % for a substring match; an empty search gives "%%", which
        // matches any non-null value of the four columns.
        String searchWord = "%" + search + "%";
        String[] selectionArgs = new String[]{
                searchWord,
                searchWord,
                searchWord,
                searchWord,
                String.valueOf(dayTimestamp),
                String.valueOf(endOfToday)
        };
        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, orderBy);
        List<ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume> result =
                new ArrayList<ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume>();


        // The projection uses qualified names such as tc.id, and these lookups rely on the cursor
        // exposing them under their bare column names.
        int index_libelle = cursor.getColumnIndex("libelle");
        int index_cloture = cursor.getColumnIndex("estCloture");
        int index_idTc = cursor.getColumnIndex("id");
        int index_date = cursor.getColumnIndex("dateCloture");
        int index_nomSalarie = cursor.getColumnIndex("nomSalarieCloture");
        int index_prenomSalarie = cursor.getColumnIndex("prenomSalariCloture");
        int index_nomUsager = cursor.getColumnIndex("Nom");
        int index_prenomUsager = cursor.getColumnIndex("Prenom");
        String usagerStr;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // The usager label is "Nom Prenom" only when both parts are non-null; otherwise
                // the fixed text "Usager inconnu" is used.
                if(cursor.getString(index_prenomUsager) != null &&
                        cursor.getString(index_nomUsager) != null) {
                    usagerStr = cursor.getString(index_nomUsager) + " " +
                            cursor.getString(index_prenomUsager);
                } else {
                    usagerStr = "Usager inconnu";
                }
                long idTc = cursor.getLong(index_idTc);
                String libelle = cursor.getString(index_libelle);
                Boolean estCloture = cursor.getInt(index_cloture) == 1;
                long dateCloture = cursor.getLong(index_date);
                // Each null part of the employee name becomes an empty string. A surname with no
                // first name therefore yields the surname followed by a space, and two nulls yield
                // "".
                String salarieStr = (cursor.isNull(index_nomSalarie) ? "" : cursor.getString(index_nomSalarie) + " ")
                        + (cursor.isNull(index_prenomSalarie) ? "" : cursor.getString(index_prenomSalarie));
                ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume iTcResume =
                        new ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume(idTc,
                                libelle, estCloture, usagerStr, dateCloture, salarieStr);
                result.add(iTcResume);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Purge la table TransmissionCiblee, premièrement en supprimant les Tc ayant un usager qui n'existe plus
     * Ensuite on supprime les Tc clôturées depuis un certains temps (30 jours si la synchronisation
     * de tous les usagers est activée, 90 jours sinon)
     * Enfin, on supprime les Tc ouvertes ne contenant aucun Dars
     * @return le nombre de Tc supprimées
     */
    public int purgeTransmissionCiblee(){
        // NOT EXISTS also holds for a transmission whose idUsagerServeur is NULL, since NULL
        // equals nothing, so those rows are deleted in this first step as well.
        String usagerNotExist = " NOT EXISTS (" +
                "SELECT 1 FROM usager" +
                " where transmissionCiblee.idUsagerServeur" +
                " = usager.idUsagerServeur)";
        int nbUsagerNotExist =
                database.delete("transmissionCiblee", usagerNotExist, null);
        Parameters parameters = Parameters.getInstance();
        long duree;
        // When syncing of all usagers is enabled, closed transmissions are kept for 2,592,000
        // seconds (30 days); otherwise they are kept for 7,776,000 seconds (90 days).
        if(parameters.isSynchroAllUsagerEnable()){
            duree = MIN_SAVE_TIME;
        } else {
            duree = MAX_SAVE_TIME;
        }
        // The second pass deletes transmissions closed before the cutoff, and open transmissions
        // with no DAR row at all. DAR rows marked deleted still count as existing here.
        String where = "(dateCloture < ? " +
                "and  estCloture = 1 ) OR " +
                "( estCloture=0 and not exists (" +
                "select 1 from transmissionCibleeDar dar where dar." +
                "idTc = transmissionCiblee" +
                ".id)) ";
        // The cutoff is the current timestamp minus the retention period. With a current value T
        // and sync-all enabled, rows with dateCloture below T − 2,592,000 are deleted.
        String whereArgs[] = {String.valueOf(DateUtility.getNowTimestamp() - duree)};
        // The return value is the sum of the rows removed by the two deletes.
        return nbUsagerNotExist +
                database.delete("transmissionCiblee", where, whereArgs);
    }
}
