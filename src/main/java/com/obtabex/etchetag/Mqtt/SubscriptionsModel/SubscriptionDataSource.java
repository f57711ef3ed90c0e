package com.obtabex.etchetag.Mqtt.SubscriptionsModel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.Table_Subscriptions;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionDataSource {

    private SQLiteDatabase database;

    public void open() throws SQLException {
        this.database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Enregistre une souscription
     * @param subscription la souscription à enregistrer
     * @return l'id de la souscription persistée
     * @throws PersistenceException en cas d'échec de l'insertion
     */
    public long persistSubscription(MqttSubscription subscription) throws PersistenceException {
        ContentValues values = new ContentValues();

        values.put("topic", subscription.getTopic());
        values.put("qos", subscription.getQos());
        values.put("clientHandle", subscription.getClientHandle());

        //recuperation de la liste complete de souscriptions
        List<MqttSubscription> subList = getSubscriptionList(subscription.getClientHandle());

        //on regarde si on peut update
        for (MqttSubscription iSub: subList) {
            //si les topic sont pareil
            if (iSub.getTopic().equals(subscription.getTopic())) {

                if (iSub.getQos() == subscription.getQos()) {

                    return iSub.getId();
                }

                int updateOk = database.update(
                        "subscriptions",
                        values,
                        "id = ? ",
                        new String[]{String.valueOf(iSub.getId())});

              if (updateOk == 1) {
                   return iSub.getId();
            }
        }
    }



        long newRowId = database.insert(
                "subscriptions",
                null,
                values);

        if (newRowId == -1) {

            throw new PersistenceException("Failed to persist subscription: " + subscription);
        }

        subscription.setId(newRowId);
        return newRowId;
    }

    public void deleteSubscription(MqttSubscription subscription) {

            database.delete("subscriptions", "id=?",
                    new String[]{String.valueOf(subscription.getId())});

    }

    /**
     * mise à jour du clientHandle créé par l'API Paho. Pas besoin d'autre champ
     * @param clientHandle clientHandle to update
     */
    public void updateClientHandle(String clientHandle) {
        ContentValues args = new ContentValues();
        args.put("clientHandle", clientHandle);
        database.update("subscriptions", args, null, null);
    }

    /**
     * Retourne toutes les subscriptions correspondants a un clientHandle.
     * En gros la liste des subscription du serveur du clientHandle "tcp://xxx:port"
     * @return  liste de MqttSubscription
     */
    public List<MqttSubscription> getSubscriptionList(String clientHandle) {
        List<MqttSubscription> subscriptionList = new ArrayList<>();
        String selection = "clientHandle = ?";
        String[] selectionArgs = { clientHandle };

        try (//recul throw RuntimeException si pas de database.
             Cursor cursor = database.query("subscriptions", Table_Subscriptions.ALL_COLUMNS,
                     selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                subscriptionList.add(MqttSubscription.cursorToSubscription(cursor));
            }
            return subscriptionList;
        }
    }

    public List<MqttSubscription> getSubscriptionListToClean(String clientHandle) {
        List<MqttSubscription> subscriptionList = new ArrayList<>();
        String selection = "clientHandle = ?";
        String[] selectionArgs = { clientHandle };
        //recul throw RuntimeException si pas de database.
        try (Cursor cursor = database.query("subscriptions", Table_Subscriptions.ALL_COLUMNS,
                selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                subscriptionList.add(MqttSubscription.cursorToSubscription(cursor));
            }
            return subscriptionList;
        }
    }

    /**
     * On recupère la liste complète des subscription, toutes serveurs confondues
     * @return List de MqttSubscription
     */
    public List<MqttSubscription> getAllSubscriptions() {
        List<MqttSubscription> subscriptionList = new ArrayList<>();
        //recul throw RuntimeException si pas de database.
        try (Cursor cursor = database.query("subscriptions",
                Table_Subscriptions.ALL_COLUMNS, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                subscriptionList.add(MqttSubscription.cursorToSubscription(cursor));
            }
            return subscriptionList;
        }
    }

    /**
     * Supression de toutes les souscription stockées par l'application dans la table
     * "subscriptions" de la base de données
     */
    public void deleteAllSubscriptions() {
        database.execSQL("DELETE FROM subscriptions");
    }

}
