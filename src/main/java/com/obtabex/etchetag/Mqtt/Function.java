/*
 * Maps between lowercase function names and enum constants. getFromString turns a name into a
 * constant, and toString turns it back, so getFromString(f.toString()) returns f for every
 * constant.
 */
package com.obtabex.etchetag.Mqtt;

/*
 * A Function represents supported MQTT functions.
 */
public enum Function {
    UNKNOWN("unknown"),
    SYNC("sync"),
    STATUS("status"),
    VERSION("version"),
    DATA("data"),
    MAINT("maint"),
    TOPICS("topics");

    private final String StringValue;

    Function(String strValue){
        StringValue = strValue;
    }

    public static Function getFromString(String value) {

        Function function = UNKNOWN;

        // Matching is exact and case-sensitive, so "Sync" or any unlisted name yields UNKNOWN. A
        // null value throws NullPointerException, as any switch on a null String does.
        switch (value) {

            case "sync":
                function = SYNC;
                break;

            case "status":
                function = STATUS;
                break;

            case "version":
                function = VERSION;
                break;

            case "data":
                function = DATA;
                break;

            case "maint":
                function = MAINT;
                break;

            case "topics":
                function = TOPICS;
                break;
        }

        return function;
    }

    @Override
    public String toString() {

        // Returns the same text the constructor stores, with UNKNOWN and default both giving
        // "unknown".
        switch (this) {
            case SYNC:
                return "sync";

            case STATUS:
                return "status";

            case VERSION:
                return "version";

            case DATA:
                return "data";

            case MAINT:
                return "maint";

            case TOPICS:
                return "topics";

            case UNKNOWN:
            default:
                return "unknown";
        }
    }
}
