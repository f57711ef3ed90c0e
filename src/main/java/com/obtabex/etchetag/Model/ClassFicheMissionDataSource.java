package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gestion de la BDD pour les fiche mission et les sous-objet (objet aide, personne à contacter, famille)
 */
public class ClassFicheMissionDataSource {

    // Database fields
    private SQLiteDatabase database;

    /**
     * Tag (utilisé par la classe Log)
     */
    private static final String LOG_TAG = ClassFicheMissionDataSource.class.getSimpleName();

    /**
     * Every method uses the database opened here, so open() must be called before any of them.
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * The database field is kept after close(); calls made after it rely on DatabaseManager still
     * having the database open.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Insertion ou mise-à-jour d'une fiche mission en fonction de si elle exist ou pas déjà en base de données
     * @param ficheMission  la fiche mission à modifier
     * @param clearNatureAideObject Pour supprimer aussi les objets nature aide liés à la fiche mission
     * @return L'id de la fiche mission sinon -1 si échec
     */
    public long insertOrUpdate(final ClassFicheMission ficheMission, boolean clearNatureAideObject){
        if (ficheMission == null) {return -1; }
        // Fiches are identified by CleFicheMission, so a negative key is rejected before any
        // database work is done.
        if(ficheMission.getCleFicheMission() < 0) {return -1;}

        long idFicheMission = -1;

        // From here on, every exit path has to reach endTransaction below. The early returns above
        // happen before the transaction starts.
        database.beginTransaction();
        try {

        // recuperation de la fiche mission par sa cle (unique dans la BDD)
        ClassFicheMission ficheMissionExistante = getFicheMissionByCle(ficheMission.getCleFicheMission());

        // A fiche is new when no row has its CleFicheMission. Rows flagged estSupprime are still
        // found by this lookup, so they are updated rather than inserted again.
        if(ficheMissionExistante == null ) {
            // si elle n'existe pas en BDD on l'ajoute
            idFicheMission = insert(ficheMission);
            ficheMission.setId(idFicheMission);

            Log.v("etchetag", LOG_TAG+" / insertOrUpdateByIdServer : ajout ficheMission");

        } else {
            // si elle existe déjà en BDD
            // on la met à jour
            // on efface tous les sous-objets
            // et on ajoute les nouveaux enfants

            ficheMission.setId(ficheMissionExistante.getId());

            update(ficheMission);
            // The id comes from the existing row whatever update() returns; a zero row count does
            // not count as a failure here.
            idFicheMission = ficheMission.getId();
            // Children are deleted before the new lists are added, so the lists of the incoming
            // fiche replace the stored ones rather than being merged with them. With
            // clearNatureAideObject false, only the nature-aide associations are removed, not the
            // nature-aide rows.
            clearAllSubObject(ficheMission, clearNatureAideObject);
            Log.v("etchetag", LOG_TAG+" / insertOrUpdateByIdServer : update ficheMission");
        }

        if(idFicheMission >= 0 ) {
            // si la fiche mission a été enregistrée correctement
            boolean insertOk = true;

            // on ajoute les différents types de sous-objet
            ClassFicheMissionNatureAideDataSource mNatureAideDataSource = new ClassFicheMissionNatureAideDataSource();
            // The nature-aide data source is opened and closed around its own use, on every path
            // through the loop, including the breaks.
            mNatureAideDataSource.open();
            for (ClassFicheMissionNatureAide natureAide : ficheMission.getNatureAideList()) {
                long idNatureAide = mNatureAideDataSource.insertOrUpdate(natureAide,false);
                // An id of 0 is treated as a failure here, as well as a negative one.
                if(idNatureAide <= 0) {
                    Log.e("etchetag", "id natureAide not setted. ");
                    insertOk = false;
                    break;
                }
                natureAide.setId(idNatureAide);

                // Each nature aide needs its own id before it can be attached to the fiche; the id
                // set on the line above provides it.
                if(mNatureAideDataSource.attachNatureAideWithFicheMission(ficheMission, natureAide) < 0) {
                    Log.e("etchetag", "fichemission, natureAide not associated. ");
                    insertOk = false;
                    break;
                }
            }
            mNatureAideDataSource.close();

            // The lists are added in order, and each is skipped once an earlier step has failed.
            // An empty or null list counts as success.
            if(insertOk) { insertOk = addPersContactList(idFicheMission, ficheMission.getPersContactList()); }
            if(insertOk) { insertOk = addFamilleList(idFicheMission, ficheMission.getFamilleList()); }
            if(insertOk) { insertOk = addObjetAideList(idFicheMission, ficheMission.getObjetAideList()); }

            // The transaction is marked successful only when the fiche and every sub-object were
            // written.
            if(insertOk) {
                database.setTransactionSuccessful();
            } else {
                idFicheMission = -1;
            }
        }

        // On failure this overwrites the id, so an existing fiche that was being updated also ends
        // up with id -1 in memory, even though its row is still in the database after the
        // rollback.
        ficheMission.setId(idFicheMission);

        // Ending the transaction without setTransactionSuccessful rolls back everything written
        // through this database since beginTransaction. On any failure that includes the fiche
        // update, the sub-object deletions and any rows already added.
        } finally { database.endTransaction(); }

        return idFicheMission;
    }

