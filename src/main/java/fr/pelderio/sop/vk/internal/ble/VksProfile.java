/*
 * Drives one BLE virtual-key GATT service. It uploads a signed token to the car in MTU-sized
 * fragments and receives a fragmented token back. It then sends authenticated commands one at a
 * time and routes their responses to a Listener. newInstance finds the five characteristics and
 * picks either the provisioned path, which sends a ping command, or the provisioning path, which
 * uploads a token; either way it queues its first steps on the handler. The GATT callbacks change
 * no state themselves: they post messages to VksHandler, so handleMessage makes every state change
 * on the service looper. Two state machines share that looper: mStateToken for token transfer and
 * mStateGeneral for the single outstanding command. Upload and download share mBuffer.
 */
package fr.pelderio.sop.vk.internal.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import fr.pelderio.sop.vk.internal.Jwt;
import fr.pelderio.sop.vk.internal.VirtualKeyInternalCommand;
import fr.pelderio.sop.vk.internal.VirtualKeySession;
import fr.pelderio.sop.vk.internal.kamereon.VkLog;

import app.support.util.AppUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VksProfile extends Profile implements BleAdapter.Listener {

    public static final String TAG = "VksProfile";

    /**
     * MTU requested once notifications are enabled. The size actually granted arrives through
     * onMtuChanged and sets mPacketSize.
     */
    public static final int PREFERRED_MTG_SIZE = 63;

    /**
     * Values of mStateGeneral. Commands are sent only in READY, and WAITING_RESPONSE blocks
     * further commands until a response or a timeout.
     */
    public static final int STATE_GENERAL_NON_PROVISIONED = 0;
    public static final int STATE_GENERAL_READY = 1;
    public static final int STATE_GENERAL_WAITING_RESPONSE = 2;

    /**
     * Values of mStateToken. A new upload starts only in READY. A response header is accepted in
     * READY or WAITING_RESPONSE, and fragments are stored only in RECEIVING.
     */
    public static final int STATE_TOKEN_READY = 0;
    public static final int STATE_TOKEN_SENDING = 1;
    public static final int STATE_TOKEN_RECEIVING = 2;
    public static final int STATE_TOKEN_WAITING_RESPONSE = 3;

    /**
     * Delay used both to time out a command response and to re-arm that timeout while a PIN is
     * displayed.
     */
    public static final long WAIT_RESPONSE_TIMEOUT = 10000; // 10s
    /**
     * Delay before a deferred upload, refresh or car-requested retry is posted again.
     */
    public static final long WAIT_TRY_AGAIN_TIMEOUT = 10000; // 10s
    /**
     * Each command sent pushes a hello ping this far into the future, so the ping fires only after
     * this long without commands.
     */
    public static final long PERIODIC_PING_TIMEOUT = 1000 * 60 * 5; // 5 mins

    /**
     * Reload value of mAckCounterReceive. With 1, a ready-to-receive write follows every received
     * fragment; with N it would follow every Nth fragment.
     */
    public static final byte ACK_COUNTER_RECEIVE = 1; // Ack every N notification of a data fragment

    /**
     * Message codes for mHandler. The 100 range carries link events, and the 200 range carries
     * profile steps and notifications that handleMessage processes on the service looper.
     */
    public static final int MSG_DISCONNECTED_EVT = 100;
    public static final int MSG_MTU_CHANGED_EVT = 102;
    public static final int MSG_ENABLE_NOTIFICATION_PROVISIONING = 200;
    public static final int MSG_ENABLE_NOTIFICATION_COMMAND = 201;
    public static final int MSG_START_UPLOAD_TOKEN = 202;
    public static final int MSG_SEND_TOKEN_PACKET = 203;
    public static final int MSG_SEND_TOKEN_PACKET_ACK = 204;
    public static final int MSG_TOKEN_RESP_HEADER_EVT = 205;
    public static final int MSG_TOKEN_RESP_PACKET_EVT = 206;
    public static final int MSG_TOKEN_RESP_COMPLETED_EVT = 207;
    public static final int MSG_SEND_COMMAND = 208;
    public static final int MSG_RECEIVE_RESPONSE_EVT = 209;
    public static final int MSG_RECEIVE_RESPONSE_TIMEOUT_EVT = 210;
    public static final int MSG_PROV_TRY_AGAIN = 211;
    public static final int MSG_REFRESH_TOKEN = 212;
    public static final int MSG_SEND_PROV_COMMAND = 213;
    public static final int MSG_SEND_PROV_COMMAND_TIMEOUT = 214;
    public static final int MSG_RECEIVE_PROV_STATUS = 215;
    public static final int MSG_SEND_PERIODIC_PING = 216;

    /**
     * The handler is bound to the looper passed to the constructor, and every state change below
     * runs on that looper thread.
     */
    public final BleAdapter mAdapter;
    public final Listener mListener;
    public final Handler mHandler;

    // Command state variables
    public int mStateGeneral; // Overall command status
    /**
     * Token transfer state, kept apart from mStateGeneral so that a token transfer and a command
     * exchange are tracked separately.
     */
    public int mStateToken; // Token upload/download status

    /**
     * Filled only by newInstance. The control and data characteristics use write-without-response,
     * and data-write completions pace the upload.
     */
    public BluetoothGattCharacteristic mTokenCtrlChar;
    public BluetoothGattCharacteristic mTokenDataChar;
    public BluetoothGattCharacteristic mTokenRespChar;

    /**
     * Commands are written to mCommandChar, and authenticated responses arrive as notifications on
     * mResponseChar.
     */
    public BluetoothGattCharacteristic mCommandChar;
    public BluetoothGattCharacteristic mResponseChar;

    /**
     * Single slot for a command that arrived while another was outstanding or the session was not
     * ready. A newer deferred command replaces an older one. first holds the opcode and second
     * holds the optional parameter bytes.
     */
    public Pair<Integer, Object> mPendingCommand = null;
    /**
     * Last single-byte provisioning control value written. It is cleared to 0 by the provisioning
     * command timeout.
     */
    public byte mPendingProvCommand = 0;

    /**
     * Set when the car asks for the same token again. The next MSG_START_UPLOAD_TOKEN with a null
     * object then re-sends mToken instead of decoding a new one.
     */
    public boolean mTryAgainWithCurrentToken = false;

    /**
     * True when the outstanding command came from the periodic ping. A successful response to it
     * then skips onChannelBuilt.
     */
    public boolean mIsHelloPing;

    // Token going out
    public Jwt mToken;
    /**
     * 2048-byte little-endian buffer used in both directions. It holds the serialized outgoing
     * token, or it is limited to the announced size of an incoming one. A token larger than its
     * capacity is rejected.
     */
    public ByteBuffer mBuffer = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
    /**
     * Tag of the token being transferred. On upload it comes from arg1, for example 1 for the
     * session token, 17 for cloud messages and 19 for car provisioning. On download it comes from
     * byte 2 of the response header.
     */
    public int mTokenTag;
    /**
     * Fragment size for token data writes. It starts at 20 and becomes the negotiated MTU minus 3,
     * for example 63 - 3 = 60.
     */
    public int mPacketSize = 20;
    /**
     * Counts down the fragments received since the last ready-to-receive acknowledgement.
     */
    public byte mAckCounterReceive = 0;

    // out & received header info
    public int mHeaderSize;
    /**
     * Part sizes announced by the response header, passed on so that the receiver can split the
     * raw buffer into header, payload and signature.
     */
    public int mPayloadSize;
    public int mSigSize;

    /**
     * Session used to build and authenticate commands and to check response tokens.
     * MSG_REFRESH_TOKEN swaps it for a new one.
     */
    public VirtualKeySession mVirtualKeySession;

    /**
     * Only wires the adapter, listener and handler. Characteristics, session and states are set by
     * newInstance, which is the usable entry point.
     */
    public VksProfile(BleAdapter adapter, Listener listener, Looper serviceLooper) {
        mAdapter = adapter;
        mListener = listener;
        mHandler = new VksHandler(this, serviceLooper);
    }

    /**
     * Builds a profile for a discovered service, or returns null if any of the five expected
     * characteristics is absent. In that case the adapter listener is never registered. All first
     * actions are posted as messages, so they run on the looper in posting order: notifications
     * are enabled and the MTU is requested before the first command or token upload goes out.
     */
    public static VksProfile newInstance(BleAdapter adapter, VirtualKeySession virtualKeySession, BluetoothGattService service, Looper serviceLooper, Listener listener) {

        BluetoothGattCharacteristic tokenCtrlChar = null;
        BluetoothGattCharacteristic tokenDataChar = null;
        BluetoothGattCharacteristic tokenRespChar = null;
        BluetoothGattCharacteristic commandChar = null;
        BluetoothGattCharacteristic responseChar = null;

        boolean missingCharacteristic = false;

        VksProfile profile = new VksProfile(adapter, listener, serviceLooper);

        // Characteristics are matched by UUID. Unknown ones are logged and ignored, and a
        // duplicate UUID keeps the last match.
        for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
            if (VksGattService.UUID_CHAR_TOKEN_CTRL.equals(ch.getUuid())) {
                tokenCtrlChar = ch;
                tokenCtrlChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            } else if (VksGattService.UUID_CHAR_TOKEN_DATA.equals(ch.getUuid())) {
                tokenDataChar = ch;
                tokenDataChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            } else if (VksGattService.UUID_CHAR_TOKEN_RESP.equals(ch.getUuid())) {
                tokenRespChar = ch;

            } else if (VksGattService.UUID_CHAR_COMMAND.equals(ch.getUuid())) {
                commandChar = ch;

            } else if (VksGattService.UUID_CHAR_RESPONSE.equals(ch.getUuid())) {
                responseChar = ch;

            } else {
                Log.i(TAG, "Skip characteristic: " + ch.getUuid());
            }
        }

        if (tokenCtrlChar == null) {
            Log.e(TAG, "Missing characteristic: TokenCtrl");
            missingCharacteristic = true;
        }
        if (tokenDataChar == null) {
            Log.e(TAG, "Missing characteristic: TokenData");
            missingCharacteristic = true;
        }
        if (tokenRespChar == null) {
            Log.e(TAG, "Missing characteristic: TokenResp");
            missingCharacteristic = true;
        }
        if (commandChar == null) {
            Log.e(TAG, "Missing characteristic: Command");
            missingCharacteristic = true;
        }
        if (responseChar == null) {
            Log.e(TAG, "Missing characteristic: Response");
            missingCharacteristic = true;
        }

        if (missingCharacteristic) {
            Log.e(TAG, "Missing at least on characteristic: cannot create VKS service!");
            VkLog.createLog()
                    .setVirtualKey(virtualKeySession.getVirtualKey())
                    .setType("SpSecurity")
                    .addParam("msg", "missing characteristic")
                    .send();
            return null;
        }

        // Registered only after every characteristic is found, so a failed creation leaves no
        // listener behind.
        adapter.registerListener(profile);

        profile.mTokenCtrlChar = tokenCtrlChar;
        profile.mTokenDataChar = tokenDataChar;
        profile.mTokenRespChar = tokenRespChar;
        profile.mCommandChar = commandChar;
        profile.mResponseChar = responseChar;

        profile.mVirtualKeySession = virtualKeySession;

        profile.mStateToken = STATE_TOKEN_READY;

        // A provisioned session on a bonded device goes straight to READY and sends opcode 1 as a
        // non-ping command. Any other combination restarts provisioning, even a provisioned
        // session whose bond is gone.
        if (virtualKeySession.isProvisioned()
                && adapter.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
            profile.mStateGeneral = STATE_GENERAL_READY;
            profile.mHandler.sendEmptyMessage(MSG_ENABLE_NOTIFICATION_PROVISIONING);
            profile.mHandler.sendEmptyMessage(MSG_ENABLE_NOTIFICATION_COMMAND);

            profile.mIsHelloPing = false;
            profile.mHandler.sendMessage(profile.mHandler.obtainMessage(MSG_SEND_COMMAND, 1, 0));
        } else {
            VkLog.createLog()
                    .setVirtualKey(virtualKeySession.getVirtualKey())
                    .setType("SpProv")
                    .addParam("step", "start")
                    .send();
            // Clearing the provision flag and telling the listener with forcePairing true starts
            // provisioning from scratch. The flag is set again only when an authenticated response
            // with opcode -127 arrives.
            profile.mStateGeneral = STATE_GENERAL_NON_PROVISIONED;
            profile.mVirtualKeySession.setProvisionFlag(false);
            profile.mListener.onProvisioning(virtualKeySession, true);
            profile.mHandler.sendEmptyMessage(MSG_ENABLE_NOTIFICATION_PROVISIONING);
            profile.mHandler.sendEmptyMessage(MSG_ENABLE_NOTIFICATION_COMMAND);
            // The session token is uploaded with tag 1, so after its last fragment the profile
            // waits for a response token from the car.
            if (virtualKeySession.getVirtualKey().getToken() != null) {
                profile.mHandler.sendMessage(profile.mHandler.obtainMessage(MSG_START_UPLOAD_TOKEN, 1, 0, virtualKeySession.getVirtualKey().getToken()));
            }
            String btAddr = adapter.getBluetoothDevice().getAddress();
            // When the car now shows a different Bluetooth address, the session stores the new
            // one, and any bond to the previous address is removed.
            if (!virtualKeySession.isBtAddress(adapter.getBluetoothDevice().getAddress())) {
                String oldBtAddr = virtualKeySession.setBtAddress(btAddr);
                if (oldBtAddr != null) {
                    adapter.removeBond(oldBtAddr);
                    VkLog.createLog()
                            .setVirtualKey(virtualKeySession.getVirtualKey())
                            .setType("SpSecurity")
                            .addParam("msg", "new BT address for this car")
                            .addParam("oldBt", oldBtAddr)
                            .addParam("newBt", btAddr)
                            .send();
                }
            }
        }
        return profile;
    }

    @Override
    public void close() {
        // Unregistering first stops new GATT callbacks. The posted disconnect event then cancels
        // the pending response timeout and ping.
        mAdapter.unregisterListener(this);
        handleDisconnect();
    }

    public void sendCarProvisioningToken(String token) {
        // Provisioning token uploaded with tag 19. Uploads whose tag is not 1 return to READY
        // after the last fragment without waiting for a response token.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_UPLOAD_TOKEN, 19, 0, token));
    }

    public void sendProvisioningCommand(byte command) {
        throw new RuntimeException("sendProvisioningCommand ONLY AVAILABLE for build with PROVISIONING_MODE set to true");
    }

    public void sendSecureCommand(VirtualKeyInternalCommand cmd) {
        sendSecureCommand(cmd, null);
    }

    /**
     * The parameter is limited to 7 bytes, and longer arrays are rejected on the caller's thread
     * before anything is queued. The opcode travels as a sign-extended int in arg1 and is cast
     * back to a byte when the command is generated.
     */
    public void sendSecureCommand(VirtualKeyInternalCommand cmd, byte[] param) {
        if (param != null && param.length > 7) {
            throw new IllegalArgumentException("param size is too large: max allowed size is 7 bytes");
        }
        byte opcode = VksGattService.vkCmdToCmdOpocde(cmd);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND_COMMAND, opcode, 0, param));
    }

    public void forwardMessageFromCloud(String jwt) {
        // A message from the cloud is uploaded with tag 17, and a response token with tag 17 is
        // handed back through onMessageReceivedForCloud.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_UPLOAD_TOKEN, 17, 0, jwt));
    }

    public void refreshToken(VirtualKeySession virtualKeySession) {
        // Drops any refresh still queued, so only the most recent session is applied.
        mHandler.removeMessages(MSG_REFRESH_TOKEN);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_TOKEN, virtualKeySession));
    }

    @Override
    public void onConnected() {
        // Do nothing
    }

    @Override
    public void onServicesDiscovered(int status) {
        // Do nothing
    }

    @Override
    public void onDisconnected() {
        handleDisconnect();
    }

    @Override
    public void onBondStateChange(int newState) {
        // Do nothing
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
        // Forwarded to the looper so that mPacketSize changes on the same thread that reads it
        // while sending fragments.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_MTU_CHANGED_EVT, mtu, 0));
    }

    @Override
    public void onErrorLogReport(String api, String message) {
        VkLog.createLog()
                .setVirtualKey(mVirtualKeySession.getVirtualKey())
                .setType("SpBleError")
                .addParam("api", api)
                .addParam("msg", message)
                .send();
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        VksGattService.UUID_SERVICE.equals(characteristic.getService().getUuid());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // Only notifications from this service's UUID are handled. Each one is turned into a
        // message carrying the raw value, and no state is touched on the callback thread.
        if (VksGattService.UUID_SERVICE.equals(characteristic.getService().getUuid())) {
            if (VksGattService.UUID_CHAR_TOKEN_CTRL.equals(characteristic.getUuid())) {
                byte[] value = characteristic.getValue();
                if (value != null && value.length > 0) {
                    // The opcode is a signed byte, so control values at or above 0x80 compare
                    // against negative constants such as -15 and -16.
                    int opcode = value[0];
                    if (opcode == 2) {
                        // Car is ready to receive token packet: send the first one
                        mHandler.sendEmptyMessage(MSG_SEND_TOKEN_PACKET);

                    } else if (opcode == 3) {
                        // Car is sending back the token response
                        Message msg = mHandler.obtainMessage(MSG_TOKEN_RESP_HEADER_EVT, value);
                        mHandler.sendMessage(msg);

                    } else if (opcode == -15) {
                        // Car asks to upload the current token again
                        Message msg = mHandler.obtainMessage(MSG_PROV_TRY_AGAIN, value);
                        mHandler.sendMessage(msg);

                    } else if (opcode == -1
                            || opcode == -16) {
                        // Posted with the opcode in arg1, but MSG_RECEIVE_PROV_STATUS only logs
                        // it.
                        Message msg = mHandler.obtainMessage(MSG_RECEIVE_PROV_STATUS, opcode, 0);
                        mHandler.sendMessage(msg);
                    }
                }
            } else if (VksGattService.UUID_CHAR_TOKEN_RESP.equals(characteristic.getUuid())) {
                // A token response fragment, appended to mBuffer only while mStateToken is
                // RECEIVING.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TOKEN_RESP_PACKET_EVT, characteristic.getValue()));

            } else if (VksGattService.UUID_CHAR_RESPONSE.equals(characteristic.getUuid())) {
                // A command response, passed on raw and authenticated later in
                // MSG_RECEIVE_RESPONSE_EVT.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVE_RESPONSE_EVT, characteristic.getValue()));
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        // The write status is not consulted: any completed write to the token data characteristic
        // of this service is treated as an acknowledgement and drives the next fragment.
        boolean success = VksGattService.UUID_SERVICE.equals(characteristic.getService().getUuid());
        if (success && VksGattService.UUID_CHAR_TOKEN_DATA.equals(characteristic.getUuid())) {
            // Token data packet has been ack'ed: send next one
            mHandler.sendEmptyMessage(MSG_SEND_TOKEN_PACKET_ACK);
        }
    }

    private void handleDisconnect() {
        mHandler.sendEmptyMessage(MSG_DISCONNECTED_EVT);
    }

    /**
     * Runs every step of the protocol on the service looper. Token transfer moves through
     * START_UPLOAD, SEND_TOKEN_PACKET and SEND_TOKEN_PACKET_ACK, then through RESP_HEADER,
     * RESP_PACKET and RESP_COMPLETED. A command exchange runs SEND_COMMAND, then RECEIVE_RESPONSE
     * or RESPONSE_TIMEOUT. Most cases check a state first and ignore or re-post messages that
     * arrive in the wrong state.
     */
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_DISCONNECTED_EVT:
                Log.i(TAG, "MSG_DISCONNECTED_EVT");

                // Cancels only the timers. Token and command states keep their values.
                mHandler.removeMessages(MSG_RECEIVE_RESPONSE_TIMEOUT_EVT);
                mHandler.removeMessages(MSG_SEND_PERIODIC_PING);
                break;

            case MSG_ENABLE_NOTIFICATION_PROVISIONING:
                Log.i(TAG, "MSG_ENABLE_NOTIFICATION_PROVISIONING");

                // Start receiving token ctrl & resp notifications
                mAdapter.enableCharacteristicNotification(mTokenCtrlChar, true);
                mAdapter.enableCharacteristicNotification(mTokenRespChar, true);

                // Attempt to set MTU
                mAdapter.requestMtu(PREFERRED_MTG_SIZE);
                break;

            case MSG_ENABLE_NOTIFICATION_COMMAND:
                Log.i(TAG, "MSG_ENABLE_NOTIFICATION_COMMAND");

                // Start receiving command response
                mAdapter.enableCharacteristicNotification(mResponseChar, true);
                break;

            case MSG_MTU_CHANGED_EVT:
                Log.i(TAG, "MSG_MTU_CHANGED_EVT");
                // Payload per write is the MTU minus the 3-byte ATT header. A granted MTU of 63
                // gives 60-byte fragments.
                mPacketSize = msg.arg1 - 3;
                break;

            case MSG_START_UPLOAD_TOKEN: {
                Log.i(TAG, "MSG_START_UPLOAD_TOKEN");

                // Initiate transfer
                if (mStateToken == STATE_TOKEN_READY && (msg.obj != null ^ mTryAgainWithCurrentToken)) {
                    // The tag is stored only for a new token, so a retry keeps the tag of the
                    // original upload.
                    if (msg.obj != null) {
                        mToken = Jwt.decode((String) msg.obj);
                        mTokenTag = msg.arg1;
                    } else {
                        mTryAgainWithCurrentToken = false;
                    }

                    // Covers a retry after the last fragment has already cleared mToken, and a
                    // string that Jwt.decode could not parse. Either way nothing is sent and the
                    // state stays READY.
                    if (mToken == null) {
                        Log.i(TAG, "Try to resend a token already sent ? Or error while decoding");
                        break;
                    }

                    mStateToken = STATE_TOKEN_SENDING;

                    // Serialize token data
                    mBuffer.clear();
                    // The token is serialized from position 0, and flip() makes exactly the
                    // written bytes readable for the fragment loop.
                    VksGattService.putToken(mBuffer, mToken);
                    mBuffer.flip();

                    // Send token upload start command
                    byte[] opValue = VksGattService.getTokenCtrlValueForStartUpload((byte) 0, (byte) mTokenTag, mToken);
                    // Only the start-upload control is written here. The first fragment goes out
                    // when the car notifies control opcode 2.
                    mTokenCtrlChar.setValue(opValue);
                    mAdapter.writeCharacteristic(mTokenCtrlChar);
                } else {
                    // The re-posted copy keeps arg1 and obj, so the same request is tried again
                    // later unchanged.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_START_UPLOAD_TOKEN, msg.arg1, 0, msg.obj), WAIT_TRY_AGAIN_TIMEOUT);
                }
            }
            break;

            case MSG_SEND_TOKEN_PACKET: {
                Log.i(TAG, "MSG_SEND_TOKEN_PACKET");

                // A duplicate control opcode 2 would send a fragment outside the ACK chain. The
                // state check only stops fragments after the upload has ended.
                if (mStateToken == STATE_TOKEN_SENDING) {
                    byte[] data;

                    // Read up to the packet size
                    if (mPacketSize > mBuffer.remaining()) {
                        // The last fragment takes whatever is left. A 130-byte token with 60-byte
                        // packets goes out as 60, 60 and 10 bytes.
                        data = new byte[mBuffer.remaining()];
                    } else {
                        data = new byte[mPacketSize];
                    }

                    // Advancing the buffer position here is what lets the ACK step know how much
                    // is left.
                    mBuffer.get(data);
                    mTokenDataChar.setValue(data);
                    mAdapter.writeCharacteristic(mTokenDataChar);
                }
            }
            break;

            case MSG_SEND_TOKEN_PACKET_ACK: {
                Log.i(TAG, "MSG_SEND_TOKEN_PACKET_ACK");

                if (mStateToken == STATE_TOKEN_SENDING) {
                    // Check if/what more to transfer
                    if (mBuffer.remaining() > 0) {
                        mHandler.sendEmptyMessage(MSG_SEND_TOKEN_PACKET);

                    } else {
                        // Only tag 1 expects a response token, so only that upload leaves the
                        // state at WAITING_RESPONSE instead of READY.
                        Log.i(TAG, "Last packet has been acknowledged");
                        mToken = null;
                        if (mTokenTag == 1) {
                            mStateToken = STATE_TOKEN_WAITING_RESPONSE;
                        } else {
                            mStateToken = STATE_TOKEN_READY;
                        }
                    }
                }
            }
            break;

            case MSG_TOKEN_RESP_HEADER_EVT:
                Log.i(TAG, "MSG_TOKEN_RESP_HEADER_EVT");
                // Headers are ignored while an upload or another download is in progress.
                if (mStateToken != STATE_TOKEN_WAITING_RESPONSE && mStateToken != STATE_TOKEN_READY) {
                    break;
                }

                byte[] opValue = (byte[]) msg.obj;
                // A header shorter than 9 bytes is ignored, because the three sizes are read from
                // bytes 3 to 8.
                if (opValue.length >= 9) {
                    // Decode token parts size
                    int vskHeaderSize = BleUtils.decode16bit(opValue, 3);
                    // The three sizes come from two-byte fields at offsets 3, 5 and 7. Sizes 10,
                    // 200 and 64 give a 274-byte token, well within the 2048-byte buffer.
                    int payloadSize = BleUtils.decode16bit(opValue, 5);
                    int signatureSize = BleUtils.decode16bit(opValue, 7);
                    int tokenSize = vskHeaderSize + payloadSize + signatureSize;
                    // A negative or too large total is logged and the header is dropped, and the
                    // token state does not change.
                    if (vskHeaderSize < 0 || payloadSize < 0 || signatureSize < 0
                            || tokenSize > mBuffer.capacity()) {
                        Log.e(TAG, AppUtils.newBuilderWithString("Invalid token response size: ").append(tokenSize).toString());
                        break;
                    }

                    // Store information
                    mBuffer.clear().limit(tokenSize);
                    // The limit set just above equals the total size, so remaining() reaches 0
                    // exactly when the whole token has arrived.
                    mHeaderSize = vskHeaderSize;
                    mPayloadSize = payloadSize;
                    mSigSize = signatureSize;
                    // The tag comes from the header and chooses what MSG_TOKEN_RESP_COMPLETED_EVT
                    // does with the token.
                    mTokenTag = opValue[2];

                    // Ready to go
                    mStateToken = STATE_TOKEN_RECEIVING;
                    // Writing ready-to-receive after the header tells the car it can start sending
                    // fragments.
                    mAckCounterReceive = ACK_COUNTER_RECEIVE;
                    mTokenCtrlChar.setValue(VksGattService.getTokenCtrlValueForReadyToReceive((byte) 1));
                    mAdapter.writeCharacteristic(mTokenCtrlChar);
                }
                break;

            case MSG_TOKEN_RESP_PACKET_EVT:
                Log.i(TAG, "MSG_TOKEN_RESP_PACKET_EVT");
                if (mStateToken != STATE_TOKEN_RECEIVING) {
                    break; // Ignore
                }

                // Receive token packet
                byte[] data = (byte[]) msg.obj;
                // A fragment that would overflow the announced size is dropped without
                // acknowledgement, and the buffer keeps what it already holds.
                if (data.length <= mBuffer.remaining()) {
                    mBuffer.put(data);

                    // Check for end of token
                    if (mBuffer.remaining() == 0) {
                        // The last fragment triggers completion and is not acknowledged.
                        mHandler.sendEmptyMessage(MSG_TOKEN_RESP_COMPLETED_EVT);
                        break;
                    }

                    // Acknowledge reception of the packet to get more
                    mAckCounterReceive--;
                    // With ACK_COUNTER_RECEIVE 1 the counter hits 0 after every fragment, so every
                    // non-final fragment is acknowledged.
                    if (mAckCounterReceive == 0) {
                        mAckCounterReceive = ACK_COUNTER_RECEIVE;
                        mTokenCtrlChar.setValue(VksGattService.getTokenCtrlValueForReadyToReceive((byte) 1));
                        mAdapter.writeCharacteristic(mTokenCtrlChar);
                    }
                }
                break;

            case MSG_TOKEN_RESP_COMPLETED_EVT:
                Log.i(TAG, "MSG_TOKEN_RESP_COMPLETED_EVT");

                // READY is restored before the token is processed, so new uploads can start
                // whatever the outcome.
                mStateToken = STATE_TOKEN_READY;
                switch (mTokenTag) {
                    case 3:
                        // The backing array starts at index 0 because clear() reset the position
                        // before reception. The three sizes locate the parts within its first
                        // bytes.
                        byte[] tokenBytes = mBuffer.array();
                        // A valid response token makes the session usable: the adapter gets the
                        // session PIN, bonding is requested, and opcode 1 is sent as a non-ping
                        // command to open the channel. A rejected token leaves mStateGeneral
                        // unchanged, so commands keep being deferred.
                        if (mVirtualKeySession.processResponseToken(tokenBytes, mHeaderSize, mPayloadSize, mSigSize)) {
                            mStateGeneral = STATE_GENERAL_READY;
                            mAdapter.setPin(mVirtualKeySession.getPin());
                            mAdapter.requestBond();
                            mIsHelloPing = false;
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND_COMMAND, 1, 0));
                            VkLog.createLog()
                                    .setVirtualKey(mVirtualKeySession.getVirtualKey())
                                    .setType("SpProv")
                                    .addParam("step", mVirtualKeySession.isProvisioned() ? "refreshDone" : "bonding")
                                    .send();
                        } else {
                            VkLog.createLog().setVirtualKey(mVirtualKeySession.getVirtualKey()).setType("SpSecurity")
                                    .addParam("msg", "Fail authenticate rsp token")
                                    .send();
                        }
                        break;

                    case 17:
                        byte[] msgBytes = mBuffer.array();
                        // The raw parts are rebuilt into a JWT string and handed to the listener
                        // for the cloud.
                        mListener.onMessageReceivedForCloud(Jwt.create(msgBytes, mHeaderSize, mPayloadSize, mSigSize).encode());
                        break;

                    default:
                        Log.i(TAG, AppUtils.newBuilderWithString("Unsupported Token tag:").append(mTokenTag).toString());
                        break;
                }

                // Clearing the buffer after the token is processed keeps the next upload or
                // download starting from position 0.
                mBuffer.clear();
                break;

            case MSG_SEND_COMMAND:
                Log.i(TAG, "MSG_SEND_COMMAND");

                // Only one command can be in flight at a time. While provisioning or waiting for a
                // response, the request goes into the single pending slot.
                if (mStateGeneral == STATE_GENERAL_READY) {
                    byte[] cmdBytes;
                    if (msg.obj != null) {
                        cmdBytes = mVirtualKeySession.generateCmd((byte) msg.arg1, (byte[]) msg.obj);
                    } else {
                        cmdBytes = mVirtualKeySession.generateCmd((byte) msg.arg1);
                    }
                    // The state is set to WAITING before the write, so any SEND_COMMAND handled
                    // until the response or the timeout gets deferred.
                    mStateGeneral = STATE_GENERAL_WAITING_RESPONSE;
                    mCommandChar.setValue(cmdBytes);
                    mAdapter.writeCharacteristic(mCommandChar);
                    // If no response arrives in time, this timer reports failure and frees the
                    // channel.
                    mHandler.sendEmptyMessageDelayed(MSG_RECEIVE_RESPONSE_TIMEOUT_EVT, WAIT_RESPONSE_TIMEOUT);

                    // Start the ping timer
                    mHandler.removeMessages(MSG_SEND_PERIODIC_PING);
                    // Each command pushes the ping back by five minutes, so pings go out only on
                    // an idle link.
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_PERIODIC_PING, PERIODIC_PING_TIMEOUT);

                } else {
                    Log.i(TAG, "Cannot run command, let's deffer it");
                    // Overwrites any command already pending, so only the latest deferred command
                    // survives.
                    mPendingCommand = new Pair(msg.arg1, msg.obj);
                }
                break;

            case MSG_SEND_PERIODIC_PING:
                Log.i(TAG, "MSG_SEND_PERIODIC_PING");
                // The flag marks this opcode-1 command as a ping, so its successful response does
                // not report onChannelBuilt again.
                mIsHelloPing = true;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND_COMMAND, 1, 0));
                break;


            case MSG_RECEIVE_RESPONSE_EVT: {
                Log.i(TAG, "MSG_RECEIVE_RESPONSE_EVT");

                // Check preconditions
                if (mStateGeneral == STATE_GENERAL_NON_PROVISIONED) {
                    break; // Ignore
                }

                // Byte 4 of the response holds the response opcode used below. Responses that fail
                // authentication are logged and only reach the release step at the end.
                data = (byte[]) msg.obj;

                // Start area events do not complete the command being waited for
                boolean runPendingCmd = true;

                // Whether authenticated or not, runPendingCmd stays true unless a start-area event
                // sets it false, so any response frees a waiting command.
                if (!mVirtualKeySession.authenticateRsp(data)) {
                    Log.e(TAG, "Message has not been authenticated :-(");
                    VkLog.createLog().setVirtualKey(mVirtualKeySession.getVirtualKey()).setType("SpSecurity")
                            .addParam("msg", "Fail authenticate rsp")
                            .send();
                } else {
                    switch (data[4]) {
                        case -113:
                            break;

                        // Start-area enter and exit notifications come without a command, so they
                        // leave the outstanding command waiting.
                        case -111:
                            runPendingCmd = false;
                            mListener.onEnterStartArea();
                            break;

                        case -110:
                            runPendingCmd = false;
                            mListener.onExitStartArea();
                            break;

                        case -127:
                            mAdapter.setHealthyFlag(true);
                            if (!mVirtualKeySession.isProvisioned()) {
                                mVirtualKeySession.setProvisionFlag(true);
                                mListener.onProvisioning(mVirtualKeySession, false);
                                VkLog.createLog()
                                        .setVirtualKey(mVirtualKeySession.getVirtualKey())
                                        .setType("SpProv")
                                        .addParam("step", "end")
                                        .send();
                            }

                            // Only a non-ping success reports the channel as built. Provisioning
                            // completion is reported at most once, because the provision flag is
                            // checked first.
                            if (!mIsHelloPing) {
                                mListener.onChannelBuilt();
                                VkLog.createLog()
                                        .setVirtualKey(mVirtualKeySession.getVirtualKey())
                                        .setType("vkMgr")
                                        .addParam("evt", "onChannelBuilt")
                                        .send();
                            }
                            mIsHelloPing = false;
                            break;

                        case -126:
                        case -125:
                        case -124:
                        case -123:
                        case -122:
                        case -121:
                        case -120:
                            // These opcodes are mapped back to the command that ran and reported
                            // to the listener.
                            runPendingCmd = true;
                            VirtualKeyInternalCommand vkCmd = VksGattService.rspOpcodeToVkCmd(data[4]);
                            mListener.onCmdRun(vkCmd);
                            VkLog.createLog()
                                    .setVirtualKey(mVirtualKeySession.getVirtualKey())
                                    .setType("SpCmdRsp")
                                    .addParam("cmd", vkCmd.toString())
                                    .send();
                            break;

                        case -1:
                            mListener.onCmdFailed();
                            runPendingCmd = true;
                            VkLog.createLog()
                                    .setVirtualKey(mVirtualKeySession.getVirtualKey())
                                    .setType("SpCmdFail")
                                    .send();
                            break;

                        default:
                            Log.w(TAG, AppUtils.newBuilderWithString("Unknown Response: ").append(data[4]).toString());
                            // Consider the command to have been executed anyway: this is done to avoid blocking the curce to an unknown & unprocessed response code
                            runPendingCmd = true;
                            VkLog.createLog()
                                    .setVirtualKey(mVirtualKeySession.getVirtualKey())
                                    .setType("SpCmdError")
                                    .addParam("cmd", data[4])
                                    .send();
                            break;
                    }
                }
                // Frees the channel only if a command was waiting, so unsolicited responses in
                // READY change nothing.
                if (mStateGeneral == STATE_GENERAL_WAITING_RESPONSE && runPendingCmd) {
                    // Response received; ready to handle 1 more command
                    mStateGeneral = STATE_GENERAL_READY;
                    mHandler.removeMessages(MSG_RECEIVE_RESPONSE_TIMEOUT_EVT);

                    // Pending command ?
                    if (mPendingCommand != null) {
                        Log.i(TAG, "Run pending command");
                        // At most one deferred command is posted, and the slot is cleared so it is
                        // not sent twice.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND_COMMAND, mPendingCommand.first, 0, mPendingCommand.second));
                        mPendingCommand = null;
                    }
                }
            }
            break;

            case MSG_RECEIVE_RESPONSE_TIMEOUT_EVT:
                Log.i(TAG, "MSG_RECEIVE_RESPONSE_TIMEOUT_EVT");

                // Report the timeout to the upper service and reset the general state to try
                // new incoming commands from upper level service to avoid full command fail.
                if (mStateGeneral == STATE_GENERAL_WAITING_RESPONSE) {
                    // While a PIN prompt is shown, the timeout is re-armed in 10-second steps, so
                    // the command stays outstanding until the prompt is gone.
                    if (mAdapter.isPinDisplayed()) {
                        // Waiting for PIN validation
                        mHandler.sendEmptyMessageDelayed(MSG_RECEIVE_RESPONSE_TIMEOUT_EVT, WAIT_RESPONSE_TIMEOUT);
                    } else {
                        // A timeout counts as a failed command, and the channel is freed for the
                        // deferred command if there is one.
                        mListener.onCmdFailed();
                        mStateGeneral = STATE_GENERAL_READY;
                        if (mPendingCommand != null) {
                            Log.i(TAG, "Run pending command");
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND_COMMAND, mPendingCommand.first, 0, mPendingCommand.second));
                            mPendingCommand = null;
                        }
                        VkLog.createLog()
                                .setVirtualKey(mVirtualKeySession.getVirtualKey())
                                .setType("SpError")
                                .addParam("msg", "RESPONSE_TIMEOUT")
                                .send();
                    }
                }
                break;

            case MSG_PROV_TRY_AGAIN:
                Log.i(TAG, "MSG_PROV_TRY_AGAIN");
                // Retry applies only while uploading. The token goes back to READY with the retry
                // flag, and a null-object start message re-sends mToken from the beginning.
                if (mStateToken == STATE_TOKEN_SENDING) {
                    mStateToken = STATE_TOKEN_READY;
                    mTryAgainWithCurrentToken = true;
                    // Posted without an object, so the XOR check in MSG_START_UPLOAD_TOKEN takes
                    // the retry path.
                    mHandler.sendEmptyMessageDelayed(MSG_START_UPLOAD_TOKEN, WAIT_TRY_AGAIN_TIMEOUT);
                }
                break;

            case MSG_REFRESH_TOKEN:
                Log.i(TAG, "MSG_REFRESH_TOKEN");
                // A refresh waits until no token transfer is in progress, and retries every
                // WAIT_TRY_AGAIN_TIMEOUT.
                if (mStateToken != STATE_TOKEN_READY) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_TOKEN, msg.obj), WAIT_TRY_AGAIN_TIMEOUT);
                    break;
                }
                // Returning to NON_PROVISIONED defers commands until the car answers the new token
                // with a valid tag-3 response.
                mStateGeneral = STATE_GENERAL_NON_PROVISIONED;
                String addr = mVirtualKeySession.getBtAddress();
                // The new session takes over the Bluetooth address of the old one, so the address
                // check in newInstance does not treat it as a new car.
                mVirtualKeySession = (VirtualKeySession) msg.obj;
                mVirtualKeySession.setBtAddress(addr);
                mListener.onVirtualKeyRefresh(mVirtualKeySession);
                // The new session's token is uploaded with tag 1, so the profile waits for the
                // car's response token just as at first provisioning.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_START_UPLOAD_TOKEN, 1, 0, mVirtualKeySession.getVirtualKey().getToken()));
                VkLog.createLog()
                        .setVirtualKey(mVirtualKeySession.getVirtualKey())
                        .setType("SpProv")
                        .addParam("step", "refreshStart")
                        .send();
                break;

            case MSG_SEND_PROV_COMMAND:
                Log.i(TAG, "MSG_SEND_PROV_COMMAND");
                if (mStateToken != STATE_TOKEN_READY) {
                    break;
                }

                // Only the low byte of arg1 is written, as a one-byte token control value.
                byte param = (byte) (msg.arg1 & 0xFF);

                opValue = new byte[1];
                opValue[0] = param;
                mTokenCtrlChar.setValue(opValue);
                mAdapter.writeCharacteristic(mTokenCtrlChar);
                // The pending value is remembered until the timeout below clears it, and each new
                // provisioning command restarts that timer.
                mPendingProvCommand = param;
                // Launch a timer to reset the state in case of timeout
                mHandler.removeMessages(MSG_SEND_PROV_COMMAND_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_SEND_PROV_COMMAND_TIMEOUT, WAIT_RESPONSE_TIMEOUT);
                break;

            case MSG_SEND_PROV_COMMAND_TIMEOUT:
                Log.i(TAG, "MSG_SEND_PROV_COMMAND_TIMEOUT");
                // Only the pending value is reset. mStateToken and mStateGeneral are left as they
                // are.
                mPendingProvCommand = 0;
                VkLog.createLog()
                        .setVirtualKey(mVirtualKeySession.getVirtualKey())
                        .setType("SpError")
                        .addParam("msg", "PROV_COMMAND_TIMEOUT")
                        .send();
                break;

            case MSG_RECEIVE_PROV_STATUS:
                Log.i(TAG, "MSG_RECEIVE_PROV_STATUS");
                break;
        }
    }

    public static class VksHandler extends Handler {
        /**
         * Held weakly so that queued and delayed messages do not keep a discarded profile alive.
         */
        public final WeakReference<VksProfile> mProfile;

        public VksHandler(VksProfile profile, Looper looper) {
            super(looper);
            mProfile = new WeakReference(profile);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the profile has been collected, messages are dropped without effect.
            VksProfile profile = mProfile.get();
            if (profile != null) {
                profile.handleMessage(msg);
            }
        }
    }

    public interface Listener {
        void onProvisioning(VirtualKeySession virtualKeySession, boolean forcePairing);

        void onVirtualKeyRefresh(VirtualKeySession virtualKeySession);

        void onChannelBuilt();

        void onCmdRun(VirtualKeyInternalCommand cmd);

        void onCmdFailed();

        void onEnterStartArea();

        void onExitStartArea();

        void onMessageReceivedForCloud(String jwt);

        void onMessageReceivedForProv(String jwt);
    }

}
