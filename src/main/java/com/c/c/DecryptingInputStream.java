package com.c.c;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A naive decryption stream. */
public class DecryptingInputStream extends FilterInputStream {
    /** The number of rounds. */
    public final int rounds;
    /** The round keys, as a flat array. */
    public final int[] roundKeys;
    /** The offsets for transposing the rows. (For efficiency, the rows already perform the inverse lookup.) */
    public final byte[][] shiftOffsets;

    /** State to use for decryption. */
    public final int[] state = new int[4];
    /** The current block to decipher. */
    public final byte[] block = new byte[16];
    
    /** The output buffer. */
    public final byte[] outBuffer = new byte[16];
    /** Next byte of the input, to peek ahead for EOF. */
    public int lookahead = Integer.MAX_VALUE;
    /** Next position to read from, in the output buffer. */
    public int bufferPos = 16;
    /** End of the valid data in the output buffer. */
    public int bufferLimit = 16;
    
    /** Creates a decrypting input stream, using the given keys. */
    public DecryptingInputStream(final InputStream in, final int rounds, final byte[] keyData, final byte[][] shiftOffsets) {
        super(in);
        this.rounds = rounds;
        this.roundKeys = AesTables.expandDecryptKey(keyData, rounds);
        // The offsets are stored inverted so decryptBlock can index the source word directly. Each
        // row must be a permutation of 0..length-1; otherwise an index is out of range or some
        // entries stay 0.
        this.shiftOffsets = invertPermutations(shiftOffsets);
    }

    /** Transposes the permutations into their inverse permutations. */
    public static byte[][] invertPermutations(final byte[][] shiftOffsets) {
        final byte[][] result = new byte[shiftOffsets.length][];
        for (int r = 0; r < shiftOffsets.length; ++r) {
            result[r] = new byte[shiftOffsets[r].length];
            for (int c = 0; c < shiftOffsets[r].length; ++c) {
                // For example, row {1,2,3,0} becomes {3,0,1,2}.
                result[r][shiftOffsets[r][c]] = (byte)c;
            }
        }
        return result;
    }
    
    /** Fetches the next block of bytes, into the output buffer. */
    private int fillBuffer() throws IOException {
        // MAX_VALUE marks that no byte has been read yet. Holding one byte ahead lets the final
        // block be recognized before its bytes are handed out.
        if (lookahead == Integer.MAX_VALUE) lookahead = super.read();
        // Refill if the buffer is empty.
        if (bufferPos == 16) {
            // Prepare the data to decrypt (which may require partial reads!).
            block[0] = (byte)lookahead;
            // Refuse to decrypt once the input has ended.
            if (lookahead < 0) throw new IllegalStateException("unexpected block size");
            int filled;
            // Filling starts at 1 because block[0] came from the lookahead. It loops because a
            // read may return fewer bytes than asked.
            for (filled = 1; filled < 16;) {
                final int len = super.read(block, filled, 16-filled);
                if (len <= 0) break;
                filled += len;
            }
            // Refuse to decrypt an incomplete block.
            if (filled < 16) throw new IllegalStateException("unexpected block size");
            // Run the decryption.
            decryptBlock(block, outBuffer);
            // Advance the lookahead.
            lookahead = super.read();
            // The last byte of the final block gives the padding count, so a value of 4 leaves a
            // limit of 12.
            bufferPos = 0;
            // If we just read the final block, strip its padding from the buffer.
            bufferLimit = (lookahead<0)? 16-(outBuffer[15]&255) : 16;
        }
        // This is the limit, not the number of bytes remaining.
        return bufferLimit;
        
    }
    
    
    // -- OVERRIDDEN STREAM METHODS --
    
    
    @Override public boolean markSupported() { return false; }
    /**
     * Mark and reset do nothing, matching markSupported returning false.
     */
    @Override public synchronized void mark(int readlimit) { }
    @Override public synchronized void reset() throws IOException { }
    
    /** Returns the number of bytes available in the buffer. */
    @Override public int available() throws IOException {
        // This can block and decrypt, because an empty buffer is refilled first.
        return fillBuffer() - bufferPos;
    }
    
    /** Closes the stream. */
    @Override public void close() throws IOException { super.close(); }
    
    /** Discards up to {@code nn} bytes of data. */
    @Override public long skip(final long nn) throws IOException {
        // Skipping goes byte by byte, so padding and end detection stay in read().
        long n; for (n=0; n<nn && read()!=-1; ++n);
        return n;
    }
    
    /** Reads the next byte. */
    @Override public int read() throws IOException {
        fillBuffer();
        // Masking with 255 keeps bytes in 0..255, so -1 can only mean end of data.
        return (bufferPos < bufferLimit)? outBuffer[bufferPos++]&255 : -1;
    }
    
    /** Reads data into the given buffer. */
    @Override public int read(byte[] dst) throws IOException {
        return read(dst, 0, dst.length);
    }
    
    /** Reads data into the given buffer. */
    @Override public int read(byte[] dst, int offset, int length) throws IOException {
        for (int i=offset, end=offset+length; i<end; ++i) {
            fillBuffer();
            // This returns -1 only when nothing was copied, and otherwise the count so far,
            // i-offset. A zero length returns 0 without reading.
            if (bufferPos >= bufferLimit) return (i==offset)? -1 : length-(end-i);
            dst[i] = outBuffer[bufferPos++];
        }
        return length;
    }
    
    
    // -- AES --
    
    
    /** The S-box for inverse (decryption). */
    public static final byte[] inverseSbox = AesTables.inverseSbox;
    
