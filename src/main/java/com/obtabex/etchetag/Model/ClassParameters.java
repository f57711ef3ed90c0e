/*
 * Holds one mutable set of device and registration parameters: identifiers, URLs, registration
 * progress, telephone and server statuses, and per-category update counters. Each field has a
 * getter and setter, and setters do no checks. Several setters also take an int and turn it into
 * the richer form: an enum step for the two registration tracks, or a boolean for the started
 * flag. The two nested enums map between those ints and named steps, and any unknown int becomes
 * NOT_REGISTERED.
 */
package com.obtabex.etchetag.Model;

public class ClassParameters {
	private String identifier;
	private String dateMaj;
	private int homeBlocked;
	private int dati_running;
	private String platformUrl;
	private String CodeService;
	private String Version;
	private String Notification;
	/**
	 * A new object starts at NOT_REGISTERED on both registration tracks until one of the step
	 * setters is called.
	 */
	private RegistrationStep registrationStep = RegistrationStep.NOT_REGISTERED;
	/**
	 * Defaults to true, so a fresh object reads as started until setRegistrationStarted is given
	 * false or an int other than 1.
	 */
	private boolean registrationStarted = true;
	private RegistrationMqttStep registrationMqttStep = RegistrationMqttStep.NOT_REGISTERED;
	private long id;
	private String sender_ids;
	private String reg_id;
	private String usim;
	private int usim_sync;
	private String mqttBroker;
	private String imei;

	/**
	 * Plain int with no constants or checks here; whatever the setter gets is kept as is.
	 */
	private int google_reg_status;
	/**
	 * Values meant for status_telephone; setStatusTelephone does not check them, so any int, such
	 * as 7, is stored unchanged.
	 */
	public static final int TELEPHONE_STATUS_NON_PARAMETRE = 0;
	public static final int TELEPHONE_STATUS_ATTENTE = 1;
	public static final int TELEPHONE_STATUS_PARAMETRE = 2;
	public static final int TELEPHONE_STATUS_PERMISSION_DENIED = 3;
	private int status_telephone;
	/**
	 * Values meant for status_on_server; setStatusOnServer does not check them either.
	 */
	public static final int SERVER_STATUS_DESACTIVE = 0;
	public static final int SERVER_STATUS_ACTIVE = 1;
	public static final int SERVER_STATUS_SUPPRIME = 2;
	private int status_on_server;
	private String registeredMessage;
	private int ack_id;
	private int usager_update;
	private int planning_update;
	private int message_update;
	private int sms_update;

	public RegistrationStep getRegistrationStep() {
		return registrationStep;
	}

	/**
	 * The int is boxed and passed to RegistrationStep.getFromInt, so an out-of-range value such as
	 * 9 is stored as NOT_REGISTERED instead of throwing.
	 */
	public void setRegistrationStep(int registrationStep) {
		this.registrationStep = RegistrationStep
				.getFromInt(registrationStep);
	}

	public void setRegistrationStep(RegistrationStep registrationStep) {
		this.registrationStep = registrationStep;
	}

	public RegistrationMqttStep getRegistrationMqttStep() {
		return registrationMqttStep;
	}

	/**
	 * Goes through RegistrationMqttStep.getFromInt, so 8 or -1 are stored as NOT_REGISTERED.
	 */
	public void setRegistrationMqttStep(int registrationMqttStep) {
		this.registrationMqttStep = RegistrationMqttStep
				.getFromInt(registrationMqttStep);
	}

	public void setRegistrationMqttStep(RegistrationMqttStep registrationMqttStep) {
		this.registrationMqttStep = registrationMqttStep;
	}

	public boolean isRegistrationStarted() {
		return registrationStarted;
	}

	public void setRegistrationStarted(int registrationStarted) {
		// Only exactly 1 means started; 0, 2 or -1 all give false.
		this.registrationStarted = (registrationStarted == 1) ? true : false;
	}

