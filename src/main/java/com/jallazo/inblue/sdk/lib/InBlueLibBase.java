package com.jallazo.inblue.sdk.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jallazo.inblue.sdk.About;
import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.Vehicle;
import com.jallazo.inblue.sdk.service.InBlueService;
import com.jallazo.inblue.sdk.service.ServiceListener;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;
import com.jallazo.inblue.sdk.vehiclemanager.access.Command;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.annotations.Beta;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has generic methods for InBlue SDK management
 *
 */
public abstract class InBlueLibBase {

    public final String TAG = "InBlue." + this.getClass().getSimpleName();

    /**
     * Internal sdk state
     */
    public InBlueState state = InBlueState.NOT_INITIALIZED;

    /**
     * a method to generate the serviceListener
     *
     * @return the listener registered on the service
     */
    public abstract ServiceListener createInBlueServiceListener();

    public ServiceListener serviceListener = createInBlueServiceListener();

    /**
     * Service Binder reference
     */
    public InBlueService.ServiceBinder mService;

    /**
     * Abstract method for get the inblue error
     * @param error
     * @return
     */
    public abstract InBlueLib.Error getError(InBlueLibError error);

    /**
     * Abstract method for get the inblue state
     * @param inBlueState
     * @return
     */
    public abstract InBlueLib.State getState(InBlueState inBlueState);

    /**
     * Update internal InBlueState
     */
    public void updateInBlueState(final InBlueState inBlueState) {
        this.state = inBlueState;
    }


    /**
     * Class for interacting with the main interface of the service.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LogManager.i(TAG, "onServiceConnected()");
            // Keep the binder and register the listener on it.
            mService = (InBlueService.ServiceBinder) service;
            try {
                mService.addListener(getServiceListener(InBlueLibBase.this));
            } catch (Exception e) {
                LogManager.e(TAG, e.getMessage(), e);
            }
        }


        public void onServiceDisconnected(ComponentName className) {
            LogManager.i(TAG, "onServiceDisconnected()");
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
        }
    };

    /**
     * Get The serviceListener
     *
     * @param inBlueLibBase
     *
     * @return The serviceListener
     */
    public static ServiceListener getServiceListener(final InBlueLibBase inBlueLibBase) {
        return inBlueLibBase.serviceListener;
    }