    /** The T tables for exhaustive inverse lookups. */
    public static final int[] td0=AesTables.te0, td1=AesTables.te1, td2=AesTables.te2, td3=AesTables.te3;

    /** Decrypts the given block of byte input, into the output. */
    private void decryptBlock(final byte[] input, final byte[] output) {
        int[] state = this.state;
        // i starts at 4 because words 0..3 are the initial round key. Each round takes 4 more, so
        // roundKeys needs 4*(rounds+1) words, e.g. 44 for 10 rounds.
        int round, i=4;
        // initial addroundkey
        state[0] = (input[ 0]<<24 | (input[ 1]&255)<<16 | (input[ 2]&255)<<8 | (input[ 3]&255)) ^ roundKeys[0];
        // Words are big-endian. The first byte needs no mask since its sign bits shift out past
        // bit 31.
        state[1] = (input[ 4]<<24 | (input[ 5]&255)<<16 | (input[ 6]&255)<<8 | (input[ 7]&255)) ^ roundKeys[1];
        state[2] = (input[ 8]<<24 | (input[ 9]&255)<<16 | (input[10]&255)<<8 | (input[11]&255)) ^ roundKeys[2];
        state[3] = (input[12]<<24 | (input[13]&255)<<16 | (input[14]&255)<<8 | (input[15]&255)) ^ roundKeys[3];
        // body
        for (round=1; round<rounds; ++round) {
            // shiftOffsets[r][c] picks the state word that supplies byte r of new word c.
            final int t0 = td0[state[shiftOffsets[0][0]]>>>24] ^ td1[(state[shiftOffsets[1][0]]>>>16)&255] ^ td2[(state[shiftOffsets[2][0]]>>>8)&255] ^ td3[state[shiftOffsets[3][0]]&255] ^ roundKeys[i++];
            final int t1 = td0[state[shiftOffsets[0][1]]>>>24] ^ td1[(state[shiftOffsets[1][1]]>>>16)&255] ^ td2[(state[shiftOffsets[2][1]]>>>8)&255] ^ td3[state[shiftOffsets[3][1]]&255] ^ roundKeys[i++];
            final int t2 = td0[state[shiftOffsets[0][2]]>>>24] ^ td1[(state[shiftOffsets[1][2]]>>>16)&255] ^ td2[(state[shiftOffsets[2][2]]>>>8)&255] ^ td3[state[shiftOffsets[3][2]]&255] ^ roundKeys[i++];
            final int t3 = td0[state[shiftOffsets[0][3]]>>>24] ^ td1[(state[shiftOffsets[1][3]]>>>16)&255] ^ td2[(state[shiftOffsets[2][3]]>>>8)&255] ^ td3[state[shiftOffsets[3][3]]&255] ^ roundKeys[i++];
            // The words are assigned only after all four are computed, because each t reads every
            // state word.
            state[0] = t0; state[1] = t1; state[2] = t2; state[3] = t3;
        }
        // final round (without mixcolumns)
        output[ 0] = (byte)((inverseSbox[state[shiftOffsets[0][0]]>>>24]   ^ (roundKeys[i]>>>24)));
        output[ 1] = (byte)((inverseSbox[state[shiftOffsets[1][0]]>>>16&255] ^ (roundKeys[i]>>>16)));
        output[ 2] = (byte)((inverseSbox[state[shiftOffsets[2][0]]>>>8&255]  ^ (roundKeys[i]>>>8)));
        output[ 3] = (byte)((inverseSbox[state[shiftOffsets[3][0]]&255]      ^ (roundKeys[i]    )));
        
        output[ 4] = (byte)((inverseSbox[state[shiftOffsets[0][1]]>>>24]   ^ (roundKeys[i+1]>>>24)));
        output[ 5] = (byte)((inverseSbox[state[shiftOffsets[1][1]]>>>16&255] ^ (roundKeys[i+1]>>>16)));
        output[ 6] = (byte)((inverseSbox[state[shiftOffsets[2][1]]>>>8&255]  ^ (roundKeys[i+1]>>>8)));
        output[ 7] = (byte)((inverseSbox[state[shiftOffsets[3][1]]&255]      ^ (roundKeys[i+1]    )));
        
        output[ 8] = (byte)((inverseSbox[state[shiftOffsets[0][2]]>>>24]   ^ (roundKeys[i+2]>>>24)));
        output[ 9] = (byte)((inverseSbox[state[shiftOffsets[1][2]]>>>16&255] ^ (roundKeys[i+2]>>>16)));
        output[10] = (byte)((inverseSbox[state[shiftOffsets[2][2]]>>>8&255]  ^ (roundKeys[i+2]>>>8)));
        output[11] = (byte)((inverseSbox[state[shiftOffsets[3][2]]&255]      ^ (roundKeys[i+2]    )));
        
        output[12] = (byte)((inverseSbox[state[shiftOffsets[0][3]]>>>24]   ^ (roundKeys[i+3]>>>24)));
        output[13] = (byte)((inverseSbox[state[shiftOffsets[1][3]]>>>16&255] ^ (roundKeys[i+3]>>>16)));
        output[14] = (byte)((inverseSbox[state[shiftOffsets[2][3]]>>>8&255]  ^ (roundKeys[i+3]>>>8)));
        output[15] = (byte)((inverseSbox[state[shiftOffsets[3][3]]&255]      ^ (roundKeys[i+3])));
    }
    
}
