/*
 * Collects a diagnostic snapshot of the SDK, the phone and the app, plus one summary row per
 * vehicle key, and carries it between components as a Parcelable. The constructor fills the fixed
 * fields at once and leaves several fields at placeholders: the platform version, the Bluetooth,
 * connectivity and services status, the notification token and the SDK state. The update methods
 * fill those in later, and updateKey replaces the key rows from a list of vehicle views. Each
 * nested type parcels itself through a paired Parcel constructor and writeToParcel, so field order
 * in each pair must stay in step. toString renders everything as a multi-section plain-text
 * report.
 */
package com.jallazo.inblue.sdk;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sections are public and mutable, and the update methods change the nested objects in place
 * rather than replacing them, so a reference obtained from a getter sees later updates.
 */
public class About implements Parcelable {
    public String version;
    public String taVersion;
    public Environment environment;
    public SmartphoneInfos smartphoneInfos;
    public ApplicationInfos applicationInfos;
    /**
     * Rows built by updateKey; the list starts empty and is replaced wholesale, not appended to,
     * on each update.
     */
    public ArrayList<VKey> keyList;

    public About(String taVersion, String platform, String spCode, String appInstallationId, String deviceId) {
        // The SDK version comes from the generated build constants, not from the caller; taVersion
        // is passed in separately.
        this.version = BuildConfig.VERSION_NAME;
        this.taVersion = taVersion;
        this.environment = new Environment(platform, spCode);
        // The device name is read from the default Bluetooth adapter at construction time, so a
        // later rename of the phone is not reflected until a new About is built.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.smartphoneInfos = new SmartphoneInfos(Build.VERSION.RELEASE, bluetoothAdapter.getName(), Build.MODEL, deviceId);
        // Token and SDK state start empty and are set later by updateApplicationInfos.
        this.applicationInfos = new ApplicationInfos(appInstallationId, "", "");
        this.keyList = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so a change to one side must be mirrored in the other, or values shift into the wrong
     * fields.
     */
    public About(Parcel in) {
        this.version = in.readString();
        this.taVersion = in.readString();
        // Nested sections are read with their own class loaders so the platform can locate their
        // CREATORs.
        this.environment = in.readParcelable(Environment.class.getClassLoader());
        this.smartphoneInfos = in.readParcelable(SmartphoneInfos.class.getClassLoader());
        this.applicationInfos = in.readParcelable(ApplicationInfos.class.getClassLoader());
        // Pairs with writeTypedList below: the list is rebuilt through VKey.CREATOR, one VKey per
        // written entry.
        this.keyList = in.createTypedArrayList(About.VKey.CREATOR);

    }

    /**
     * Required by the Parcelable contract; the platform uses it to rebuild single About instances
     * and arrays of them.
     */
    public static final Creator<About> CREATOR = new Creator<About>() {
        @Override
        public About createFromParcel(Parcel in) {
            return new About(in);
        }

        @Override
        public About[] newArray(int size) {
            return new About[size];
        }
    };

    public String getVersion() {
        return version;
    }

    public String getTaVersion() {
        return taVersion;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public SmartphoneInfos getSmartphoneInfos() {
        return smartphoneInfos;
    }

    public ApplicationInfos getApplicationInfos() {
        return applicationInfos;
    }

    /**
     * Returns the live list, not a copy, so edits made through it show up in toString and in
     * parcelling.
     */
    public ArrayList<VKey> getKeyList() {
        return keyList;
    }

    @Override
    public String toString() {
        // Builds a fixed multi-section report; the key section comes from getVKeyList, which
        // prints its placeholder line only when keyList is null.
        return "VERSION\n" +
                "SDK version: " + version + "\n" +
                "TA version: " + taVersion + "\n" +
                "\n\n" +
                "ENVIRONMENT\n" +
                "Platform: " + environment.getPlatform() + "\n" +
                "Platform version: " + environment.getPlatformVersion() + "\n" +
                "SpCode: " + environment.getSpCode() + "\n" +
                "\n\n" +
                "SMARTPHONE\n" +
                "DeviceId: " + smartphoneInfos.getDeviceId() + "\n" +
                "OS version: " + smartphoneInfos.getOsVersion() + "\n" +
                "name: " + smartphoneInfos.getDeviceName() + "\n" +
                "model: " + smartphoneInfos.getDeviceModel() + "\n" +
                "Bluetooth status: " + smartphoneInfos.getBluetoothStatus() + "\n" +
                "Connectivity status: " + smartphoneInfos.getConnectivityStatus() + "\n" +
                "Google Services Version: " + smartphoneInfos.getGoogleServicesVersion() + "\n" +
                "\n\n" +
                "APPLICATION\n" +
                "AppInstallationId: " + applicationInfos.getAppInstallationId() + "\n" +
                "TokenNotification: " + applicationInfos.getTokenNotification() + "\n" +
                "sdkState: " + applicationInfos.getSdkState() + "\n" +
                "\n\n" +
                "Key list: \n" +
                getVKeyList(keyList);
    }

    /**
     * Rebuilds keyList from the given views. A null argument leaves the current list untouched,
     * while an empty list clears it to no rows. Each view's calibration and communication statuses
     * and start-position flag are stored as text; for example, a true flag becomes the string
     * true.
     */
    public void updateKey(List<VehicleView> vehiclesKeysCalibrationStatus) {
        if (vehiclesKeysCalibrationStatus != null) {
            // A fresh list is assigned instead of clearing the old one, so a list previously
            // returned by getKeyList keeps its old rows.
            keyList = new ArrayList<>();
            for (VehicleView virtualkey : vehiclesKeysCalibrationStatus) {
                keyList.add(new VKey(virtualkey.getVirtualKey(), virtualkey.getCalibrationStatus().toString(), virtualkey.getCommunicationStatus().toString(), Boolean.toString(virtualkey.isOnStartPosition())));
            }
        }

    }

    /**
     * Replaces the Unknown placeholder that Environment's constructor sets.
     */
    public void updatePlatformInfos(String platformVersion) {
        this.environment.setPlatformVersion(platformVersion);
    }

    /**
     * Stores the three values as their string forms. For example, isOnline false is stored as the
     * text false and a version of 12 as 12, so every smartphone field parcels as a string.
     */
    public void updateSmartphoneInfos(boolean isBlueEnabled, boolean isOnline, int googleServicesVersion) {
        this.smartphoneInfos.bluetoothStatus = Boolean.toString(isBlueEnabled);
        this.smartphoneInfos.connectivityStatus = Boolean.toString(isOnline);
        this.smartphoneInfos.googleServicesVersion = Integer.toString(googleServicesVersion);
    }

    /**
     * Overwrites both fields with whatever is passed; the installation id set at construction is
     * kept.
     */
    public void updateApplicationInfos(String tokenNotif, String sdkState) {
        this.applicationInfos.tokenNotification = tokenNotif;
        this.applicationInfos.sdkState = sdkState;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that About(Parcel) reads back.
        dest.writeString(version);
        dest.writeString(taVersion);
        dest.writeParcelable(environment, flags);
        dest.writeParcelable(smartphoneInfos, flags);
        dest.writeParcelable(applicationInfos, flags);
        // A null keyList is written as a null marker, which createTypedArrayList reads back as
        // null rather than as an empty list.
        dest.writeTypedList(getKeyList());
    }

    /**
     * Concatenates one block per key: cidpu, statuses, start flag, dates, TSR with its remaining
     * time in parentheses, and rights. An empty list yields no key text at all, unlike the null
     * case.
     */
    private String getVKeyList(ArrayList<VKey> vKeyList) {
        String list = "";
        if (vKeyList != null) {
            for (VKey key : vKeyList) {
                list += key.getCidpu() + ": \n" +
                        "Calibration: " + key.getCalibrationStatus() + "\n" +
                        "Communication: " + key.getCommunicationStatus() + "\n" +
                        "OnStartPosition: " + key.isOnStartPosition() + "\n" +
                        "Start date: " + key.getStartDate() + " \n" +
                        "End date: " + key.getEndDate() + " \n" +
                        "TSR: " + key.getTsr() + " (" + key.getTsrLeft() + ") \n" +
                        "rights: " + key.getRights() + "\n";
            }
        } else {
            // Reached only for a null list.
            list += "No key \n";
        }
        return list;
    }

    /**
     * Platform and spCode are fixed at construction; platformVersion is the only field with a
     * setter.
     */
    public static class Environment implements Parcelable {
        public String platform;
        public String spCode;
        public String platformVersion;

        public Environment(String platform, String spCode) {
            this.platform = platform;
            this.spCode = spCode;
            // Placeholder shown in the report until updatePlatformInfos is called.
            this.platformVersion = "Unknown";
        }

        /**
         * Reads in the order writeToParcel writes below.
         */
        public Environment(Parcel in) {
            platform = in.readString();
            spCode = in.readString();
            platformVersion = in.readString();
        }

        public static final Creator<Environment> CREATOR = new Creator<Environment>() {
            @Override
            public Environment createFromParcel(Parcel in) {
                return new Environment(in);
            }

            @Override
            public Environment[] newArray(int size) {
                return new Environment[size];
            }
        };


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(platform);
            dest.writeString(spCode);
            dest.writeString(platformVersion);
        }

        public String getPlatform() {
            return platform;
        }

        public String getSpCode() {
            return spCode;
        }

        public String getPlatformVersion() {
            return platformVersion;
        }

        public void setPlatformVersion(String platformVersion) {
            this.platformVersion = platformVersion;
        }
    }

    /**
     * The installation id is fixed at construction; token and SDK state are written directly by
     * About.updateApplicationInfos.
     */
    public static class ApplicationInfos implements Parcelable {
        public String appInstallationId;
        public String tokenNotification;
        public String sdkState;

        public ApplicationInfos(String appInstallationId, String tokenNotification, String sdkState) {
            this.appInstallationId = appInstallationId;
            this.tokenNotification = tokenNotification;
            this.sdkState = sdkState;
        }

        /**
         * Reads in the order writeToParcel writes below.
         */
        public ApplicationInfos(Parcel in) {
            appInstallationId = in.readString();
            tokenNotification = in.readString();
            sdkState = in.readString();
        }

        public static final Creator<ApplicationInfos> CREATOR = new Creator<ApplicationInfos>() {
            @Override
            public ApplicationInfos createFromParcel(Parcel in) {
                return new ApplicationInfos(in);
            }

            @Override
            public ApplicationInfos[] newArray(int size) {
                return new ApplicationInfos[size];
            }
        };


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appInstallationId);
            dest.writeString(tokenNotification);
            dest.writeString(sdkState);
        }

