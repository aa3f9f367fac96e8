/*
 * Bridges a GATT client and higher layers: GATT lifecycle events are translated into transport
 * events on eventSubject, and incoming GATT packets are passed to dataSubject either as they
 * arrive or, when secure, after reassembly of length-prefixed fragments. Outgoing messages longer
 * than one ATT payload are split by sendSegmented into MTU-sized fragments whose first carries a
 * 4-byte length. Reassembly keeps shared state (state, the fragment list and the remaining count)
 * and is guarded by a timeout posted on the main-looper handler, which every fragment restarts and
 * completion or reset cancels.
 */
package com.jallazo.inblue.communication.vehicle.sdk.transport;

import android.os.Handler;
import android.os.Looper;

import app.support.util.AppUtils;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection.TransportProtocolEvent;
import com.jallazo.inblue.communication.vehicle.sdk.ble.GattClient;
import com.jallazo.inblue.communication.vehicle.sdk.ble.GattEvent;
import com.jallazo.inblue.communication.vehicle.sdk.ble.GattPacket;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedList;

public class BleTransportProtocol {

    public static final String TAG = "InBlueC.TransportP";
    /**
     * Longest gap allowed between fragments of one segmented message before the partial data is
     * dropped.
     */
    public static final int TIMEOUT_MS = 500;
    /**
     * Current ATT MTU, kept up to date from the client's MTU stream; each packet carries mtuSize-3
     * bytes of payload because of the 3-byte ATT header.
     */
    public int mtuSize = 23;
    /** Largest ATT MTU of an LE link with data length extension. */
    public static final int MAX_MTU = 247;
    /**
     * Delay handed to retryConnection both after a successful OS pairing and on a repeated
     * GATT_CONNECTED.
     */
    public int retryDelay = 150;

    public GattClient gatt;
    public final PublishSubject<InBlueConnection.TransportProtocolEvent> eventSubject;
    public final PublishSubject<byte[]> dataSubject;
    public TransportState state = TransportState.IDLE;

    /**
     * Fragments of the message being reassembled, in arrival order; the first has its 4-byte
     * length field already removed.
     */
    public LinkedList<byte[]> mReceivedFragmentedPackets = new LinkedList<byte[]>();
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fragments still expected after the first one.
     */
    public int mNumberOfpacketsToReceive = 0;

    /**
     * True after pair() and false after connect(); selects which branch of the event switch
     * handles subscription, discovery and connection events.
     */
    public boolean mConnectInProgress = false;
    public boolean mPaired = false;
    public GattEvent mLastEvent;
    public GattEvent mPendingEvent;
    public boolean mRetrying = false;

    public boolean mSecure = false;

