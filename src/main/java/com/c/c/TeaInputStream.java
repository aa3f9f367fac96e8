/*
 * Decrypts a stream of 8-byte blocks with a TEA-style Feistel cipher and hands out plaintext
 * bytes. The constructor clamps the round count and derives four 32-bit round keys from two key
 * words; mode 3 adds chaining, where each decrypted block is XORed with the previous ciphertext
 * block, starting from raw. refill loads and decrypts a block whenever the current one is used up,
 * and it reads one byte ahead to detect the last block and strip its padding. All the read
 * methods, skip and available go through refill.
 */
package com.c.c;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TeaInputStream extends FilterInputStream {
  public int mode;
  /**
   * 2^15 * (sqrt(5) - 1) truncates to 40503, which wraps to -25033 when cast to short.
   */
  public static final short delta =
      (short) (Math.pow(2, 15) * (Math.sqrt(5) - 1));
  
  public int peekedByte = 0x7FFFFFFF;
  public byte[] currentBlock = new byte[8];
  public byte[] chainBlock = new byte[8];
  public byte[] nextChain = new byte[8];
  public int readPos = 8;
  public int validLength = 8;
  public int rounds = 0;

  public int keyA;
  public int keyB;
  public int keyC;
  public int keyD;

  /**
   * Works on currentBlock in place as two big-endian words and runs the rounds in reverse.
   */
  private void decryptBlock() {
    if (mode == 3) { // chained mode: save the original current block in nextChain
      // Decryption overwrites currentBlock, so its ciphertext is kept here to chain the next
      // block.
      System.arraycopy(currentBlock, 0, nextChain, 0, currentBlock.length);
    }

    int v0 = (currentBlock[0] << 24 & 0xFF000000)
        + (currentBlock[1] << 16 & 0x00FF0000)
        + (currentBlock[2] << 8 & 0x0000FF00) + (currentBlock[3] & 0x000000FF);

    int v1 = (currentBlock[4] << 24 & 0xFF000000)
        + (currentBlock[5] << 16 & 0x00FF0000)
        + (currentBlock[6] << 8 & 0x0000FF00) + (currentBlock[7] & 0x000000FF);

    int rb = 0;
    while (rb < rounds) {
      // With rounds = 16, the first pass uses 16 * delta and the last uses 1 * delta.
      v1 -= ((v0 << 4) + keyC) ^ (v0 + (rounds - rb) * delta) ^ ((v0 >>> 5) + keyD);
      v0 -= ((v1 << 4) + keyA) ^ (v1 + (rounds - rb) * delta) ^ ((v1 >>> 5) + keyB);
      rb++;
    }

    currentBlock[0] = (byte) (v0 >> 24);
    currentBlock[1] = (byte) (v0 >> 16);
    currentBlock[2] = (byte) (v0 >> 8);
    currentBlock[3] = (byte) v0;

    currentBlock[4] = (byte) (v1 >> 24);
    currentBlock[5] = (byte) (v1 >> 16);
    currentBlock[6] = (byte) (v1 >> 8);
    currentBlock[7] = (byte) v1;

    // Here chainBlock still holds the previous ciphertext, or the initial raw bytes for the first
    // block.
    if (mode == 3) { // xor and save nextChain
      for(int i = 0; i < 8; i++)
        currentBlock[i] ^= chainBlock[i];

      System.arraycopy(nextChain, 0, chainBlock, 0, nextChain.length);
    }
  }

  public TeaInputStream(final InputStream in, final int[] key, final int value,
      final byte[] raw, int rounds, final int mode) throws IOException {
    super(in);
    
    // A requested 3 becomes 5 and 20 becomes 16.
    rounds = Math.min(Math.max(rounds, 5), 16);
    this.rounds = rounds;

    if ((this.mode = mode) == 3)
      System.arraycopy(raw, 0, chainBlock, 0, 8);

    // key[0] supplies the high word and key[1] the low word, so key needs at least two entries.
    long aKey = ((long) (key[0] & 0xFFFFFFFFL) << 32) | ((long) key[1] & 0xFFFFFFFFL);

    if (value == 0) {
      keyA = (int) (aKey);
      keyB = (int) ((delta * (aKey >> 3)) >> 32);
      keyC = (int) (aKey >> 32);
      keyD = (int) ((aKey >> 3) + delta);

    } else {
      keyA = (int) (aKey);
      keyB = (int) (aKey) * value;
      keyC = (int) (aKey) ^ value;
      keyD = (int) (aKey >> 32);
    }

  }

  private int refill() throws IOException {
    // in.read() returns only 0..255 or -1, so this marker never matches a real byte.
    if (peekedByte == 0x7FFFFFFF) 
      peekedByte = in.read();

    // Starting with readPos at 8 makes the first call load a block.
    if (readPos == 8) {
      currentBlock[0] = (byte) peekedByte;
      if (peekedByte < 0)
        throw new IllegalStateException("unexpected block size");

      int rd = 1;
      do {
        int count = in.read(currentBlock, rd, 8 - rd);
        if (count <= 0)
          break;
        rd += count;
      } while (rd < 8);

      if (rd < 8)
        throw new IllegalStateException("unexpected block size");

      decryptBlock();

      // The last block carries its padding length in its final byte
      peekedByte = in.read();
      // If the final byte is 3, validLength is 5.
      validLength = peekedByte < 0
          ? 8 - (currentBlock[7] & 0xFF)
          : 8;
      readPos = 0;
    }

    return validLength;
  }

  @Override
  public int available() throws IOException {
    refill();

    return validLength - readPos;
  }

  @Override
  public int read() throws IOException {
    refill();

    return readPos < validLength
        ? currentBlock[readPos++] & 0xFF
        : -1;
  }

  @Override
  public long skip(final long adv) throws IOException {
    long advance = 0;
    while (advance < adv)
      if (read() == -1)
        break;
      else
        advance++;

    return advance;
  }

  @Override
  public int read(final byte[] b, final int off, final int len)
      throws IOException {
    int p = off;
    int t = off + len;

    while (p < t) {
      refill();

      if (readPos < validLength) {
        b[p++] = currentBlock[readPos++];
      } else
        return p == off
            ? -1
            : len - (t - p);
    }

    return len;
  }

  @Override
  public boolean markSupported() {
    return false;
  }

}