    /**
     * Récupère la fiche mission à partir de sa clé unique
     * @param cleFicheMission la clé
     * @return la fiche mission (ou null si non trouvé)
     */
    public ClassFicheMission getFicheMissionByCle(long cleFicheMission) {
        if(cleFicheMission < 0) { return null; }

        ClassFicheMission ficheMission = null;

        Cursor cursor = database.query("fiche_mission", Table_FicheMission.ALL_COLUMNS,
                "CleFicheMission = ? ", new String[]{Long.toString(cleFicheMission)}, null, null, null);

        // On an empty cursor, isAfterLast() is true, so the method returns null.
        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            ficheMission = cursorToFicheMission(cursor);

            // Sub-lists are loaded only when the row produced a usable id. Unlike
            // getFicheMissionListForUsager, this also returns fiches flagged estSupprime.
            if(ficheMission != null && ficheMission.getId() >= 0) {
                List<ClassFicheMissionFamille> familleList = getFamilleListByIdFicheMission(ficheMission.getId());
                ficheMission.setFamilleList(familleList);

                ClassFicheMissionNatureAideDataSource mNatureAideDataSource = new ClassFicheMissionNatureAideDataSource();
                mNatureAideDataSource.open();
                List<ClassFicheMissionNatureAide> natureAideList = mNatureAideDataSource.getNatureListByFicheMission(ficheMission);
                mNatureAideDataSource.close();
                ficheMission.setNatureAideList(natureAideList);

                List<ClassFicheMissionObjetAide> objetAideList = getObjetAideListByIdFicheMission(ficheMission.getId());
                ficheMission.setObjetAideList(objetAideList);

                List<ClassFicheMissionPersContacter> persContacterList = getPersContacterListByIdFicheMission(ficheMission.getId());
                ficheMission.setPersContactList(persContacterList);
            }
        }
        cursor.close();

