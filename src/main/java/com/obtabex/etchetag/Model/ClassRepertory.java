/*
 * Plain holder for one directory contact: last and first name, two phone numbers, the directory id
 * and an urgency flag. ClassRepertoryDataSource fills it from the repertory table and stores the
 * flag as is_urgence 1 or 0.
 */
package com.obtabex.etchetag.Model;

public class ClassRepertory {

	private String nom;
	private String prenom;
	private String telephone_1;
	private String telephone_2;
	/**
	 * Used as the table key id_repertory; the caller supplies it on insert.
	 */
	private int repertoryId;
	private boolean isUrgent;

	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public String getPrenom() {
		return prenom;
	}
	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}
	public String getTelephone1() {
		return telephone_1;
	}
	public void setTelephone1(String telephone_1) {
		this.telephone_1 = telephone_1;
	}
	public String getTelephone2() {
		return telephone_2;
	}
	public void setTelephone2(String telephone_2) {
		this.telephone_2 = telephone_2;
	}

	public int getRepertoryId() {
		return repertoryId;
	}

	public void setRepertoryId(int repertory_Id) {
		this.repertoryId = repertory_Id;
	}

	public boolean isUrgent() {
		return isUrgent;
	}

	public void setUrgent(boolean urgent) {
		isUrgent = urgent;
	}
}
