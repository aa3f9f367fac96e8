/*
 * Request body for PlatformApi.sendRemoteDiag, built from three nested parts. SmartphoneInfos
 * holds SDK, TA, OS, connectivity and last-error strings; Trx_infos holds one BLE version and a
 * raw data string; a list of Key_infos holds per-key dates, tsr and rights. The outer object and
 * the nested ones are plain holders with public mutable fields and no validation, so any part may
 * be null.
 */
package com.jallazo.inblue.sdk.serverManager.platform.model;

import java.util.ArrayList;

/**
 * Object to send diag data (smartphone, trx and key info) to the platform
 */
public class PlatformDiagData {

    //
    // Data
    //

    public SmartphoneInfos smartphoneInfos;
    /**
     * Exposed through getTrx and getSmartphone rather than through getters named after the fields,
     * so searching for a getter by field name will not find trxInfos or smartphoneInfos.
     */
    public Trx_infos trxInfos;
    /**
     * Holds the caller's own list, because the constructor assigns it without copying; entries the
     * caller adds or removes after construction show up in this object as well.
     */
    public ArrayList<Key_infos> keysInfos;

    //
    // Constructor
    //
    public PlatformDiagData(SmartphoneInfos smartphoneInfos, Trx_infos trxInfos, ArrayList<Key_infos> keysInfos) {
        this.smartphoneInfos = smartphoneInfos;
        this.trxInfos = trxInfos;
        this.keysInfos = keysInfos;
    }

    //
    // Public methods
    //
    public ArrayList<Key_infos> getKeysInfos(){
        // Returns the stored list itself, so changes made through the result alter this object's
        // data.
        return keysInfos;
    }

    public SmartphoneInfos getSmartphone(){
        return smartphoneInfos;
    }

    public Trx_infos getTrx(){
        return trxInfos;
    }

    //
    // Inner class
    //

    public static class Key_infos {

        //
        // Data
        //

        public String cidpu;
        public String calibration;
        public String ble_communication;
        public String on_start_position;
        public String start_date;
        public String end_date;
        public String tsr;
        public String rights;

        //
        // Constructor
        //
        public Key_infos(String cidpu, String calibration, String ble_communication, String on_start_position, String start_date, String end_date, String tsr, String rights) {
            // All eight values are Strings taken in declaration order, including start_date and
            // end_date, which are stored as given with no format check.
            this.cidpu = cidpu;
            this.calibration = calibration;
            this.ble_communication = ble_communication;
            this.on_start_position = on_start_position;
            this.start_date = start_date;
            this.end_date = end_date;
            this.tsr = tsr;
            this.rights = rights;
        }

        //
        // Public methods
        //

        public String getBle_communication() {
            return ble_communication;
        }

        public String getCalibration() {
            return calibration;
        }

        public String getCidpu() {
            return cidpu;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getOn_start_position() {
            return on_start_position;
        }

        public String getRights() {
            return rights;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getTsr() {
            return tsr;
        }
    }

    /**
     * Twelve string fields describing the phone, the SDK and the environment; none is derived
     * here, and each is copied straight from a constructor argument.
     */
    public static class SmartphoneInfos {

        //
        // Data
        //

        public String sdk_version;
        public String ta_version;
        public String platform_environment;
        public String sp_code;
        public String os;
        public String model;
        public String name;
        public String token_Notification;
        public String bluetooth_status;
        public String connectivity_status;
        public String google_services_version;
        public String last_error;

        //
        // Constructor
        //

        public SmartphoneInfos(String sdk_version, String ta_version, String platform_environment, String sp_code, String os, String model, String name,
                        String token_Notification, String bluetooth_status, String connectivity_status, String last_error, String google_services_version) {

            // The constructor takes last_error as its eleventh argument and
            // google_services_version as its twelfth, the reverse of their declaration order, so a
            // call must pass the last error before the services version.
            this.sdk_version = sdk_version;
            this.ta_version = ta_version;
            this.platform_environment = platform_environment;
            this.sp_code = sp_code;
            this.os = os;
            this.model = model;
            this.name = name;
            this.token_Notification = token_Notification;
            this.bluetooth_status = bluetooth_status;
            this.connectivity_status = connectivity_status;
            this.last_error = last_error;
            this.google_services_version = google_services_version;
        }

        //
        // Public methods
        //

        public String getBluetooth_status() {
            return bluetooth_status;
        }

        public String getConnectivity_status() {
            return connectivity_status;
        }

        public String getGoogle_services_version() {
            return google_services_version;
        }

        public String getLast_error() {
            return last_error;
        }

        public String getModel() {
            return model;
        }

        public String getName() {
            return name;
        }

        public String getOs() {
            return os;
        }

        public String getPlatform_environment() {
            return platform_environment;
        }

        public String getSdk_version() {
            return sdk_version;
        }

        public String getSp_code() {
            return sp_code;
        }

        public String getTa_version() {
            return ta_version;
        }

        public String getToken_Notification() {
            return token_Notification;
        }
    }

    /**
     * Holds a single cidpu, a BLE version and a raw data string; PlatformDiagData keeps one of
     * these, not a list as it does for keysInfos.
     */
    public static class Trx_infos {

        //
        // Data
        //

        public String cidpu;
        public String ble_version;
        public String raw_data;

        //
        // Constructor
        //

        public Trx_infos(String cidpu, String ble_version, String raw_data) {
            // Shares the cidpu field name with Key_infos; both are plain Strings, and nothing here
            // links a transceiver entry to a key entry.
            this.cidpu = cidpu;
            this.ble_version = ble_version;
            this.raw_data = raw_data;
        }

        //
        // Public methods
        //

        public String getBle_version() {
            return ble_version;
        }

        public String getCidpu() {
            return cidpu;
        }

        public String getRaw_data() {
            return raw_data;
        }
    }
}
