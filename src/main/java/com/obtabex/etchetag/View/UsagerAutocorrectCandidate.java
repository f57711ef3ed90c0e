package com.obtabex.etchetag.View;

import com.obtabex.etchetag.Model.ClassUsager;

/**
 * ******************************************************
 * User autocorrect suggestions, contains user information + priority used to order items in list
 *******************************************************/
public class UsagerAutocorrectCandidate
    {
    // ------------------------------------
    // Priority values
    // ------------------------------------
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_HIGH = 1;
    // ---------------------------
    // Stored data
    // ---------------------------
    private ClassUsager usager=null;
    private int priority=PRIORITY_LOW;

    /**
     * Constructor with proper information
     * @param pUsager stored usager
     * @param pPriority priority, clamped between PRIORITY_LOW and PRIORITY_HIGH
     */
    public UsagerAutocorrectCandidate(ClassUsager pUsager, int pPriority)
        {
        usager = pUsager;
        // Clamps to the PRIORITY_LOW..PRIORITY_HIGH range, so the stored value is always 0 or 1.
        // For example, 5 becomes PRIORITY_HIGH (1) and -3 becomes PRIORITY_LOW (0).
        priority = Math.max(Math.min(pPriority, PRIORITY_HIGH), PRIORITY_LOW);
        }

    /**
     * Return the usager embedded by this object
     */
    public ClassUsager getUsager()
        {
        return usager;
        }

    /**
     * Priority: PRIORITY_LOW or PRIORITY_HIGH
     */
    public int getPriority()
        {
        return this.priority;
        }

    //-----------------------------
    // Access proxy functions
    //-----------------------------

    /**
     * Return stored Usager name label
     *
     * Return empty string if no Usager stored
     */
    public String getLibelle()
        {
        // With no usager stored, this returns an empty string instead of null, so callers can use
        // the label directly.
        if (usager==null) return "";
        else return usager.getNomPrenomLibelle();
        }

    /**
     * Return Usager key if Usager is stored, else empty string
     */
    public String getCleUsager()
        {
        if (usager==null) return "";
        else return usager.getCleUsager();
        }

    public Long getIdUsagerServeur()
        {
        // Unlike the two String proxies, this returns null, not a default number, when no usager
        // is stored.
        if (usager==null) return null;
        else return usager.getIdUsagerServeur();
        }

    //---------
    // END OF CLASS
    //---------
    }