        return ficheMission;
    }

    /**
     * Récupère une liste de fiche mission pour un usager donné
     * @param idUsagerServeur id usager
     * @return la liste de ficheMission
     */
    public List<ClassFicheMission> getFicheMissionListForUsager(Long idUsagerServeur) {
        List<ClassFicheMission> FicheMissionList = new ArrayList<ClassFicheMission>();

        // A null, zero or negative user id returns an empty list without querying.
        if(idUsagerServeur == null || idUsagerServeur <= 0) { return FicheMissionList; }

        // Fiches flagged estSupprime are excluded. Only the fiche columns are loaded; the family,
        // nature-aide, objet-aide and contact lists are left as the fiche was constructed.
        Cursor cursor = database.query("fiche_mission", Table_FicheMission.ALL_COLUMNS,
                "estSupprime = 0 and idUsagerServeur = ? ",
                new String[]{idUsagerServeur.toString()}, null, null, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // on ajoute la fiche à la liste des fiches missions de l'usager
                ClassFicheMission mission = cursorToFicheMission(cursor);
                FicheMissionList.add(mission);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return FicheMissionList;
    }

    /**
     * Récupère la fiche mission à partir de son id
     * @param idFicheMission l'id
     * @return la fiche mission (ou null si non trouvé)
     */
    public ClassFicheMission getFicheMissionById(long idFicheMission) {
        // Same loading as getFicheMissionByCle, but matched on the local row id instead of the
        // key.
        if(idFicheMission < 0) { return null; }

        ClassFicheMission ficheMission = null;

        Cursor cursor = database.query("fiche_mission", Table_FicheMission.ALL_COLUMNS,
                "id = ? ", new String[]{Long.toString(idFicheMission)}, null, null, null);

        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            ficheMission = cursorToFicheMission(cursor);

            if(ficheMission != null && ficheMission.getId() >= 0) {
                List<ClassFicheMissionFamille> familleList = getFamilleListByIdFicheMission(ficheMission.getId());
                ficheMission.setFamilleList(familleList);

                ClassFicheMissionNatureAideDataSource mNatureAideDataSource = new ClassFicheMissionNatureAideDataSource();
                mNatureAideDataSource.open();
                List<ClassFicheMissionNatureAide> natureAideList = mNatureAideDataSource.getNatureListByFicheMission(ficheMission);
                mNatureAideDataSource.close();
                ficheMission.setNatureAideList(natureAideList);

                List<ClassFicheMissionObjetAide> objetAideList = getObjetAideListByIdFicheMission(ficheMission.getId());
                ficheMission.setObjetAideList(objetAideList);

                List<ClassFicheMissionPersContacter> persContacterList = getPersContacterListByIdFicheMission(ficheMission.getId());
                ficheMission.setPersContactList(persContacterList);
            }
        }
        cursor.close();

        return ficheMission;
    }

    /**
     * Récupère la liste d'objet-aide pour un usager donné
     * @param idUsagerServeur id usager
     * @return la liste d'objet-aide
     */
    public List<ClassFicheMissionObjetAide> getObjetAideListForUsager(Long idUsagerServeur) {
        ArrayList<ClassFicheMissionObjetAide> objetAideList = new ArrayList<ClassFicheMissionObjetAide>();

        if(idUsagerServeur == null || idUsagerServeur <= 0) { return objetAideList; }

        // Columns are prefixed with the fmoa alias so that they name the objet-aide table in the
        // join with fiche_mission.
        String[] columns = StringUtility.prefixDatabaseColumns(Table_FicheMissionObjetAide.ALL_COLUMNS, "fmoa");

        // Objets aide belonging to deleted fiches are excluded by the join condition on
        // fm.estSupprime.
        String selection = "fm.idUsagerServeur = ? and fm.estSupprime = 0 ";

        String[] selectionArgs = new String[]{idUsagerServeur.toString()};

        String table = "fiche_mission_objet_aide fmoa  JOIN fiche_mission fm  ON (fmoa.IdFicheMission = fm.id)";

        String orderBy = "fmoa.Libelle ASC";

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, orderBy);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassFicheMissionObjetAide objetAide = cursorToFicheMissionObjetAide(cursor);
            objetAideList.add(objetAide);

            cursor.moveToNext();
        }
        cursor.close();

        return objetAideList;
    }

    /**
     * Récupère la liste de famille associé à une fiche mission
     * @param idFicheMission id de la  fiche mission
     * @return la liste de famille
     */
    public List<ClassFicheMissionFamille> getFamilleListByIdFicheMission(long idFicheMission) {
        ArrayList<ClassFicheMissionFamille> familleList = new ArrayList<ClassFicheMissionFamille>();

        if(idFicheMission < 0) { return familleList; }

        Cursor cursor = database.query("fiche_mission_famille", Table_FicheMissionFamille.ALL_COLUMNS,
                "IdFicheMission = ? ", new String[]{Long.toString(idFicheMission)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassFicheMissionFamille famille = cursorToFicheMissionFamille(cursor);
            familleList.add(famille);

            cursor.moveToNext();
        }
        cursor.close();
        return familleList;
    }

    /**
     * Récupère les objet-aide de la fiche mission donné par son id
     * @param idFicheMission id de la fiche mission
     * @return la liste d'objet aide
     */
    public List<ClassFicheMissionObjetAide> getObjetAideListByIdFicheMission(long idFicheMission) {
        ArrayList<ClassFicheMissionObjetAide> objetAideList = new ArrayList<ClassFicheMissionObjetAide>();

        if(idFicheMission < 0) { return objetAideList; }

        Cursor cursor = database.query("fiche_mission_objet_aide", Table_FicheMissionObjetAide.ALL_COLUMNS,
                "IdFicheMission = ? ", new String[]{Long.toString(idFicheMission)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassFicheMissionObjetAide objetAide = cursorToFicheMissionObjetAide(cursor);
            objetAideList.add(objetAide);

            cursor.moveToNext();
        }
        cursor.close();
        return objetAideList;
    }

    /**
     * Récupère les personnes à contacter de la fiche mission donné par son id
     * @param idFicheMission id de la fiche mission
     * @return la liste de personnes à contacter
     */
    public List<ClassFicheMissionPersContacter> getPersContacterListByIdFicheMission(long idFicheMission) {
        ArrayList<ClassFicheMissionPersContacter> PersContacterList = new ArrayList<ClassFicheMissionPersContacter>();

        if(idFicheMission < 0) { return PersContacterList; }

        Cursor cursor = database.query("fiche_mission_persContacter", Table_FicheMissionPersContacter.ALL_COLUMNS,
                "IdFicheMission = ? ", new String[]{Long.toString(idFicheMission)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassFicheMissionPersContacter persContact = cursorToFicheMissionPersContacter(cursor);
            PersContacterList.add(persContact);

            cursor.moveToNext();
        }
        cursor.close();
        return PersContacterList;
    }

    /**
     * Insertion de la fiche mission en bdd
     * @param ficheMission la fiche mission à insérer
     * @return id de la fiche mission dans la bdd
     */
    private long insert(final ClassFicheMission ficheMission) {
        if (ficheMission == null) { return -1; }

        if(ficheMission.getCleFicheMission() < 0) { return -1; }

        ContentValues values = new ContentValues();
        values.put("CleFicheMission", ficheMission.getCleFicheMission());
        values.put("CleUsager", ficheMission.getCleUsager());
        values.put("Email", ficheMission.getEmail());
        values.put("DateNaissance", ficheMission.getDateNaisDBString());
        values.put("Description", ficheMission.getDescription());
        values.put("TypeLogement", ficheMission.getTypeLogement());
        values.put("Transport", ficheMission.getTransport());
        values.put("Arret", ficheMission.getArret());
        values.put("Accessibilite", ficheMission.getAccessibilite());
        values.put("ModeVie", ficheMission.getModeVie());
        values.put("MedecinTraitant", ficheMission.getMedecinTraitant());
        // The boolean is stored as 1 or 0; cursorToFicheMission reads it back with getInt(...) ==
        // 1.
        values.put("estSupprime", ficheMission.isEstSupprime());
        values.put("dateEvaluation", ficheMission.getDateEvaluation());
        values.put("idUsagerServeur", ficheMission.getIdUsagerServeur());

        // The column name "PrensenceAnimaux" is spelled the same way in insert, update and
        // cursorToFicheMission. Renaming it means changing all three and the table.
        if (ficheMission.getPresenceAnimaux() != null) { values.put("PrensenceAnimaux", ficheMission.getPresenceAnimaux()); } else { values.putNull("PrensenceAnimaux"); }
        if (ficheMission.getSituationFamiliale() != null) { values.put("SituationFamiliale", ficheMission.getSituationFamiliale()); } else { values.putNull("SituationFamiliale"); }
        if (ficheMission.getTypeUsager() != null) { values.put("TypeUsager", ficheMission.getTypeUsager()); } else { values.putNull("TypeUsager"); }
        if (ficheMission.getObjectif() != null) { values.put("Objectif", ficheMission.getObjectif()); } else { values.putNull("Objectif"); }
        if (ficheMission.getParametreLibre() != null) { values.put("parametreLibre", ficheMission.getParametreLibre()); } else { values.putNull("parametreLibre"); }

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        return database.insert("fiche_mission", null, values);
    }

    /**
     *  Mise à jour d'une fiche mission en Bdd
     * @param ficheMission la fiche mission à mettre-à-jour
     * @return la nombre de ligne modifiées
     */
    private int update(final ClassFicheMission ficheMission) {
        if (ficheMission == null) { return 0; }

        if(ficheMission.getCleFicheMission() < 0) { return 0; }

        ContentValues values = new ContentValues();
        // CleFicheMission is not written, so an update never changes the key that insertOrUpdate
        // uses to find the row.
        values.put("CleUsager", ficheMission.getCleUsager());
        values.put("Email", ficheMission.getEmail());
        values.put("DateNaissance", ficheMission.getDateNaisDBString());
        values.put("Description", ficheMission.getDescription());
        values.put("TypeLogement", ficheMission.getTypeLogement());
        values.put("Transport", ficheMission.getTransport());
        values.put("Arret", ficheMission.getArret());
        values.put("Accessibilite", ficheMission.getAccessibilite());
        values.put("ModeVie", ficheMission.getModeVie());
        values.put("MedecinTraitant", ficheMission.getMedecinTraitant());
        values.put("dateEvaluation", ficheMission.getDateEvaluation());
        values.put("estSupprime", ficheMission.isEstSupprime());
        values.put("idUsagerServeur", ficheMission.getIdUsagerServeur());

        if (ficheMission.getPresenceAnimaux() != null) { values.put("PrensenceAnimaux", ficheMission.getPresenceAnimaux()); } else { values.putNull("PrensenceAnimaux"); }
        if (ficheMission.getSituationFamiliale() != null) { values.put("SituationFamiliale", ficheMission.getSituationFamiliale()); } else { values.putNull("SituationFamiliale"); }
        if (ficheMission.getTypeUsager() != null) { values.put("TypeUsager", ficheMission.getTypeUsager()); } else { values.putNull("TypeUsager"); }
        if (ficheMission.getObjectif() != null) { values.put("Objectif", ficheMission.getObjectif()); } else { values.putNull("Objectif"); }
        if (ficheMission.getParametreLibre() != null) { values.put("parametreLibre", ficheMission.getParametreLibre()); } else { values.putNull("parametreLibre"); }

        // The row is matched on id, so the fiche must already carry the id of the stored row.
        return database.update("fiche_mission",
                values,
                "id = ?",
                new String[]{Long.toString(ficheMission.getId())});
    }

    /**
     * Ajout d'un objet-aide en Bdd
     *
     * @param idFicheMission l'id de la fiche mission à laquelle l'objet aide sera lié
     * @param objetAide Le nouvel objet-aide
     *
     * @return l'id de l'objet aide dans la table de la Bdd
     */
    public long addObjetAide(long idFicheMission, final ClassFicheMissionObjetAide objetAide) {
        // A negative fiche id is refused with -1, which makes the list methods report a failure.
        if(idFicheMission < 0) { return -1; }

        ContentValues values = new ContentValues();
        values.put("Libelle", objetAide.getLibelle());
        values.put("IdFicheMission", idFicheMission);

        return database.insert("fiche_mission_objet_aide", null, values);
    }

    /**
     * Ajout d'une liste d'objet-aide en Bdd
     *
     * @param idFicheMission l'id de la fiche mission à laquelle les objets aide seront liés
     * @param objetAideList La liste d'objet-aide à ajouter
     *
     * @return true si succes de l'ajout
     */
    public boolean addObjetAideList(long idFicheMission, final List<ClassFicheMissionObjetAide> objetAideList) {
        // A null or empty list is a success with nothing written.
        if(objetAideList == null || objetAideList.size() <= 0) { return true; }

        int nbObjetAide = objetAideList.size();
        boolean error = false;

        // The loop stops at the first failed insert. Rows added before it stay unless an enclosing
        // transaction is rolled back.
        for (int i = 0; i < nbObjetAide && !error; i++) {
            ClassFicheMissionObjetAide objetAide = objetAideList.get(i);
            error = addObjetAide(idFicheMission, objetAide) < 0;
        }

        return !error;
    }

    /**
     * Ajout d'un nouveau membre famille en bdd
     * @param idFicheMission l'id de la fiche mission à laquelle la famille sera lié
     * @param famille le membre famille à ajouter
     * @return l'id du membre famille dans la table de la Bdd
     */
    public long addFamille(long idFicheMission, final ClassFicheMissionFamille famille) {
        if(idFicheMission < 0) { return -1; }

        ContentValues values = new ContentValues();
        values.put("Lien", famille.getLien());
        values.put("NomPrenom", famille.getNomPrn());
        values.put("DateNaissance", famille.getDateNaisDBString());
        values.put("IdFicheMission", idFicheMission);

        return database.insert("fiche_mission_famille", null, values);
    }

    /**
     * Ajout d'une liste de membre famille en bdd
     * @param idFicheMission l'id de la fiche mission à laquelle la famille sera lié
     * @param familleList la liste de famille à ajouter
     * @return success
     */
    public boolean addFamilleList(long idFicheMission, final List<ClassFicheMissionFamille>  familleList) {
        if(familleList == null || familleList.size() <= 0) { return true; }

        int nbFamille = familleList.size();
        boolean error = false;

        for (int i = 0; i < nbFamille && !error; i++) {
            ClassFicheMissionFamille famille = familleList.get(i);
            error = addFamille(idFicheMission, famille) < 0;
        }
        return !error;
    }

    /**
     * Ajout d'une personne à contacter à la table en bdd
     * @param idFicheMission l'id de la fiche mission à laquelle la personne sera liée
     * @param persContact la personne à contacter à ajouter
     * @return l'id de la personne à contacter dans la table de la Bdd
     */
    public long addPersContact(long idFicheMission, final ClassFicheMissionPersContacter persContact) {
        if(idFicheMission < 0) { return -1; }

        ContentValues values = new ContentValues();
        values.put("NomPrn", persContact.getNomPrn());
        values.put("Lien", persContact.getLien());
        values.put("Telephone", persContact.getTelephone());
        values.put("IdFicheMission", idFicheMission);

        return database.insert("fiche_mission_persContacter", null, values);
    }

    /**
     * Ajout d'une liste de contact en bdd
     * @param idFicheMission l'id de la fiche mission à laquelle la liste sera lié
     * @param persContactList la liste de contact à ajouter
     * @return success
     */
    public boolean addPersContactList(long idFicheMission, final List<ClassFicheMissionPersContacter> persContactList) {
        if(persContactList == null || persContactList.size() <= 0) { return true; }

        int nbPersContact = persContactList.size();
        boolean error = false;

        for (int i = 0; i < nbPersContact && !error; i++) {
            ClassFicheMissionPersContacter persContact = persContactList.get(i);
            error = addPersContact(idFicheMission, persContact) < 0;
        }

        return !error;
    }

    /**
     * Suppression des sous-objets en table de bdd généré lors de la création d'une fiche mission
     * @param ficheMission la fiche mission concernée
     * @param clearNatureAideObject pour supprimer aussi les objets nature aide liés à la fiche mission
     * @return le nombre d'éléments supprimés
     */
    public long clearAllSubObject(final ClassFicheMission ficheMission, boolean clearNatureAideObject) {
        if(ficheMission == null ) { return 0; }
        // A negative id means the fiche was never stored, so there is nothing to delete.
        if(ficheMission.getId() < 0) { return 0; }

        long clearCount = 0;

        // The sub-objects are deleted by fiche id; the in-memory lists of the fiche are not
        // changed.
        clearCount += clearListFamille(ficheMission.getId());

        // Delete les associations avec les nature aide
        ClassFicheMissionNatureAideDataSource mNatureAideDataSource = new ClassFicheMissionNatureAideDataSource();
        mNatureAideDataSource.open();
        // The nature-aide rows are deleted only when asked, but the associations with this fiche
        // are always removed. The association count is not added to clearCount.
        if(clearNatureAideObject) clearCount += mNatureAideDataSource.clearNatureAideObjectLinkedWithFicheMission(ficheMission.getId());
        mNatureAideDataSource.clearFichemissionNatureAideAssosiation(ficheMission);
        mNatureAideDataSource.close();

        clearCount += clearListObjetAide(ficheMission.getId());

        clearCount += clearListPersContact(ficheMission.getId());

        return clearCount;
    }

    /**
     * Suppression des personnes à contacter en Bdd
     * @param idFicheMission l'id de la fiche Mission
     * @return le nombre d'éléments supprimé
     */
    public long clearListPersContact(long idFicheMission) {
        String where = "IdFicheMission = ?";
        String[] whereArgs = new String[]{Long.toString(idFicheMission)};

        return database.delete("fiche_mission_persContacter", where, whereArgs);
    }

    /**
     * Suppression des objet aide en Bdd
     * @param idFicheMission l'id de la fiche Mission
     * @return le nombre d'éléments supprimé
     */
    public long clearListObjetAide(long idFicheMission) {
        String where = "IdFicheMission = ?";
        String[] whereArgs = new String[]{Long.toString(idFicheMission)};

        return database.delete("fiche_mission_objet_aide", where, whereArgs);
    }

    /**
     * Suppression des familles en Bdd
     * @param idFicheMission l'id de la fiche Mission
     * @return le nombre d'éléments supprimé
     */
    public long clearListFamille(long idFicheMission) {
        String where = "IdFicheMission = ?";
        String[] whereArgs = new String[]{Long.toString(idFicheMission)};

        return database.delete("fiche_mission_famille", where, whereArgs);
    }

    /**
     * Suppression de toutes les fiches missions et toutes ses données associés
     * @return succes
     */
    public boolean deleteAll() {
        // Child and association tables are emptied before fiche_mission, so at no step are child
        // rows left pointing at deleted fiches. This always returns true, whatever the deletes
        // remove.
        database.delete("fiche_mission_persContacter", null, null);

        database.delete("fiche_mission_famille", null, null);

        database.delete("fiche_mission_nature_aide", null, null);

        // tables d'association des natures aide
        database.delete("fiche_mission_nature_aide_assn", null, null);
        database.delete("fiche_mission_nature_aide_planning_assn", null, null);

        database.delete("fiche_mission_objet_aide", null, null);

        database.delete("fiche_mission", null, null);

        return true;
    }

    /**
     * Construit une fiche mission à partir du cursor
     *
     * @param cursor Le curseur deplace sur l'element a recuperer
     *
     * @return Une instance de ficheMission
    */
    private ClassFicheMission cursorToFicheMission(final Cursor cursor) {
        ClassFicheMission ficheMission = new ClassFicheMission();

        int idId = cursor.getColumnIndex("id");
        int idCleFicheMission = cursor.getColumnIndex("CleFicheMission");
        int idCleUsager = cursor.getColumnIndex("CleUsager");
        int idEmail = cursor.getColumnIndex("Email");
        int idDateNaissance = cursor.getColumnIndex("DateNaissance");
        int idDescription = cursor.getColumnIndex("Description");
        int idTypeLogement = cursor.getColumnIndex("TypeLogement");
        int idTransport = cursor.getColumnIndex("Transport");
        int idArret = cursor.getColumnIndex("Arret");
        int idAccessibilite = cursor.getColumnIndex("Accessibilite");
        int idModeVie = cursor.getColumnIndex("ModeVie");
        int idMedecinTraitant = cursor.getColumnIndex("MedecinTraitant");
        int idPresenceAnimaux = cursor.getColumnIndex("PrensenceAnimaux");
        int idSituationFamiliale = cursor.getColumnIndex("SituationFamiliale");
        int idTypeUsager = cursor.getColumnIndex("TypeUsager");
        int idObjectif = cursor.getColumnIndex("Objectif");
        int idEstSupprime = cursor.getColumnIndex("estSupprime");
        int idDateEvaluation = cursor.getColumnIndex("dateEvaluation");
        int idIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur");
        int idParametresLibres = cursor.getColumnIndex("parametreLibre");


        // getColumnIndex returns -1 for a column missing from the projection, so each field is set
        // only when its column was selected.
        if(idId >= 0) { ficheMission.setId(cursor.getLong(idId)); }
        if(idCleFicheMission >= 0) { ficheMission.setCleFicheMission(cursor.getLong(idCleFicheMission)); }
        if(idCleUsager >= 0) { ficheMission.setCleUsager(cursor.getString(idCleUsager)); }
        if(idEmail >= 0) { ficheMission.setEmail(cursor.getString(idEmail)); }
        if(idDateNaissance >= 0) { ficheMission.setDateNais(cursor.getString(idDateNaissance)); }
        if(idDescription >= 0) { ficheMission.setDescription(cursor.getString(idDescription)); }
        if(idTypeLogement >= 0) { ficheMission.setTypeLogement(cursor.getString(idTypeLogement)); }
        if(idTransport >= 0) { ficheMission.setTransport(cursor.getString(idTransport)); }
        if(idArret >= 0) { ficheMission.setArret(cursor.getString(idArret)); }
        if(idAccessibilite >= 0) { ficheMission.setAccessibilite(cursor.getString(idAccessibilite)); }
        if(idModeVie >= 0) { ficheMission.setModeVie(cursor.getString(idModeVie)); }
        if(idMedecinTraitant >= 0) { ficheMission.setMedecinTraitant(cursor.getString(idMedecinTraitant)); }
        // For these four fields, a NULL column leaves the object's own value in place. The other
        // string fields are set straight from getString, which gives null for NULL.
        if(idPresenceAnimaux >= 0 && !cursor.isNull(idPresenceAnimaux)) { ficheMission.setPresenceAnimaux(cursor.getString(idPresenceAnimaux)); }
        if(idSituationFamiliale >= 0 && !cursor.isNull(idSituationFamiliale)) { ficheMission.setSituationFamiliale(cursor.getString(idSituationFamiliale)); }
        if(idTypeUsager >= 0 && !cursor.isNull(idTypeUsager)) { ficheMission.setTypeUsager(cursor.getString(idTypeUsager)); }
        if(idObjectif >= 0 && !cursor.isNull(idObjectif)) { ficheMission.setObjectif(cursor.getString(idObjectif)); }
        // Only 1 reads as deleted; any other stored value reads as not deleted.
        if(idEstSupprime >= 0) { ficheMission.setEstSupprime(cursor.getInt(idEstSupprime) == 1); }
        if(idDateEvaluation >= 0) { ficheMission.setDateEvaluation(cursor.getString(idDateEvaluation)); }
        if(idIdUsagerServeur >= 0) { ficheMission.setIdUsagerServeur(cursor.getLong(idIdUsagerServeur)); }
        if(idParametresLibres >= 0) { ficheMission.setParametreLibre(cursor.getString(idParametresLibres)); }


        return ficheMission;
    }

    /**
     * Construit un objet ficheMissionFamille à partir du Cursor
     *
     * @param cursor Le curseur deplacé sur l'element à récupérer
     *
     * @return Une instance de ClassFicheMissionFamille
     */
    private ClassFicheMissionFamille cursorToFicheMissionFamille(final Cursor cursor) {
        ClassFicheMissionFamille famille = new ClassFicheMissionFamille();

        int idId = cursor.getColumnIndex("id");
        int idNomPrn = cursor.getColumnIndex("NomPrenom");
        int idLien = cursor.getColumnIndex("Lien");
        int idDateNaissance = cursor.getColumnIndex("DateNaissance");
        int idIdFicheMission = cursor.getColumnIndex("IdFicheMission");


        if(idId >= 0) { famille.setId(cursor.getLong(idId)); }
        if(idNomPrn >= 0) { famille.setNomPrn(cursor.getString(idNomPrn)); }
        if(idLien >= 0) { famille.setLien(cursor.getString(idLien)); }
        if(idDateNaissance >= 0) { famille.setDateNais(cursor.getString(idDateNaissance)); }
        if(idIdFicheMission >= 0) { famille.setIdFicheMission(cursor.getLong(idIdFicheMission)); }

        return famille;
    }

    /**
     * Construit un objet ficheMissionObjetAide à partir du Cursor
     *
     * @param cursor Le curseur deplacé sur l'element à récupérer
     *
     * @return Une instance de ClassFicheMissionObjetAide
     */
    private ClassFicheMissionObjetAide cursorToFicheMissionObjetAide(final Cursor cursor) {
        ClassFicheMissionObjetAide objetAide = new ClassFicheMissionObjetAide();

        int idId = cursor.getColumnIndex("id");
        int idLibelle = cursor.getColumnIndex("Libelle");
        int idIdFicheMission = cursor.getColumnIndex("IdFicheMission");


        if(idId >= 0) { objetAide.setId(cursor.getLong(idId)); }
        if(idLibelle >= 0) { objetAide.setLibelle(cursor.getString(idLibelle)); }
        if(idIdFicheMission >= 0) { objetAide.setIdFicheMission(cursor.getLong(idIdFicheMission)); }


        return objetAide;
    }

    /**
     * Construit un objet ficheMissionPersContacter à partir du Cursor
     *
     * @param cursor Le curseur deplacé sur l'element à récupérer
     *
     * @return Une instance de ClassFicheMissionPersContacter
     */
    private ClassFicheMissionPersContacter cursorToFicheMissionPersContacter(final Cursor cursor) {
        ClassFicheMissionPersContacter persContact = new ClassFicheMissionPersContacter();

        int idId = cursor.getColumnIndex("id");
        int idNomPrn = cursor.getColumnIndex("NomPrn");
        int idLien = cursor.getColumnIndex("Lien");
        int idTelephone = cursor.getColumnIndex("Telephone");
        int idIdFicheMission = cursor.getColumnIndex("IdFicheMission");


        if(idId >= 0) { persContact.setId(cursor.getLong(idId)); }
        if(idNomPrn >= 0) { persContact.setNomPrn(cursor.getString(idNomPrn)); }
        if(idLien >= 0) { persContact.setLien(cursor.getString(idLien)); }
        if(idTelephone >= 0) { persContact.setTelephone(cursor.getString(idTelephone)); }
        if(idIdFicheMission >= 0) { persContact.setIdFicheMission(cursor.getLong(idIdFicheMission)); }

        return persContact;
    }

    /**
     * Récupère les objet-aide d'un usager avec la date d'évaluation de leur fiche mission
     * @param idUsagerServeur id usager
     * @param multiple true : tous les objet-aide triés par date d'évaluation décroissante,
     *                 false : seulement le premier, par clé de fiche mission décroissante
     * @return la liste de paires (objet-aide, date d'évaluation ou chaîne vide)
     */
    public List<Pair<ClassFicheMissionObjetAide, String>> getObjetAideDateEvaluationMapForUsager(Long idUsagerServeur, boolean multiple) {
        List<Pair<ClassFicheMissionObjetAide,String>> objetAideMap = new ArrayList<Pair<ClassFicheMissionObjetAide,String>>();

        // A null or non-positive user id returns an empty list.
        if(idUsagerServeur == null || idUsagerServeur <= 0) { return objetAideMap; }

        List<String> columnsString = new ArrayList<String>(Arrays.asList(StringUtility.prefixDatabaseColumns(Table_FicheMissionObjetAide.ALL_COLUMNS, "fmoa")));
        // dateEvaluation is added without a prefix because it belongs to fiche_mission, not to the
        // objet-aide table. Its index is looked up by that bare name below.
        columnsString.add("dateEvaluation");

        String[] columns = new String[columnsString.size()];
        columns = columnsString.toArray(columns);

        String selection = "fm.idUsagerServeur = ? and fm.estSupprime = 0 ";

        String[] selectionArgs = new String[]{idUsagerServeur.toString()};

        String table = "fiche_mission_objet_aide fmoa  JOIN fiche_mission fm  ON (fmoa.IdFicheMission = fm.id)";

        // date au format jj/mm/aaaa : tri par année, mois puis jour
        String dateFormatMonthDay = "substr(dateEvaluation, 7,4) DESC, substr(dateEvaluation, 4,2) DESC, substr(dateEvaluation,1,2) DESC";
        // With multiple set, rows with a date come first, because "dateEvaluation IS NULL" is 0
        // for them and 1 for the rest. Dates are then sorted newest first, then by descending id,
        // then by label. Without multiple, only the highest CleFicheMission decides the order, and
        // the limit of "1" keeps one row.
        String orderBy = multiple ? "dateEvaluation IS NULL, " + dateFormatMonthDay + ", fm.id DESC , Libelle ASC" : "CleFicheMission DESC ";

        // A limit of null returns every row; "1" returns a single row.
        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, orderBy, multiple ? null : "1");

        cursor.moveToFirst();
        int indexDateEvaluation = cursor.getColumnIndex("dateEvaluation");
        while (!cursor.isAfterLast()) {
            ClassFicheMissionObjetAide objetAide = cursorToFicheMissionObjetAide(cursor);
            // A NULL dateEvaluation is returned as an empty string, so callers always get a
            // non-null second element.
            String iDateEvaluation = cursor.isNull(indexDateEvaluation)? "" : cursor.getString(indexDateEvaluation);
            objetAideMap.add(new Pair<ClassFicheMissionObjetAide, String>(objetAide, iDateEvaluation));

            cursor.moveToNext();
        }
        cursor.close();

        return objetAideMap;
    }

}
