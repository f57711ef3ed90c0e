/*
 * Describes one pending upload: a type code, the key of the record to send, retry counters, an
 * update date and an emit time. getPageUrlForDatatype maps the type code to the server page that
 * receives it, and getUploadable loads the record to send through ClassUploadDataSource. Equality
 * and hashing use only the type and the key. Two uploads for the same record therefore count as
 * one in sets and maps, whatever their id or retry state.
 */
package com.obtabex.etchetag.Model;

import com.obtabex.etchetag.Utils.DateUtility;

public class ClassUpload {
	
	public static final int DATATYPE_PLANNING = 1;
	public static final int DATATYPE_MESSAGE = 2;
    public static final int DATATYPE_APK_STATUS = 3;
	public static final int DATATYPE_TRANSMISSION_CIBLEE = 4;
	public static final int DATATYPE_TRANSMISSION_CIBLEE_DAR = 5;
    public static final int DATATYPE_PLANNING_BENEFICIAIRE = 6;
    public static final int DATATYPE_TOURNEE = 8;
    public static final int DATATYPE_LOCATION = 9;
    public static final int DATATYPE_DATI_MESSAGE = 10;
    public static final int DATATYPE_QUERY_RESULT = 11;
    public static final int DATATYPE_ACK = 12;
    public static final int DATATYPE_REQUEST_SYNC = 13;
    public static final int DATATYPE_COMPLEMENT_PLANNING_AS = 14;
    public static final int DATATYPE_PLAN_PREVI_ACQUITTEMENT = 15;
    public static final int DATATYPE_MINI_FORM_INPUT = 16;
    public static final int DATATYPE_TOURNEE_REALISEE = 18;

	/**
	 * Lists the 16 type codes defined above; the values 7 and 17 are not used.
	 */
	public static final int [] ALL_DATATYPE = new int[] {DATATYPE_PLANNING, DATATYPE_MESSAGE, DATATYPE_APK_STATUS, DATATYPE_TRANSMISSION_CIBLEE, DATATYPE_TRANSMISSION_CIBLEE_DAR, DATATYPE_PLANNING_BENEFICIAIRE, DATATYPE_TOURNEE, DATATYPE_LOCATION, DATATYPE_DATI_MESSAGE, DATATYPE_QUERY_RESULT, DATATYPE_ACK, DATATYPE_REQUEST_SYNC, DATATYPE_COMPLEMENT_PLANNING_AS, DATATYPE_PLAN_PREVI_ACQUITTEMENT, DATATYPE_MINI_FORM_INPUT, DATATYPE_TOURNEE_REALISEE};


	private long id;
	private int datatype;
	private long data_key;
	private int send_retry;
	private String date_maj;
	private String emit_time;
    private int send_retry_total;

	
	/**
	 * The row id and the retry count start at -1, and date_maj starts at null. Neither constructor
	 * sets send_retry_total, so it keeps Java's default of 0.
	 */
	public ClassUpload(int datatype, long data_key) {
		this.datatype = datatype;
		this.data_key = data_key;
		this.id = -1;
		this.send_retry = -1;
		this.date_maj = null;
        this.emit_time = "";
	}
	
	public ClassUpload() {
		this.datatype = -1;
		this.data_key = -1;
		this.id = -1;
		this.send_retry = -1;
		this.date_maj = null;
        this.emit_time = "";
	}
	
