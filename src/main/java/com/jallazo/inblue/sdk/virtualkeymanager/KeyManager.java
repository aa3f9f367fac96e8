/*
 * Declares the operations on the trusted application that holds the keys. It covers installing and
 * uninstalling it with a consent and following progress as InstallStatus emissions. It also covers
 * running TA operations sent by the platform and reading the application's identity: version,
 * token, serial and certificate. Most calls return Observables, while the identity getters return
 * directly and may throw.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

import java.util.Date;

/** The trusted application holding the keys: its installation, updates and identity. */
public interface KeyManager {

    enum InstallState {
        INSTALLING, UPDATING, TA_DOWNLOADED, INSTALLATION_ERROR, INSTALLATION_SUCCESS
    }

    /**
     * One progress report: the state reached, an error code, and the begin and end times of the
     * installation, all fixed at construction.
     */
    class InstallStatus {
        public final InstallState installState;
        public final int errorCode;
        public final Date installationBeginTimestamp;
        public final Date installationEndTimestamp;

        public InstallStatus(InstallState installState, int errorCode, Date installationBeginTimestamp, Date installationEndTimestamp) {
            this.installState = installState;
            this.errorCode = errorCode;
            this.installationBeginTimestamp = installationBeginTimestamp;
            this.installationEndTimestamp = installationEndTimestamp;
        }

        public InstallState getInstallState() {
            return installState;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public Date getInstallationBeginTimestamp() {
            return installationBeginTimestamp;
        }

        public Date getInstallationEndTimestamp() {
            return installationEndTimestamp;
        }
    }

    /**
     * Install and uninstall both take the consent as HexData and report their steps as an
     * InstallStatus stream.
     */
    Observable<InstallStatus> installKey(HexData consent);

    Observable<InstallStatus> uninstallKey(HexData consent);

    Observable<InstallStatus> observeStatus();

    /** Runs a TA operation sent by the platform. */
    Observable<Integer> readKeyProgress(@NonNull KeyData taCode);

    boolean isInstalled();

    Observable<Boolean> isReady();

    BootstrapState getStore();

    String getVersion() throws Exception;

    Observable<Integer> getMaxNumberOfKeys();

    Observable<Integer> getStatusCode();

    Observable<String> fetchTokenObservable();

    String getToken() throws Exception;

    String getSerial() throws Exception;

    String getCertificate() throws Exception;

    void reset();
}