    /**
     * Subscriptions are made only when a client is given; retry() on the packet stream
     * resubscribes after an upstream error, so incoming packets keep flowing.
     */
    public BleTransportProtocol(GattClient gattService, boolean secure) {
        mSecure = secure;
        dataSubject = PublishSubject.create();
        eventSubject = PublishSubject.create();

        if (gattService != null)
        {
            gatt = gattService;
            gatt.observeEvents().subscribe(gattEventObserver);
            gatt.observeMtu().subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer s) {
                    mtuSize = s;
                    LogManager.d(TAG,"MtuObservable(): New MTU: " + mtuSize);
                }
            });
            gatt.observePackets().retry().subscribe(packetObserver);
        }
    }

    /**
     * Exposes the subjects only as Observables, so callers subscribe rather than push.
     */
    public Observable<InBlueConnection.TransportProtocolEvent> getEventStream() {
        return eventSubject;
    }

    public Observable<byte[]> getPacketStream() {
        return dataSubject;
    }

    public boolean connect(String address) {
        mRetrying = false;
        mConnectInProgress = false;
        return gatt.connect(address);
    }

    /**
     * Clears mPaired because PAIRED is emitted only on the second of the discovery and
     * subscription events that follow.
     */
    public boolean pair(String address, String pinCode) {
        mConnectInProgress = true;
        mPaired = false;
        return gatt.connectWithPin(address, pinCode);
    }

    public void disconnect() {
        gatt.disconnect();
    }

    /** Drops any half-received segmented message and goes back to idle. */
    public void reset() {
        stopTimeOut();
        mReceivedFragmentedPackets.clear();
        state = TransportState.IDLE;
    }

    /** Disconnects after the given delay, leaving time for the last packet to go out. */
    public void disconnectAfter(int delayMs) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }, delayMs);
    }

    public void discoverServices() {
        gatt.discoverServices();
    }

    public void sendCommand(String command) {
        gatt.sendCommand(command);
    }

    public void writeChunks(byte[][] chunks) {
        gatt.writeCharacteristicBatch(chunks);
    }

    /**
     * A single packet is sent as a batch of one, so all writes go through
     * writeCharacteristicBatch.
     */
    public void writePacket(byte[] packet) {
        gatt.writeCharacteristicBatch(new byte[][] {packet});
    }

    public Observer<GattEvent> gattEventObserver = new Observer<GattEvent>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(GattEvent value) {
            switch (value) {
                // In pairing mode, whichever of this event and GATT_DISCOVERED comes first only
                // sets mPaired; the second emits PAIRED. For example, DISCOVERED then SUBSCRIBED
                // yields one PAIRED, on SUBSCRIBED.
                case GATT_CHARACTERISTIC_SUBSCRIBED:
                    if (!mConnectInProgress) {
                        eventSubject.onNext(TransportProtocolEvent.CONNECTED);

                    } else if (mPaired) {
                        eventSubject.onNext(TransportProtocolEvent.PAIRED);
                    } else {
                        mPaired = true;
                    }
                    break;
                case GATT_CONNECTING:
                    mRetrying = false;
                    eventSubject.onNext(TransportProtocolEvent.CONNECTING);
                    break;
                // In plain connect mode the first GATT_CONNECTED is swallowed and arms mRetrying;
                // a second one with no GATT_CONNECTING in between asks the client to retry the
                // connection.
                case GATT_CONNECTED:
                    if (!mConnectInProgress) {

                        if (mRetrying) {
                            gatt.retryConnection(retryDelay);
                        } else {
                            mRetrying = true;
                        }
                    } else {
                        eventSubject.onNext(TransportProtocolEvent.CONNECTED);
                    }
                    break;
                // Next step of the plain connect chain: discovery requests the MTU, the MTU update
                // requests pairing, and the resulting subscription emits CONNECTED.
                case GATT_MTU_UPDATED:
                    gatt.requestPairing(true);
                    break;
                case GATT_DISCONNECTED:
                    eventSubject.onNext(TransportProtocolEvent.DISCONNECTED);
                    break;
                case GATT_FAILED:
                    eventSubject.onNext(TransportProtocolEvent.OS_CONNECTION_ERROR);
                    break;
                case GATT_DISCOVERED:
                    if (!mConnectInProgress)
                    {
                        // the MTU exchange leads to the subscription, after which the link is usable
                        gatt.requestMtu(MAX_MTU);
                    }
                    else {
                        if(mPaired) {
                            eventSubject.onNext(TransportProtocolEvent.PAIRED);
                        }
                        else {
                            mPaired = true;
                        }
                    }
                    break;
                case GATT_PAIRED_SUCCESS:
                    gatt.retryConnection(retryDelay);
                    break;
                case GATT_PAIRED_FAILED:
                    eventSubject.onNext(TransportProtocolEvent.OS_CONNECTION_ERROR);
                    break;
                case GATT_DISCOVERY_FAILED:
                    eventSubject.onNext(TransportProtocolEvent.OS_CONNECTION_ERROR);
                    break;
                case GATT_UNPAIRED:
                    eventSubject.onNext(TransportProtocolEvent.UNPAIRED);
                    break;
            }
            // Keeps the two most recent events: mLastEvent is the one just handled, mPendingEvent
            // the one before it.
            mPendingEvent = mLastEvent;
            mLastEvent = value;
        }

        @Override
        public void onError(Throwable e) {
            LogManager.e(TAG,"mBleEventObserver(): Error on Ble: " + e.getMessage());
            e.printStackTrace();
        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<GattPacket> packetObserver = new Observer<GattPacket>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(GattPacket gattPacket) {
            // Only secure links use the length-prefixed fragment format; otherwise each GATT
            // packet is emitted unchanged.
            if(mSecure) {
                handleIncomingPacket(gattPacket.getData());
            }
            else {
                emitPacket(gattPacket.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
            AppUtils.logExceptionMessage(e, AppUtils.newBuilderWithString("onError in BLE packet : "),TAG);
        }

        @Override
        public void onComplete() {
            LogManager.w(TAG, "Shouldn't complete");

        }
    };

    public void emitPacket(byte[] packet) {
        dataSubject.onNext(packet);
    }

    /**
     * The receiving path reads these 4 bytes back with Utils.getIntFromByteArray.
     */
    private byte[] toBytes(int i)
    {
        byte[] result = Utils.intToByteArray(i);
        return result;
    }

    /**
     * Joins fragments in list order; an empty list yields an empty array.
     */
    private byte[] concatPackets(LinkedList<byte[]> packetList) {
        byte[] concatMessage = new byte[0];

        for (byte[] array : packetList) {
            byte[] combinedSub = Utils.concat(concatMessage, array);
            concatMessage = combinedSub;
        }
        return concatMessage;
    }

    public String getAddress() {
        return gatt.getAddress();
    }

    /**
     * Boundary: with the default MTU of 23 the fragment size is 20, so a 19-byte message goes out
     * whole and a 20-byte one is segmented.
     */
    public void sendSegmented(byte[] packet) {
        int length = packet.length; // Message to send (without the size field)
        int fragmentSize = mtuSize-3;

        if (length < fragmentSize) { // If our message fits in 1 fragment, don't prepend fragment size header
            writePacket(packet);
        } else {
            // At least two segments result, since length is at least fragmentSize. Example with
            // MTU 23 and 50 bytes: ceil(54 / 20) = 3 segments.
            final int numberOfSegments = (int) Math.ceil((packet.length + 4)/(double) fragmentSize);    // Segmentation should contain Size Field
            byte[] sizeField = toBytes(length);
            byte[] segmentToWrite;
            for (int index=0;index<numberOfSegments;index++) {
                if (index==0) {
                    // The first segment is exactly fragmentSize bytes, 4 for the size field plus
                    // mtuSize-7 of data; with MTU 23 and 50 bytes that is packet[0..16).
                    segmentToWrite = ByteBuffer.allocate(fragmentSize).put(sizeField).put(Arrays.copyOfRange(packet,0,mtuSize-7)).order(ByteOrder.LITTLE_ENDIAN).array(); // -4 bytes for size field and -3 bytes for gatt header
                    writePacket(segmentToWrite);
                }
                else if (index == numberOfSegments-1) {
                    // Each later segment starts mtuSize-7 bytes in, plus one full fragment per
                    // segment in between; in the 50-byte example the last is packet[36..50), 14
                    // bytes.
                    segmentToWrite = Arrays.copyOfRange(packet,(mtuSize-7)+(mtuSize-3)*(index-1),packet.length);
                    writePacket(segmentToWrite);
                } else  {
                    // Middle segments are full fragments; in the 50-byte example index 1 covers
                    // packet[16..36).
                    segmentToWrite = Arrays.copyOfRange(packet,(mtuSize-7)+(mtuSize-3)*(index-1),(mtuSize-7)+(mtuSize-3)*(index));
                    writePacket(segmentToWrite);
                }
                LogManager.d(TAG,AppUtils.newBuilderWithStringIntString("send: creating segmented packet ",index," : ").append(Utils.getHexString(segmentToWrite)).toString());
            }
        }
    }

    public void requestPairing(boolean pairingRequired) {
        gatt.requestPairing(pairingRequired);
    }

    public void requestMtu(int size) {
        gatt.requestMtu(size);
    }

    public static enum TransportState {
        IDLE,
        WAITING_FOR_SEGMENTED_PACKETS,
    }

    public void handleIncomingPacket(byte[] data) {
        switch(state) {
            case IDLE:
                // if it fits in one message
                if(data.length < mtuSize -3) {
                    emitPacket(data);
                }
                // if it needs to be reconstructed
                else {
                    long declaredLength = Utils.getIntFromByteArray(Arrays.copyOfRange(data, 0, 4));
                    // Counts the fragments after the first. With MTU 23 and a declared length of
                    // 50: ceil(54 / 20) - 1 = 2.
                    long packetsToReceive = (long) Math.ceil((double) (declaredLength + 4L) / (double) (mtuSize -3)) -1 ;
                    // A bad header drops this packet and leaves the state IDLE, so the next packet
                    // is treated as a new message.
                    if (declaredLength < 0 || packetsToReceive < 1 || packetsToReceive > Integer.MAX_VALUE) {
                        LogManager.w(TAG, "handleIncomingPacket: invalid segmented packet length: " + declaredLength);
                        break;
                    }
                    mNumberOfpacketsToReceive = (int) packetsToReceive;
                    // Clearing here discards anything left from an earlier message before the new
                    // one is collected.
                    mReceivedFragmentedPackets.clear();
                    mReceivedFragmentedPackets.add(Arrays.copyOfRange(data, 4,data.length));
                    state = TransportState.WAITING_FOR_SEGMENTED_PACKETS;
                    startTimeOut(TIMEOUT_MS);
                    LogManager.d(TAG,"handleIncomingPacket: mDataReceivedLength: " + mReceivedFragmentedPackets + ", numberPfPacketsToBeReceived: " + mNumberOfpacketsToReceive);
                }
                break;

            // Every packet in this state is taken as the next fragment; completion is decided by
            // the fragment count alone.
            case WAITING_FOR_SEGMENTED_PACKETS:
                // Restart timeout
                restartTimeOut(TIMEOUT_MS);
                mNumberOfpacketsToReceive--;
                mReceivedFragmentedPackets.add(data);
                if(mNumberOfpacketsToReceive <= 0) {
                    byte[] totalMessage = concatPackets(mReceivedFragmentedPackets);
                    // The message is complete, so the pending receive timeout no longer applies
                    stopTimeOut();

                    LogManager.d(TAG,AppUtils.newBuilderWithString("handleIncomingPacket: All packets are received: ").append(Utils.getHexString(totalMessage)).toString());
                    emitPacket(totalMessage);
                    state = TransportState.IDLE;
                }


                break;
        }
    }

    /**
     * Runs on the main looper when no fragment arrives within the timeout, reports the loss and
     * drops the partial message.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogManager.d(TAG,"startTimeOut: TIMEOUT OCCURRED");
            eventSubject.onNext(TransportProtocolEvent.RCV_PACKET_TIMEOUT);
            mReceivedFragmentedPackets.clear();
            state = TransportState.IDLE;
        }
    };

    public void startTimeOut(int timeout)
    {
        mHandler.postDelayed(mTimeoutRunnable, timeout);
    }

    public void stopTimeOut()
    {
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    /**
     * Removing before posting keeps at most one timeout pending, since startTimeOut alone would
     * add another callback.
     */
    public void restartTimeOut(int timeout)
    {
        LogManager.i(TAG,"restartTimeOut()");
        stopTimeOut();
        startTimeOut(timeout);
    }
}
