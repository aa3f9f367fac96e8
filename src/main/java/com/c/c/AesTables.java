package com.c.c;

/**
 * Lowest byte first, each split into 2-bit fields from the low end; byte 0xE4 gives {0, 1, 2, 3}.
 */
public class AesTables {

  public static final byte[] sbox = new byte[256];
  public static final byte[] inverseSbox = new byte[256];

  public static final int[] te0 = new int[256];
  public static final int[] te1 = new int[256];
  public static final int[] te2 = new int[256];
  public static final int[] te3 = new int[256];

  public static int[] roundConstants = new int[10];

  static {
    int ROOT = 0x11b;
    int i;
    byte j = 1, k = 1;

    // k stays the multiplicative inverse of j; the 255 steps reach every nonzero byte before j
    // returns to 1.
    while (true) {
      // Generate the next power of 3 in GF(2^8).
      j = (byte) (j ^ (j << 1) ^ ((j & 0x80) != 0 ? ROOT : 0));
      // Generate the next power of 1/3 in GF(2^8).
      k ^= (byte) (k << 1);
      k ^= (byte) (k << 2);
      k ^= (byte) (k << 4);
      k ^= (byte) ((k & 0x80) != 0 ? 0x09 : 0x00);

      // Calculate the affine transformation on k and store the result at sbox[j]
      sbox[j & 0xff] = (byte) (k ^ 0x63 ^ ((k << 1) | ((k & 0xff) >> 7)) ^ ((k << 2) | ((k & 0xff) >> 6))
          ^ ((k << 3) | ((k & 0xff) >> 5)) ^ (((k & 0xff) >> 4) | (k << 4)));

      // Leave once the powers of 3 wrap around to 1
      if (j == 1) {
        break;
      }
    }
    // Zero has no inverse and is never reached by the loop.
    sbox[0] = 0x63;

    // Calculate inverse s-box
    for (i = 0; i < 256; i++) {
      // Grab byte from sbox
      int temp = sbox[i] & 0xff;

      // We now have a position in the sBox so set the corresponding inverse position
      inverseSbox[temp] = (byte) i;

      int b2 = (i << 1);
      if (b2 >= 0x100) {
        b2 = b2 ^ ROOT;
      }

      // 4
      int b4;
      b4 = b2 << 1;
      if (b4 >= 0x100) {
        b4 = b4 ^ ROOT;
      }
      
      // 8
      int b8 = b4 << 1;
      if (b8 >= 0x100) {
        b8 = b8 ^ ROOT;
      }
      
      // 9
      int b9 = b8 ^ i;

      // build te0 from the multiples 14, 9, 13 and 11
      int column = ((b2 ^ b4 ^ b8) << 24) | (b9 << 16) | ((b9 ^ b4) << 8) | b9 ^ b2;

      // The column holds 14·i, 9·i, 13·i and 11·i but sits under sbox[i], so te0[sbox[x]] is
      // InvMixColumns of x alone.
      te0[temp] = column;

      // build te1, te2, and te3
      for (int j2 = 24, k2 = 1; j2 >= 8; j2 -= 8, k2++) {
        column = (column << 24) | (column >>> 8);
        switch (k2) {
          case 1:
            te1[temp] = column;
            break;
          case 2:
            te2[temp] = column;
            break;
          case 3:
            te3[temp] = column;
            break;
        }
      }

    }

    // Fill Round Constants
    roundConstants[0] = 0x1000000;

    int rcon = 1;
    // Gives 0x01 through 0x80, then 0x1b and 0x36; with only ten constants, rounds above 10 make
    // expandKey index out of bounds.
    for (i = 1; i < 10; i++) {
      rcon = rcon << 1;
      if (rcon >= 0x100) {
        rcon = rcon ^ ROOT;
      }
      roundConstants[i] = rcon << 24;
    }

  }


  public static int[] expandKey(final byte[] aesKey, final int rounds)
      throws IllegalArgumentException {
    if (aesKey.length != 16) {
      throw new IllegalArgumentException();
    }

    int[] w = new int[4 * (rounds + 1)];

    for (int j = 0, k = 0; j < 4; j++) {
      w[j] = (aesKey[k++] << 24) | ((aesKey[k++] & 0xff) << 16) | ((aesKey[k++] & 0xff) << 8)
          | (aesKey[k++] & 0xff);
    }

    int wLen = w.length;
    for (int j = 4, k = 0, l = 0; j < wLen; j++) {
      int temp = w[j - 1];
      // Every fourth word takes the bytes in order 1, 2, 3, 0 (the rotation), substitutes them and
      // adds a round constant.
      if (l == 0) {
        l = 4;
        temp = ((sbox[(temp >>> 16) & 0xff] << 24) | ((sbox[(temp >>> 8) & 0xff] & 0xff) << 16)
            | ((sbox[temp & 0xff] & 0xff) << 8) | ((sbox[temp >>> 24] & 0xff)));
        temp = temp ^ roundConstants[k++];
      }
      w[j] = w[j - 4] ^ temp;
      l--;
    }

    return w;
  }

  public static int[] expandDecryptKey(final byte[] aesKey, final int rounds)
      throws IllegalArgumentException {
    int[] reverseRound = expandKey(aesKey, rounds);

    if (aesKey.length != 16) {
      throw new IllegalArgumentException();
    }

    int[] w = new int[4 * (rounds + 1)];
    int j1 = rounds * 4;
    int j2 = 0;

    // The last round key comes first, unchanged
    w[j2++] = reverseRound[j1++];
    w[j2++] = reverseRound[j1++];
    w[j2++] = reverseRound[j1++];
    w[j2++] = reverseRound[j1++];
    // Steps back to the start of the previous round key.
    j1 -= 8;

    // The middle round keys go through InvMixColumns
    for (int round = 1; round < rounds; round++) {
      for (int k = 0; k < 4; k++) {
        int temp = reverseRound[j1++];
        // Looking up sbox first cancels the inverse substitution built into te0 to te3.
        w[j2++] = te0[sbox[temp >>> 24] & 0xff]
            ^ te1[(sbox[(temp >>> 16) & 0xff] & 0xff)] ^ te2[(sbox[(temp >>> 8) & 0xff] & 0xff)]
            ^ te3[(sbox[temp & 0xff] & 0xff)];
      }
      j1 -= 8;
    }

    // The first round key goes last, unchanged
    w[j2++] = reverseRound[j1++];
    w[j2++] = reverseRound[j1++];
    w[j2++] = reverseRound[j1++];
    w[j2] = reverseRound[j1];

    return w;
  }

  public static byte[][] toBitPairs(final int aWord) {
    byte[][] bitPairs = new byte[4][];
    int aPos = 0;
    for (int i = 0; i < 4; i++) {
      bitPairs[i] = new byte[] {(byte) ((aWord >>> aPos) & 0x3),
          (byte) (((aWord >>> aPos) >> 2) & 0x3), (byte) (((aWord >>> aPos) >> 4) & 0x3),
          (byte) (((aWord >>> aPos) >> 6) & 0x3)};
      aPos += 8;
    }
    return bitPairs;
  }

}
