package com.jallazo.inblue.sdk.lib;

import android.content.Context;

import androidx.annotation.Size;

import com.jallazo.inblue.sdk.Vehicle;
import com.jallazo.inblue.sdk.support.PreferencesStore;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

/**
 * Adds PIN/PUK, identification and synchronization calls on top of InBlueLibBase. Subclasses still
 * supply the listener and the error and state mappings.
 */
public abstract class InBlueLibClient extends InBlueLibBase {

    /**
     * Initialize the preferences, then bind the service on the given environment.
     *
     * @param context
     * @param serviceProviderCode
     * @param inBlueLibEnvironment
     */
    public void init(final Context context, final String serviceProviderCode,
                     final InBlueLibEnvironment inBlueLibEnvironment) {
        LogManager.i(TAG, "initialize the SDK ");
        // Preferences are initialized before the bind is requested, so they exist before any
        // connection callback for this binding.
        PreferencesStore.init(context);
        this.bindService(context, serviceProviderCode, inBlueLibEnvironment);
    }

    /**
     * Init call. Must be passed the serviceProviderCode.
     * To call and check callback before using any other method.
     *
     * @param context
     * @param serviceProviderCode
     * @param inBlueLibEnvironment
     * @param logsEnabled         To enable or disable logs
     */
    public void init(final Context context, final String serviceProviderCode,
                     final InBlueLibEnvironment inBlueLibEnvironment, final boolean logsEnabled) {
        // LogManager is configured before init, so the "initialize the SDK" log already uses the
        // logsEnabled setting.
        LogManager.init(context, logsEnabled);
        init(context, serviceProviderCode, inBlueLibEnvironment);
    }

    /**
     * Set the identification data
     *
     * @param identificationCode
     */

    public void setIdentificationData(final String identificationCode) {
        LogManager.i(TAG, "setIdentificationData()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.setPlatformToken(identificationCode);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method allows to get Identification data stored in SDK
     *
     * @return identificationData stored in SDK
     */
    public String getIdentificationData() {
        LogManager.i(TAG, "getIdentificationData()");

        String identificationData = "";

        if (mService == null) {
            throw getNotInitializeException();
        }

        try {
            identificationData = mService.getSmartphoneIdentification();
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }

        return identificationData;
    }


    /**
     * Allow to set the timeout value for network request.
     *
     * @param timeoutInMilliseconds Timeout period in milliseconds
     */
    public void setSynchronizationNetworkRequestTimeout(final int timeoutInMilliseconds) {
        // There is no bound check or catch here. When unbound this throws NullPointerException
        // rather than the not-initialized exception, and service errors reach the caller.
        mService.setSynchronizationNetworkRequestTimeout(timeoutInMilliseconds);
    }

    /**
     * This method allows user to get the PIN code retries counts remaining.
     *
     * @return counter of PIN code retries
     */
    public int getPinCodeRemainingNumber() {
        LogManager.i(TAG, "getPinCodeRemainingNumber()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        int remainingNumber = 0;
        try {
            remainingNumber = mService.getPinCodeRemainingNumber();
            LogManager.i(TAG, "getPinCodeRemainingNumber() = " + Integer.toString(remainingNumber));
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
        return remainingNumber;
    }

    /**
     * This method allows user to get the PUK code retries counts remaining.
     *
     * @return counter of PUK code retries
     */
    public int getPukCodeRemainingNumber() {
        LogManager.i(TAG, "getPukCodeRemainingNumber()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        int remainingNumber = 0;
        try {
            remainingNumber = mService.getPukCodeRemainingNumber();
            LogManager.i(TAG, "getPukCodeRemainingNumber() = " + Integer.toString(remainingNumber));
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
        return remainingNumber;
    }

    /**
     * This method forces the synchronization of the vehicles.
     */
    public void forceVehicleSynchronization() {
        LogManager.i(TAG, "forceVehicleSynchronization()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.startScanning();
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Asks the server to synchronize the given vehicle.
     *
     * @param vehicle        {@link Vehicle}
     * @param isViewEnabled
     */
    public void requestServerForSynchronization(Vehicle vehicle, boolean isViewEnabled) {
        // Like the timeout setter, this has no bound check or catch. The cast and the service call
        // throw straight to the caller.
        mService.setVehicleEnabled((VehicleView) vehicle, isViewEnabled);
    }

    /**
     * Runs the synchronization of the given vehicle.
     *
     * @param vehicle        {@link Vehicle}
     * @param vehicleIsActive
     */
    public void runVehicleSynchronization(final Vehicle vehicle, boolean vehicleIsActive) {
        // No bound check or catch, so an unbound service or a non-VehicleView vehicle throws to
        // the caller.
        mService.setVehicleActive((VehicleView) vehicle, vehicleIsActive);
    }


    /**
     * Presents the PIN code for the given vehicle.
     *
     * @param code PIN code
     */
    public void presentPinCode(final Vehicle vehicle, @Size(6) final String code) {
        LogManager.i(TAG, "presentPinCode()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            // @Size(6) is a lint annotation only. The code length is not checked at runtime before
            // it is passed on.
            mService.presentPinCode((VehicleView) vehicle, code);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Unblocks the PIN code
     *
     * @param spCode  value to unblock Pin code
     */
    public void unblockPinCode(String spCode) {
        // This logs under the "presentPinCode()" label, so log searches for unblock calls need
        // that text.
        LogManager.i(TAG, "presentPinCode()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.unblockPinCode(spCode);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Set new pin code and pin code to check previous pin code
     *
     * @param oldCode        value to check if user can change it
     * @param newCode        new pin code to set
     */
    public void setPinCode(@Size(6) final String oldCode, @Size(6) final String newCode) {
        LogManager.i(TAG, "setPinCode()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            // Old and new codes go in the same call; @Size(6) on both is not enforced at runtime.
            mService.setKeyData(oldCode, newCode);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method allows to get the OS notification informations.
     *
     * @return a {@link NotificationInfo} that contains the provider
     * and the system registered token
     */
    @Deprecated
    public NotificationInfo getInBlueNotificationInfos() {
        LogManager.i(TAG, "getInBlueNotificationInfos()");
        NotificationInfo notificationInfo = null;
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            final String token = mService.getPushToken();
            // The provider is always labelled GCM, whatever service produced the token. The result
            // is null when the token lookup fails.
            notificationInfo = new NotificationInfo(PushProvider.GCM.toString(),
                    token);

        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
        return notificationInfo;
    }

    /**
     * To get the application install ID
     *
     * @return String - App Install ID
     */
    @Deprecated
    public String getAppInstallationId() {
        LogManager.i(TAG, "getAppInstallationId()");
        // The empty string is also returned when the service call fails.
        String appInstallationId = "";
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            appInstallationId = mService.getAppInstallationId();
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
        return appInstallationId;
    }

    /**
     * Uninstalls the TA
     */
    public void uninstallTa() {
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.uninstallTa();
        } catch (Exception e) {
            // Errors here go to printStackTrace, not LogManager, so LogManager settings do not
            // apply to them.
            e.printStackTrace();
        }
    }

    /***
     * This enumeration lists the push notification providers
     */
    public enum PushProvider {
        /**
         * Each label equals the constant name.
         */
        GCM("GCM"), ADM("ADM"), BAIDU("BAIDU");

        public final String label;

        PushProvider(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            // Returns the label, which getInBlueNotificationInfos stores as the notification
            // system.
            return label;
        }
    }
}