	/**
	 * Retourne le nom de la page PHP ciblée
	 */
	public static String getPageUrlForDatatype(int datatype) {
		// Any code without its own case falls back to this page. That includes
		// DATATYPE_MINI_FORM_INPUT, which has no case, and DATATYPE_TOURNEE_REALISEE, whose case
		// breaks without changing the page, so both 16 and 18 give u_json.php.
		String pageUrl = "u_json.php";

		switch (datatype) {
		case ClassUpload.DATATYPE_PLANNING:
			// The planning and message types share one page and differ only in the f query
			// parameter.
			pageUrl = "u_v16.php?f=p";
			break;
		case ClassUpload.DATATYPE_APK_STATUS:
			pageUrl = "push/updateDownloadedACK_v15.php";
			break;
		case ClassUpload.DATATYPE_MESSAGE:
			pageUrl = "u_v16.php?f=m";
			break;
		case ClassUpload.DATATYPE_TRANSMISSION_CIBLEE:
			pageUrl = "t_json_v15.php";
			break;
		case ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR:
			pageUrl = "dar_json_v15.php";
			break;
        case ClassUpload.DATATYPE_PLANNING_BENEFICIAIRE:
			pageUrl = "push/getPlanningForUsage_v15.php";
			break;
        case ClassUpload.DATATYPE_TOURNEE:
            pageUrl = "upload_tournee.php";
            break;
        case ClassUpload.DATATYPE_LOCATION:
            pageUrl = "upload_location.php";
            break;
        case ClassUpload.DATATYPE_DATI_MESSAGE:
            pageUrl = "sendDatiMail.php";
            break;
        case ClassUpload.DATATYPE_QUERY_RESULT:
            pageUrl = "upload_query_result.php";
            break;
        case ClassUpload.DATATYPE_ACK:
            pageUrl = "upload_message_ack.php";
            break;
        case ClassUpload.DATATYPE_REQUEST_SYNC:
            pageUrl = "request_sync.php";
            break;
        case ClassUpload.DATATYPE_COMPLEMENT_PLANNING_AS:
            pageUrl = "saisie_complement.php";
            break;
        case ClassUpload.DATATYPE_PLAN_PREVI_ACQUITTEMENT:
            pageUrl = "acquit_pp.php";
            break;
        case ClassUpload.DATATYPE_TOURNEE_REALISEE:
            break;

        }

		return pageUrl;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public long getDataKey() {
		return data_key;
	}

	public void setDataKey(long data_key) {
		this.data_key = data_key;
	}

	public int getSendRetry() {
		return send_retry;
	}

	public void setSendRetry(int send_retry) {
		this.send_retry = send_retry;
	}

	public String getDateMaj() {
		return date_maj;
	}

	public void setDateMaj(String date_maj) {
		this.date_maj = date_maj;
	}

	/**
	 * Parses date_maj through DateUtility, so the result depends on how that helper treats a date
	 * that was never set and is still null.
	 */
	public long getDateMajTimeStamp() {
		return DateUtility.getTimestampFromString(date_maj);
	}

	/**
	 * Opens a data source, looks up the record that matches this upload, then closes the source
	 * again, so each call costs one database open and one close. The close runs only if the lookup
	 * does not throw.
	 */
	public Uploadable getUploadable() {

		ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();

		uploadDataSource.open();
		Uploadable uploadable = uploadDataSource.getUploadableFromUpload(this);
		uploadDataSource.close();

		return uploadable;

	}
	
	@Override
	public boolean equals(Object object)
    {
        boolean sameSame = false;

        if (object instanceof ClassUpload)
        {
        	// Only datatype and data_key are compared; id, retry counts and dates are ignored.
        	sameSame = ((ClassUpload)object).getDatatype() == this.datatype && ((ClassUpload)object).data_key == this.data_key;
        }

        return sameSame;
    }

	@Override
	public int hashCode()
    {
        // Folds the 64-bit key into 32 bits by XORing its two halves, then mixes in the type: type
        // 2 with key 5 gives 31 * 2 + 5 = 67. It uses the same two fields as equals, so equal
        // uploads always get equal hash codes.
        return 31 * this.datatype + (int) (this.data_key ^ (this.data_key >>> 32));
    }

    public String getEmitTime() {
        return emit_time;
    }

    public void setEmitTime(String emit_time) {
        this.emit_time = emit_time;
    }

    public int getSendRetryTotal() {
        return send_retry_total;
    }

    public void setSendRetryTotal(int send_retry_total) {
        this.send_retry_total = send_retry_total;
    }
}
