/*
 * Splits a 101-byte paired-list message, one type byte followed by five 20-byte entries, into
 * separate entry arrays after checking its length and type.
 */
package com.jallazo.inblue.sdk.vehiclemanager.payload;

public class PairedListPayload  extends Payload {

	public static final int ENTRY_LENGTH = 20;
	public static final int ENTRY_COUNT = 5;
	public static final int PAYLOAD_LENGTH = 1 + ENTRY_COUNT * ENTRY_LENGTH;

	public PairedListPayload(byte[] data) throws Exception {
		super(data, PAYLOAD_LENGTH);

		if ((getType()) != PayloadType.PAIRED_LIST_INFORMATION.getValue()) {
			throw new Exception("Payload type mismatch");
		}
	}

	/**
	 * Entry i is copied from offset 1 + 20i, so entry 2 covers bytes 41 to 60; the result is a
	 * fresh array.
	 */
	public byte[][] getPairedEntries(){
		byte[][] res = new byte[ENTRY_COUNT][ENTRY_LENGTH];
		for(int i = 0;i < ENTRY_COUNT ;i++) {
			System.arraycopy(data, 1 + i * ENTRY_LENGTH, res[i], 0, res[i].length);
		}
		return res;
	}
}
