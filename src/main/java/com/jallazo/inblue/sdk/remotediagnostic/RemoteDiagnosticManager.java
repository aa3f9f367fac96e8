/*
 * Assembles a diagnostic report from a transceiver id, transceiver info text, a diagnostic result
 * and an About snapshot, then sends it through a SecurePlatformManager. setPlatformClient has to
 * be called before sendDiagnostics; while the client is null, or while the platform reports no
 * connection, sendDiagnostics returns without sending anything and without telling the caller. The
 * report has three parts, smartphone infos, transceiver infos and one entry per key, built by the
 * two private helpers. Sending is fire-and-forget: the caller gets no result, and the outcome only
 * reaches the log.
 */
package com.jallazo.inblue.sdk.remotediagnostic;

import com.jallazo.inblue.sdk.About;
import com.jallazo.inblue.sdk.DiagnosticData;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.serverManager.platform.SecurePlatformManager;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformDiagData;
import com.jallazo.inblue.sdk.virtualkeymanager.Cidpu;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import app.support.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class RemoteDiagnosticManager {

    public static final String TAG = "RemoteDiagnosticManager";

    public final String diagnosticId;
    public SecurePlatformManager platformClient;
    public final PublishSubject<InBlueLibError> errorSubject = PublishSubject.create();



    public RemoteDiagnosticManager(String diagnosticId) {
        this.diagnosticId = diagnosticId;
    }

    public Observable<InBlueLibError> getErrors() {
        return errorSubject;
    }

    public void setPlatformClient(SecurePlatformManager platformClient) {
        this.platformClient = platformClient;
    }

    public void sendDiagnostics(Cidpu cidpu, String trxInfo, DiagnosticData result, About about) {
        // The static platform connection check runs first, so a disconnected platform skips the
        // send even when a client is set.
        if (!SecurePlatformManager.isConnectedToPlatform()){
            return;
        }

        if (platformClient == null){
            return;
        }

        // A null result becomes an empty string, but cidpu is dereferenced, so it must not be
        // null.
        PlatformDiagData.Trx_infos trx_infos= new PlatformDiagData.Trx_infos(cidpu.toString(), trxInfo, (result !=null)? result.toString():"");

        // about must not be null, since both helpers read from it.
        PlatformDiagData data = new PlatformDiagData(buildSmartphoneInfos(about), trx_infos, buildKeyInfos(about));

        // Subscribing is what starts the request; the observer only logs, so an onError is
        // recorded through AppUtils and goes nowhere else.
        platformClient.sendDiagnostics(data).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "diagnostic data sent onSubscribe()");
            }

            @Override
            public void onNext(Boolean o) {
                LogManager.i(TAG, "diagnostic data sent, success ? " + o);
            }

            @Override
            public void onError(Throwable e) {
                AppUtils.logExceptionMessage(e, new StringBuilder("diagnostic data sent error(): "), TAG);
            }

            @Override
            public void onComplete() {
                LogManager.i(TAG, "diagnostic data sent Complete()");
            }
        });

    }

    private ArrayList<PlatformDiagData.Key_infos> buildKeyInfos(About about) {
        ArrayList<PlatformDiagData.Key_infos> keysInfos = new ArrayList<>();

        // Builds one Key_infos per key, in the order of about's key list; an empty key list gives
        // an empty list, not null.
        for (About.VKey vKey : about.getKeyList()){
            PlatformDiagData.Key_infos key_infos = new PlatformDiagData.Key_infos(vKey.getCidpu(),
                    vKey.getCalibrationStatus(),
                    vKey.getCommunicationStatus(),
                    vKey.isOnStartPosition(),
                    vKey.getStartDate(),
                    vKey.getEndDate(),
                    vKey.getTsr(),
                    vKey.getRights());

            keysInfos.add(key_infos);
        }

        return keysInfos;
    }

    private PlatformDiagData.SmartphoneInfos buildSmartphoneInfos(About about) {
        // The error field is always the fixed text "No error", whatever the key or transceiver
        // state.
        return new PlatformDiagData.SmartphoneInfos(about.getVersion(),
                about.getTaVersion(),
                about.getEnvironment().getPlatform(),
                about.getEnvironment().getSpCode(),
                about.getSmartphoneInfos().getOsVersion(),
                about.getSmartphoneInfos().getDeviceModel(),
                about.getSmartphoneInfos().getDeviceName(),
                about.getApplicationInfos().getTokenNotification(),
                about.getSmartphoneInfos().getBluetoothStatus(),
                about.getSmartphoneInfos().getConnectivityStatus(),
                "No error",
                about.getSmartphoneInfos().getGoogleServicesVersion());
    }
}
