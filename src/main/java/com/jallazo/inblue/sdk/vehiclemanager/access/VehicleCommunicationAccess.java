/*
 * Base class for protocol-specific vehicle communication. Subclasses build command, pairing and
 * key frames and handle timeout and stop. This class owns a main-looper timeout timer and the
 * RxJava PublishSubjects through which results are broadcast. Every publish method except
 * publishEvent wraps the payload with the current connection, so setConnection must come first;
 * otherwise the value is dropped. PublishSubjects pass values only to current subscribers and do
 * not replay earlier ones.
 */
package com.jallazo.inblue.sdk.vehiclemanager.access;

import android.os.Handler;
import android.os.Looper;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.sdk.DiagnosticData;
import com.jallazo.inblue.sdk.InsyncData;
import com.jallazo.inblue.sdk.TrxInfo;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.virtualkeymanager.Sidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.SyncData;
import com.jallazo.inblue.sdk.vehiclemanager.ConnectionHolder;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingKeys;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public abstract class VehicleCommunicationAccess {

  /**
   * Timeout in milliseconds, the same unit that startTimeout passes to postDelayed.
   */
  public static final int TIMEOUT_MS = 750;

  public final String TAG = "InBlue.CommunicationAccess";
  /**
   * Bound to the main looper, so onTimeout runs on the Android main thread.
   */
  public Handler handler;
  public final PublishSubject<ConnectionHolder<InBlueLibError>> errorSubject;
  public final PublishSubject<ConnectionHolder<byte[]>> dataSubject;
  public final PublishSubject<ConnectionHolder<byte[]>> rawSubject;
  public final PublishSubject<ConnectionHolder<ArrayList<byte[]>>> listSubject;
  public final PublishSubject<ConnectionHolder<TrxInfo>> trxInfoSubject;
  public final PublishSubject<PairingKeys> eventSubject;
  public PublishSubject<ConnectionHolder<InsyncData>> insyncSubject;
  public PublishSubject<ConnectionHolder<DiagnosticData>> diagnosticSubject;
  /**
   * The last connection set; it is attached to each published holder so subscribers can tell which
   * vehicle link produced the value.
   */
  public InBlueConnection connection;

  public VehicleCommunicationAccess() {
    super();
    handler = new Handler(Looper.getMainLooper());
    errorSubject = PublishSubject.create();
    dataSubject = PublishSubject.create();
    rawSubject = PublishSubject.create();
    insyncSubject = PublishSubject.create();
    diagnosticSubject = PublishSubject.create();
    listSubject = PublishSubject.create();
    trxInfoSubject = PublishSubject.create();
    eventSubject = PublishSubject.create();
  }

  public void startTimeout(final int timeout) {
    LogManager.i(TAG, "Starting Timeout: " + Integer.toString(timeout));
    // Each call posts a new runnable without cancelling earlier ones, so two calls leave two
    // pending timeouts; restartTimeout replaces instead.
    handler.postDelayed(new Runnable() {
      public void run() {
        onTimeout();
      }
    }, timeout);
  }

  public void restartTimeout(int timeout) {
    stopTimeout();
    startTimeout(timeout);
  }

  /**
   * Only stores the reference; onConnectionChanged is not called from here.
   */
  public void setConnection(final InBlueConnection connection) {
    this.connection = connection;
  }

  public abstract void onConnectionChanged(final InBlueConnection connection);

  public void publishRawData(byte[] data) {
    if (connection != null) {
      ConnectionHolder<byte[]> rawData = new ConnectionHolder<>(connection, data);
      rawSubject.onNext(rawData);
    } else {
      // Raw data with no connection is dropped; this is the only publish path that logs the drop.
      LogManager.e(TAG, "Last Connection is NULL");
    }
  }

  /**
   * With no connection set, the data is dropped without any log.
   */
  public void publishDiagnostic(DiagnosticData data) {
    if (connection != null) {
      ConnectionHolder<DiagnosticData> holder = new ConnectionHolder<>(connection, data);
      diagnosticSubject.onNext(holder);
    }
  }

  public void publishInsync(InsyncData data) {
    if (connection != null) {
      ConnectionHolder<InsyncData> holder = new ConnectionHolder<>(connection, data);
      insyncSubject.onNext(holder);
    }
  }

  public void publishTrxInfo(TrxInfo info) {
    if (connection != null) {
      ConnectionHolder<TrxInfo> holder = new ConnectionHolder<>(connection, info);
      trxInfoSubject.onNext(holder);
    }
  }

  public void publishError(InBlueLibError error) {
    if (connection != null) {
      ConnectionHolder<InBlueLibError> holder = new ConnectionHolder<>(connection, error);
      errorSubject.onNext(holder);
    }
  }

  /**
   * Pairing keys are emitted without a connection holder, so they go out even before
   * setConnection.
   */
  public void publishEvent(PairingKeys keys) {
    eventSubject.onNext(keys);
  }

  public void publishList(ArrayList<byte[]> list) {
    if (connection != null) {
      ConnectionHolder<ArrayList<byte[]>> res = new ConnectionHolder<>(connection, list);
      listSubject.onNext(res);
    }
  }

  public void publishData(byte[] data) {
    if (connection != null) {
      ConnectionHolder<byte[]> dataHolder = new ConnectionHolder<>(connection, data);
      dataSubject.onNext(dataHolder);
    }
  }

  /**
   * Cancels the pending timeout before onStop, so onTimeout cannot fire after the subclass has
   * stopped.
   */
  public void abort() {
    stopTimeout();
    onStop();
  }

  public abstract byte[][] buildKeyFrames(SyncData data);

  public abstract void onTimeout();

  public abstract byte[] buildCommand(InBlueConnection connection,
                                      InBlueComLib.ApplicationId applicationId, Command command,
                                      byte[] params);

  public abstract byte[] buildPairing(InBlueConnection connection, String cidpu,
                                      InBlueComLib.PairingEvent event, Sidpu sidpu);

  public abstract void onStop();

  public void stopTimeout() {
    LogManager.i(TAG, "Stopping Timeout");
    // A null token removes every callback and message on this handler, so any other runnable
    // posted to it is cancelled too.
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * The getters return the subjects themselves typed as Observable, so callers can subscribe but
   * cannot emit through the returned type.
   */
  public Observable<ConnectionHolder<DiagnosticData>> diagnosticObservable() {
    return diagnosticSubject;
  }

  public Observable<ConnectionHolder<InBlueLibError>> errorObservable() {
    return errorSubject;
  }

  public Observable<ConnectionHolder<InsyncData>> insyncObservable() {
    return insyncSubject;
  }

  public Observable<PairingKeys> eventObservable() {
    return eventSubject;
  }

  public Observable<ConnectionHolder<byte[]>> dataObservable() {
    return dataSubject;
  }

  public Observable<ConnectionHolder<ArrayList<byte[]>>> listObservable() {
    return listSubject;
  }

  public Observable<ConnectionHolder<TrxInfo>> trxInfoObservable() {
    return trxInfoSubject;
  }

  public Observable<ConnectionHolder<byte[]>> rawObservable() {
    return rawSubject;
  }
}
