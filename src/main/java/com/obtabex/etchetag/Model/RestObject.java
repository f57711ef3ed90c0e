/*
 * Base for uploadable records that carry a server identifier, with two static helpers that act on
 * locally stored copies. Both helpers act only for ClassUpload.DATATYPE_MINI_FORM_INPUT: they open
 * a ClassMiniFormModelInputDataSource, apply one change and close it. Any other type is ignored.
 */
package com.obtabex.etchetag.Model;

public abstract class RestObject implements Uploadable {

    public abstract Long getIdentifiant();

    public abstract void setIdentifiant(Long identifiant);

    public static void update(RestObject objectToUpdate, int type) {

        switch (type) {
            case ClassUpload.DATATYPE_MINI_FORM_INPUT:
                // objectToUpdate must actually be a ClassMiniFormModelInput, or the cast below
                // throws ClassCastException.
                ClassMiniFormModelInputDataSource mfModelInputDataSource = new ClassMiniFormModelInputDataSource();
                mfModelInputDataSource.open();
                mfModelInputDataSource.update((ClassMiniFormModelInput) objectToUpdate);
                mfModelInputDataSource.close();
                break;

            default:
                break;
        }
    }

    public static void postInsertion(RestObject restObject, int datatype) {
        switch (datatype) {
            case ClassUpload.DATATYPE_MINI_FORM_INPUT:
                ClassMiniFormModelInputDataSource miniFormModelInputDataSource = new ClassMiniFormModelInputDataSource();
                miniFormModelInputDataSource.open();
                // Marks the stored input carrying this server identifier as transmitted.
                miniFormModelInputDataSource.setTransmittedStatusByServerId(restObject.getIdentifiant());
                miniFormModelInputDataSource.close();
                break;

            default:
                break;
        }

    }
}