    /**
     * To call when released from the client
     */
    public void finish(final Context context) {
        LogManager.i(TAG, "finish() with Context: " + context.toString());
        try {
            if (mService != null) {
                // Remove the serviceListener
                mService.removeListener(serviceListener);
                context.unbindService(serviceConnection);
                mService = null;
            } else {
                LogManager.d(TAG, "finish(): service is null");
            }
        } catch (RuntimeException e) {
            LogManager.e(TAG, "Error during finish() - Has finish() been called twice by InBlueLib Client?" + e.getMessage());
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the version of the SDK
     *
     * @return String
     */
    public static String getVersion() {
        return "8.0.1-sid20210101-n0";
    }

    /**
     * Returns the device id known by the service.
     *
     * @return the device id, or an empty string on error
     */
    public String getDeviceId() {
        LogManager.i(TAG, "getDeviceId()");
        String deviceId = "";

        if (mService == null) {
            throw getNotInitializeException();
        }

        try {
            deviceId = mService.getDeviceIdValue();
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }

        return deviceId;
    }

    /**
     * Initialization the Service
     *
     * @param context            Application context.
     * @param serviceProviderCode code given by inBlue
     */
    public void bindService(Context context, final String serviceProviderCode,
                            final InBlueLibEnvironment inBlueLibEnvironment) {
        Intent inbluelibIntent = new Intent(context, InBlueService.class);
        inbluelibIntent.putExtra("ServiceProviderCode",
                serviceProviderCode);
        inbluelibIntent.putExtra("JallazoPlatformId",
                inBlueLibEnvironment.toString());
        context.bindService(inbluelibIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Error description of a not initialized InBlue
     */
    public RuntimeException getNotInitializeException() {
        return new RuntimeException("InBlueLib not initialized!");
    }

    /**
     * Init call on the production environment. Must be passed the serviceProviderCode.
     * To call and check callback before using any other method.
     *
     * @param context
     * @param serviceProviderCode
     */
    public void init(Context context, final String serviceProviderCode) {
        LogManager.i(TAG, "initialize the SDK ");
        bindService(context, serviceProviderCode, InBlueLibEnvironment.PROD);
    }

    /**
     * Init call. Must be passed the serviceProviderCode.
     * To call and check callback before using any other method.
     *
     * @param context
     * @param serviceProviderCode
     * @param logsEnabled         To enable or disable logs
     */
    public void init(final Context context, final String serviceProviderCode, final boolean logsEnabled) {
        LogManager.init(context, logsEnabled);
        this.init(context, serviceProviderCode);
    }

    /**
     * This method permits to lock the vehicle.
     */
    public void lock(final Vehicle vehicle) {
        LogManager.i(TAG, "lock()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.lockVehicle((VehicleView) vehicle);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method permits to unlock the vehicle.
     */
    public void unlock(final Vehicle vehicle) {
        LogManager.i(TAG, "unlock()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.unlockVehicle((VehicleView) vehicle);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method allows to check if InBlue has completed its installation process.
     *
     * @return true if SDK is correctly installed
     */
    public boolean isDeploymentCompleted() {
        LogManager.i(TAG, "isDeploymentCompleted()");
        boolean installed = false;
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            installed = mService.isTaDeployed();
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
        return installed;
    }

    /***
     * This method allows to check if InBlue is correctly initialized
     * @return true if InBlue is correctly initialized.
     */
    public boolean isInitialized() {
        LogManager.i(TAG, "isInitialized()");
        return mService != null;
    }

    /***
     * Get the number of key that can be stored by the Android Device
     * @return {@link Integer} maximum number of keys
     */
    public Integer getMaxNumberOfKeys() {
        if (mService == null) {
            throw getNotInitializeException();
        }
        Integer numberOfKeys = 0;
        try {
            numberOfKeys = mService.getMaxNumberOfKeys();
            LogManager.i(TAG, "Maximum number of keys: " + numberOfKeys);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
        return numberOfKeys;
    }

    /**
     * Set the log configuration
     *
     * @param allowConsoleAccess
     * @param localLogEnabled
     * @param readLocalLogEnable
     * @param vibrationEnabled
     * @param auditTrailEnabled
     */
    public void setLogConfiguration(final boolean allowConsoleAccess,
                                    final boolean localLogEnabled,
                                    final boolean readLocalLogEnable,
                                    final boolean vibrationEnabled,
                                    final boolean auditTrailEnabled) {

        // Set Log configuration
        LogManager.setConfiguation(allowConsoleAccess, localLogEnabled,
                readLocalLogEnable, vibrationEnabled, auditTrailEnabled);
    }

    /**
     * This method raises the power windows of the vehicle.
     */
    public void powerWindowUp(final Vehicle vehicle) {
        LogManager.i(TAG, "powerWindowUp()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.sendCommand((VehicleView) vehicle, Command.POWER_WINDOW_UP);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method asks the service to refresh the virtual keys.
     */
    public void refreshVirtualKeys() {
        LogManager.i(TAG, "refreshVirtualKeys()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.retryFifoOperation();
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method resumes the SDK background service; it only logs if the service is not bound.
     */
    public void resume() {
        LogManager.i(TAG, "resume()");
        try {
            if (mService != null) {
                mService.restartScan();
            } else {
                LogManager.d(TAG, "resume(): service is null");
            }
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method set the selected vehicle model according to the VehicleModel
     *
     * @param vehicle
     * @param inBlueLibVehicleModel
     */
    public void setVehicleModel(final Vehicle vehicle,
                                final Vehicle.InBlueLibVehicleModel inBlueLibVehicleModel) {
        LogManager.i(TAG, "setVehicleModel()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.registerVehicleModel(vehicle, inBlueLibVehicleModel);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Get inBlue Current State
     *
     * @return The current InBlueState
     */
    public InBlueState getCurrentInBlueState() {
        LogManager.i(TAG, "getCurrentState(): " + state);
        return state;
    }

    /**
     * Get inBlue Current State
     *
     * @return The current State
     */
    public InBlueLib.State getCurrentState() {
        return getState(getCurrentInBlueState());
    }

    /**
     * This method allows user to start scan of vehicles.
     */
    public void startScan() {
        LogManager.i(TAG, "startScan()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.setBackgroundScan(true);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method allows user to stop scan of vehicles.
     */
    public void stopScan() {
        LogManager.i(TAG, "stopScan()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.setScanEnabled(false);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method allows to get all vehicles stored in SDK
     *
     * @return Vehicle list stored in SDK
     */
    public List<VehicleView> getVehicleViewList() {
        LogManager.i(TAG, "getVehicles()");
        List<VehicleView> vehicles = new ArrayList<>();
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            // Do not return any vehicles if TA is not ready
            if (getCurrentInBlueState() == InBlueState.READY) {
                vehicles = mService.getVehicleViews();
            } else {
                LogManager.d(TAG, "getVehicles(): TA isn't ready");
            }
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }

        return vehicles;
    }

    /**
     * Lowers the power windows of the vehicle
     *
     * @param vehicle
     */
    public void powerWindowDown(final Vehicle vehicle) {
        LogManager.i(TAG, "powerWindowDown()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.sendCommand((VehicleView) vehicle, Command.POWER_WINDOW_DOWN);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method locks the vehicle and raises its power windows.
     */
    public void lockAndPowerWindowUp(final Vehicle vehicle) {
        LogManager.i(TAG, "lockAndPowerWindowUp()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.sendCommand((VehicleView) vehicle, Command.LOCK_WINDOW_UP);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method permits to pause the SDK background service; it only logs if the service is not bound.
     */
    public void pause() {
        LogManager.i(TAG, "pause()");
        try {
            if (mService != null) {
                mService.refreshScanning();
            } else {
                LogManager.d(TAG, "pause(): service is null");
            }
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method locks or unlocks the Trunk
     */
    public void lockUnlockTrunk(final Vehicle vehicle) {
        LogManager.i(TAG, "lockUnlockTrunk()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.sendCommand((VehicleView) vehicle, Command.LOCK_UNLOCK_TRUNK);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Open/close the trunk
     */

    public void openCloseTrunk(final Vehicle vehicle) {
        LogManager.i(TAG, "openCloseTrunk()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.sendCommand((VehicleView) vehicle, Command.OPEN_CLOSE_TRUNK);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * get ta version
     */
    public String getTaVersion() {
        if (mService == null) {
            throw getNotInitializeException();
        }
        String taVersion = "";
        try {
            taVersion = mService.getTeeInstallStatusValue();
            LogManager.i(TAG, "TA Version: " + taVersion);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
        return taVersion;
    }

    /**
     * isScanning is a getter to certify scanning engine state. (booleen)
     *
     * @return scan state
     */
    public boolean isScanning() {
        if (mService == null) {
            throw getNotInitializeException();
        }
        boolean isScanning = false;
        try {
            isScanning = mService.isScanning();
            LogManager.i(TAG, "isScanning(): " + isScanning);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
        return isScanning;
    }

    /**
     * This method permits to send an RF Command to the vehicle.
     */
    @Beta
    public void sendRfCommand(final Vehicle vehicle) {
        LogManager.i(TAG, "sendRfCommand()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.connectVehicle((VehicleView) vehicle);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method permits to send a panic command to the vehicle.
     */
    public void sendPanic(final Vehicle vehicle) {
        LogManager.i(TAG, "sendPanic()");
        if (mService == null) {
            throw getNotInitializeException();
        }
        try {
            mService.sendCommand((VehicleView) vehicle, Command.PANIC);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the about object given by the service.
     *
     * @return {@link About} object, or null on error
     */
    @Beta
    public About getAbout() {
        LogManager.i(TAG, "getAbout()");
        About about = null;

        if (mService == null) {
            throw getNotInitializeException();
        }

        try {
            about = mService.getAbout();
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        }

        return about;
    }

}