        public String getAppInstallationId() {
            return appInstallationId;
        }

        public String getTokenNotification() {
            return tokenNotification;
        }

        public String getSdkState() {
            return sdkState;
        }
    }

    /**
     * Static phone details come from the constructor. The three status fields start empty and are
     * overwritten by About.updateSmartphoneInfos with string forms of two booleans and an int.
     */
    public static class SmartphoneInfos implements Parcelable {
        public String deviceId;
        public String osVersion;
        public String deviceName;
        public String deviceModel;
        public String bluetoothStatus;
        public String connectivityStatus;
        public String googleServicesVersion;

        /**
         * Parameter order differs from parcel order, which puts deviceId first, so keep the two
         * orders apart when editing either.
         */
        public SmartphoneInfos(String osVersion, String deviceName, String deviceModel, String deviceId) {
            this.osVersion = osVersion;
            this.deviceName = deviceName;
            this.deviceModel = deviceModel;
            this.deviceId = deviceId;
            this.bluetoothStatus = "";
            this.connectivityStatus = "";
            this.googleServicesVersion = "";
        }

        /**
         * Reads deviceId first, matching writeToParcel rather than the other constructor's
         * parameter order.
         */
        public SmartphoneInfos(Parcel in) {
            deviceId = in.readString();
            osVersion = in.readString();
            deviceName = in.readString();
            deviceModel = in.readString();
            bluetoothStatus = in.readString();
            connectivityStatus = in.readString();
            googleServicesVersion = in.readString();
        }

        public static final Creator<SmartphoneInfos> CREATOR = new Creator<SmartphoneInfos>() {
            @Override
            public SmartphoneInfos createFromParcel(Parcel in) {
                return new SmartphoneInfos(in);
            }

            @Override
            public SmartphoneInfos[] newArray(int size) {
                return new SmartphoneInfos[size];
            }
        };


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deviceId);
            dest.writeString(osVersion);
            dest.writeString(deviceName);
            dest.writeString(deviceModel);
            dest.writeString(bluetoothStatus);
            dest.writeString(connectivityStatus);
            dest.writeString(googleServicesVersion);
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getBluetoothStatus() {
            return bluetoothStatus;
        }

        public String getConnectivityStatus() {
            return connectivityStatus;
        }

        public String getGoogleServicesVersion() {
            return googleServicesVersion;
        }
    }

    /**
     * Every field is kept as preformatted text, so a row parcels as nine strings and does not need
     * the source VirtualKey after construction.
     */
    public static class VKey implements Parcelable {
        public String cidpu;
        public String calibrationStatus;
        public String communicationStatus;
        public String onStartPosition;
        public String startDate;
        public String endDate;
        public String tsr;
        public String tsrLeft;
        public String rights;

        /**
         * Snapshots a key at the moment of construction. Dates are formatted as year-month-day
         * hour:minute:second in the default time zone. Remaining TSR time is measured against the
         * current clock, so it does not count down afterwards.
         */
        public VKey(VirtualKey virtualKey, String calibrationStatus, String communicationStatus, String onStartPosition) {
            this.cidpu = virtualKey.getCidpu();
            this.calibrationStatus = calibrationStatus;
            this.communicationStatus = communicationStatus;
            this.onStartPosition = onStartPosition;
            this.startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(virtualKey.getStartDate());
            this.endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(virtualKey.getEndDate());
            Date now = new Date();
            // Milliseconds until the TSR instant; zero or negative means it has already passed.
            long leftTSR = virtualKey.getTsr().getTime() - now.getTime();
            String tsrLeftTemp;

            // Both branches format tsr identically; only the remaining-time text differs. For
            // example, an instant one second in the past gives TSR expired.
            if (leftTSR <= 0) {
                this.tsr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(virtualKey.getTsr());
                tsrLeftTemp = "TSR expired";
            } else {
                this.tsr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(virtualKey.getTsr());
                tsrLeftTemp = formatDuration(leftTSR);
            }
            this.tsrLeft = tsrLeftTemp;

            // Five permission flags are flattened into one comma-separated tag string.
            this.rights = buildRights(virtualKey.isAuthorizedToStart(), virtualKey.isAuthorizedToUnlockDriverDoor(),
                    virtualKey.isAuthorizedToUnlockOtherDoors(), virtualKey.isAuthorizedToUnlockTrunk(),
                    virtualKey.isAuthorizedForRemoteDiagnostic());

        }

        /**
         * Appends one tag per true flag in a fixed order: start, driver door, other doors, trunk,
         * remote diagnostic. For example, start and trunk true give START_STOP,UNLOCK_TRUNK, and
         * no true flag gives an empty string.
         */
        private String buildRights(boolean authorizedToStart, boolean authorizedToUnlockDriverDoor,
                                   boolean authorizedToUnlockOtherDoors, boolean authorizedToUnlockTrunk,
                                   boolean authorizedForRemoteDiagnostic) {
            ArrayList<String> rightsString = new ArrayList<>();

            if (authorizedToStart) {
                rightsString.add("START_STOP");
            }
            if (authorizedToUnlockDriverDoor) {
                rightsString.add("UNLOCK_DRIVER_DOOR");
            }
            if (authorizedToUnlockOtherDoors) {
                rightsString.add("UNLOCK_OTHERS_DOORS");
            }
            if (authorizedToUnlockTrunk) {
                rightsString.add("UNLOCK_TRUNK");
            }
            if (authorizedForRemoteDiagnostic) {
                rightsString.add("REMOTE_DIAG");
            }

            String rights = TextUtils.join(",", rightsString);
            if (rightsString.size() > 0) {
                return rights;
            } else {
                return "";
            }
        }

        /**
         * Splits a millisecond duration into days plus leftover hours, minutes and seconds,
         * dropping sub-second parts and using no zero padding. Example: 90061000 ms is 90061 s,
         * giving 1 day, then 25-24=1 hour, 1501-1500=1 minute and 90061-90060=1 second, so the
         * result is 1 day(s) 1:1:1.
         */
        private String formatDuration(long duration) {
            long second = duration / 1000;
            int days = (int) TimeUnit.SECONDS.toDays(second);
            long hours = TimeUnit.SECONDS.toHours(second) - (days * 24);
            // Each unit subtracts the whole count of the next larger unit, keeping only the
            // remainder.
            long minutes = TimeUnit.SECONDS.toMinutes(second) - (TimeUnit.SECONDS.toHours(second) * 60);
            long seconds = TimeUnit.SECONDS.toSeconds(second) - (TimeUnit.SECONDS.toMinutes(second) * 60);
            return Integer.toString(days) + " day(s) " + Long.toString(hours) + ":" + Long.toString(minutes) + ":" + Long.toString(seconds);
        }

        /**
         * Reads the nine strings in writeToParcel's order.
         */
        public VKey(Parcel in) {
            cidpu = in.readString();
            calibrationStatus = in.readString();
            communicationStatus = in.readString();
            onStartPosition = in.readString();
            startDate = in.readString();
            endDate = in.readString();
            tsr = in.readString();
            tsrLeft = in.readString();
            rights = in.readString();
        }

        public static final Creator<VKey> CREATOR = new Creator<VKey>() {
            @Override
            public VKey createFromParcel(Parcel in) {
                return new VKey(in);
            }

            @Override
            public VKey[] newArray(int size) {
                return new VKey[size];
            }
        };


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cidpu);
            dest.writeString(calibrationStatus);
            dest.writeString(communicationStatus);
            dest.writeString(onStartPosition);
            dest.writeString(startDate);
            dest.writeString(endDate);
            dest.writeString(tsr);
            dest.writeString(tsrLeft);
            dest.writeString(rights);
        }

        public String getCidpu() {
            return cidpu;
        }

        public String getCommunicationStatus() {
            return communicationStatus;
        }

        public String getCalibrationStatus() {
            return calibrationStatus;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getRights() {
            return rights;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getTsr() {
            return tsr;
        }

        /**
         * Returns the stored text form of the start-position flag, not a boolean.
         */
        public String isOnStartPosition() {
            return onStartPosition;
        }

        public String getTsrLeft() {
            return tsrLeft;
        }
    }
}
