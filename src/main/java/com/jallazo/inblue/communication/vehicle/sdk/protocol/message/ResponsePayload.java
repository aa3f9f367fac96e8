/*
 * Builds outgoing response messages: the RESPONSE type byte, then the response data, then an
 * optional one-byte suffix.
 */
package com.jallazo.inblue.communication.vehicle.sdk.protocol.message;

import android.util.Log;

import com.jallazo.inblue.utils.sdk.Utils;

import java.util.Arrays;

public class ResponsePayload extends Payload {

    public ResponsePayload(Builder builder) {
        super(builder);
    }

    public static class Builder extends Payload.Builder {
        public byte[] data;
        public boolean hasSuffix = false;
        public byte suffix;

        public Builder() {
        }

        public Builder setSuffix(byte suffix) {
            this.suffix = suffix;
            this.hasSuffix = true;
            return this;
        }

        public Builder setResponse(byte[] d) {
            // Copies the input so later changes to d don't alter the message, then logs the copy
            // as hex.
            data = Arrays.copyOfRange(d, 0, d.length);
            Log.d("TEST", "Response: " + Utils.byteArrayToHexString(data));
            return this;
        }

        @Override
        public ResponsePayload build() {
            // setResponse must run before build, since data is read here. Example: 4 data bytes
            // with a suffix give size 6, with the type at 0, data at 1..4 and the suffix at 5.
            int size = data.length + 1;
            if (hasSuffix) {
                size += 1;
            }
            payload = new byte[size];
            payload[DEFAULT_TYPE] = PayloadType.RESPONSE.getValue();
            System.arraycopy(data, 0, payload, 1, data.length);
            if (hasSuffix) {
                payload[data.length + 1] = suffix;
            }
            return new ResponsePayload(this);
        }
    }
}