	public void setRegistrationStarted(boolean registrationStarted) {
		this.registrationStarted = registrationStarted;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getDateMaj() {
		return dateMaj;
	}

	public void setDateMaj(String dateMaj) {
		this.dateMaj = dateMaj;
	}

	public String getPlatformUrl() {
		return platformUrl;
	}

	public void setPlatformUrl(String platformUrl) {
		this.platformUrl = platformUrl;
	}

	public int getHomeBlocked() {
		return homeBlocked;
	}

	public void setHomeBlocked(int homeBlocked) {
		this.homeBlocked = homeBlocked;
	}

	public String getCodeService() {
		return CodeService;
	}

	public void setCodeService(String CodeService) {
		this.CodeService = CodeService;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String Version) {
		this.Version = Version;
	}

	public String getNotification() {
		return Notification;
	}

	public void setNotification(String Notification) {
		this.Notification = Notification;
	}

	public String getSender_ids() {
		return sender_ids;
	}

	public void setSender_ids(String newSender_ids) {
		this.sender_ids = newSender_ids;
	}

	public String getReg_id() {
		return reg_id;
	}

	public void setReg_id(String newReg_id) {
		this.reg_id = newReg_id;
	}

	public int getGoogleRegStatus() {
		return this.google_reg_status;
	}

	public void setGoogleRegStatus(int vStatus) {
		this.google_reg_status = vStatus;
	}

	public int getStatusTelephone() {
		return this.status_telephone;
	}

	public void setStatusTelephone(int vStatus) {
		this.status_telephone = vStatus;
	}

	public int getStatusOnServer() {
		return this.status_on_server;
	}

	public void setStatusOnServer(int vStatus) {
		this.status_on_server = vStatus;
	}

	public String getRegisteredMessage() {
		return this.registeredMessage;
	}

	public void setRegisteredMessage(String newMessage) {
		this.registeredMessage = newMessage;
	}

	public int getAckId() {
		return this.ack_id;
	}

	public void setAckId(int newAckId) {
		this.ack_id = newAckId;
	}

	public int getUsagerUpdate() {
		return this.usager_update;
	}

	public void setUsagerUpdate(int newUsagerUpdate) {
		this.usager_update = newUsagerUpdate;
	}

	/**
	 * True for any count above zero, for example 3 gives true; zero or a negative value gives
	 * false.
	 */
	public boolean getUsagerUpdated() {
		return (this.usager_update > 0) ? true : false;
	}

	public int getPlanningUpdate() {
		return this.planning_update;
	}

	public void setPlanningUpdate(int newPlanningUpdate) {
		this.planning_update = newPlanningUpdate;
	}

	/**
	 * Same rule as getUsagerUpdated: true only when planning_update is greater than zero.
	 */
	public boolean getPlanningUpdated() {
		return (this.planning_update > 0) ? true : false;
	}

	public int getMessageUpdate() {
		return this.message_update;
	}

	public void setMessageUpdate(int newMessageUpdate) {
		this.message_update = newMessageUpdate;
	}

	/**
	 * True only when message_update is greater than zero.
	 */
	public boolean getMessageUpdated() {
		return (this.message_update > 0) ? true : false;
	}

	public int getSmsUpdate() {
		return this.sms_update;
	}

	public void setSmsUpdate(int newSmsUpdate) {
		this.sms_update = newSmsUpdate;
	}

	/**
	 * True only when sms_update is greater than zero.
	 */
	public boolean getSmsUpdated() {
		return (this.sms_update > 0) ? true : false;
	}

	public String getUsim() {
		return this.usim;
	}

	public void setUsim(String newUsim) {
		this.usim = newUsim;
	}

	public int getUsimSync() {
		return this.usim_sync;
	}

	public void setUsimSync(int UsymSync) {
		this.usim_sync = UsymSync;
	}

	public int getDatiRunning() {
        return dati_running;
    }

    public void setDatiRunning(int dati_running) {
        this.dati_running = dati_running;
    }

	public String getMqttBroker() {
		return mqttBroker;
	}
	public void setMqttBroker(String mqttBroker) {
		this.mqttBroker = mqttBroker;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * Enum of registration steps
	 */
	public enum RegistrationStep {
		/**
		 * Each constant's intValue is its position, 0 to 6; a new constant also needs a case in
		 * getFromInt, or its int reads back as NOT_REGISTERED.
		 */
		NOT_REGISTERED(0), 
		SENDERS_IDS(1), 
		GCM(2), 
		WAIT_ACK_ID(3), 
		LIST_OF_ZIP_RETRIEVED(4), 
		LIST_OF_ZIP_DOWNLOADED(5),
		FAIL(6);
		
		public final int intValue;
	
		RegistrationStep(Integer val) {
			this.intValue = val;
		}
	
		/**
		 * Switching on an Integer unboxes it, so a null argument throws NullPointerException. Any
		 * value outside 0 to 6 falls to default, so FAIL comes back only for 6.
		 */
		public static RegistrationStep getFromInt(Integer val) {
			switch (val) {
			case 0: return NOT_REGISTERED;
			case 1: return SENDERS_IDS;
			case 2: return GCM;
			case 3: return WAIT_ACK_ID;
			case 4: return LIST_OF_ZIP_RETRIEVED;
			case 5: return LIST_OF_ZIP_DOWNLOADED;
			case 6: return FAIL;
			default: return NOT_REGISTERED;
			}
		}
	}

	/**
	 * Enum of registration MQTT steps
	 */
	public enum RegistrationMqttStep {
		/**
		 * Ints run 0 to 7 in declaration order, and FAILED is 7 here, not 6 as in
		 * RegistrationStep.
		 */
		NOT_REGISTERED(0),
		WAIT_QR_SCAN(1),
		REGISTRATION_SERVER_OK(2),
		WAIT_MESSAGE_MAINT(3),
		REQUESTZIP(4),
		DOWNLOAD(5),
		GET_BROKER(6),
		FAILED(7);

		public final int intValue;

		RegistrationMqttStep(Integer value) {
			this.intValue = value;
		}

		/**
		 * Same mapping pattern as RegistrationStep.getFromInt: a null argument throws on unboxing,
		 * and anything outside 0 to 7, such as 10, gives NOT_REGISTERED.
		 */
		public static RegistrationMqttStep getFromInt(Integer val) {
			switch (val) {
				case 0: return NOT_REGISTERED;
				case 1: return WAIT_QR_SCAN;
				case 2: return REGISTRATION_SERVER_OK;
				case 3: return WAIT_MESSAGE_MAINT;
				case 4: return REQUESTZIP;
				case 5: return DOWNLOAD;
				case 6: return GET_BROKER;
				case 7: return FAILED;
				default: return NOT_REGISTERED;
			}
		}
	}
}
