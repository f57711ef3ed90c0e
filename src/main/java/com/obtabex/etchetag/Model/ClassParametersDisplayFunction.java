/*
 * Holds one configurable home-screen function read from the display-functions table: its name,
 * label, visibility flag, order, position and colour. Both visibility and home status are checked
 * against the name lists in Table_Parameters_Display_Functions, so a stored flag alone does not
 * make an entry visible. The function name also picks the drawable used as its icon.
 */
package com.obtabex.etchetag.Model;

import android.graphics.Color;

import com.obtabex.etchetag.R;

public class ClassParametersDisplayFunction extends HomeButtonFunction
{
    private long id;
    private String functionName;
    private boolean isVisible;
    private String libelle;
    private int order;
    private int color;
    private int position;



    public long getId()
    {
        return this.id;
    }
    public void setId(long newId)
    {
        this.id = newId;
    }

    public boolean isValid()
    {
        return Table_Parameters_Display_Functions.VALID_FUNCTION_LIST.contains(this.functionName);
    }
    public String getFunctionName()
    {
        return this.functionName;
    }
    public void setFunctionName(String newFunctionName)
    {
        this.functionName = newFunctionName;
    }

    public boolean getIsHome()
    {
        if(this.functionName == null)
        {
            return false;
        }
        return Table_Parameters_Display_Functions.HOME_FUNCTION_LIST.contains(this.functionName);
    }

    public boolean getIsVisible()
    {
        if(this.functionName == null)
        {
            return false;
        }
        // Visible only when the stored flag is set and the name is in VALID_FUNCTION_LIST, so an
        // unknown name stays hidden even with the flag on.
        return this.isVisible && Table_Parameters_Display_Functions.VALID_FUNCTION_LIST.contains(this.functionName);
    }
    public void setIsVisible(boolean newIsVisible)
    {
        this.isVisible = newIsVisible;
    }
    public void setIsVisible(int newIsVisible)
    {
        // Any positive value counts as visible; 0 and negative values count as hidden.
        this.isVisible = (newIsVisible > 0);
    }

    public String getColorString()
    {
        // The colour is a packed ARGB int, so the alpha byte comes first: parseColor("#FF0000")
        // gives 0xFFFF0000, which becomes "#ffff0000".
        String strRepresentation = Integer.toHexString(color);
        return "#"+ strRepresentation;
    }

    public int getColor()
    { return this.color; }

    public void setColor(int newColor) {
        this.color = newColor;
    }

    public void setColor(String newColor) {
        try {
            // Color.parseColor throws on a null or badly formed string, and any such failure
            // leaves the colour black.
            this.color = Color.parseColor(newColor);
        }
        catch(Exception e)
        {
            this.color = Color.BLACK;
        }
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    public void setOrder(int newOrder)
    {
        this.order = newOrder;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }



    public int getResourceIcon()
    {
        // Switching on a String throws a NullPointerException when functionName is null; the cases
        // are case-sensitive, and any other name gets the warning icon.
        switch (functionName) {
            case "planning":
                return R.drawable.ic_planning_new;
            case "beneficiaire":
                return R.drawable.ic_beneficiairies_new;
            case "journal":
                return R.drawable.ic_action_journal_new;
            case "communication":
                return R.drawable.ic_communication_new;
            case "urgence":
                return R.drawable.ic_action_warning_new;
            case "rappel":
                return R.drawable.ic_rappel_new;
            case "historique":
                return R.drawable.ic_action_historique_new;
            case "repertoire":
                return R.drawable.ic_action_repertoire_new;
            case "message":
                return R.drawable.ic_messages_new;
            case "sms":
                return R.drawable.ic_action_sms_new;
            case "trajet":
                return R.drawable.planning_picto_car_wide_new;
            case "volume":
                return R.drawable.ic_configuration_new;
            case "tournee":
                return R.drawable.ic_action_tournee_new;
            case "portageRepas":
                return R.drawable.ic_portage_new;
            case "caller":
                return R.drawable.ic_action_call_new;
            case "Daxium":
                return R.drawable.ic_action_daxium;
            case "communicationMessage":
                return R.drawable.ic_action_message_new;
            case "communicationAbsences":
                return R.drawable.ic_action_absence_new;
            case "journalTc":
                return R.drawable.ic_action_target_new;
            case "miniform":
                return R.drawable.ic_miniform_new;
            case "dome":
            	return R.drawable.ic_journal_new;
			case "guidageVocal":
				return R.drawable.ic_action_navigation_new;
            default:
                return R.drawable.ic_action_warning_new;
        }
    }
}
