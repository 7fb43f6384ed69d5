/*
 * Decrypts hex-encoded text with the IDEA block cipher under a 16-byte key. buildKey must run
 * first, because decrypt uses the key bytes it stores. decrypt turns the hex text into bytes with
 * hexToBytes and passes them to crypt. crypt pads the key and input, builds the 52 subkeys with
 * expandKey and inverts them into a decryption schedule. It then runs eight rounds and an output
 * step on each 8-byte block, using readShort, writeShort and mulMod for the 16-bit arithmetic.
 */
package unnamed;

public final class BlockCipher
{

	/**
	 * A short key is padded on the right with '0' characters and a long one is cut to 16
	 * characters, so "abc" becomes "abc" followed by thirteen zeros. The bytes come from the
	 * platform default charset, so non-ASCII characters can give more than 16 bytes; crypt uses
	 * only the first 16.
	 */
	public final byte[] buildKey(String key)
	{
		int	i;

		if ((i = key.length()) < 16)
		for (i = 16 - i; i > 0; i--)
			key = key.concat("0");

		else key = key.substring(0, 16);
		this.key = key.getBytes();
		return this.key;
	}

	/**
	 * Returns "" on any failure: no key built yet, odd-length or non-hex input, or a result
	 * shorter than six characters. Because crypt pads its input, block-aligned ciphertext gains
	 * one extra decrypted block.
	 */
	public final String decrypt(String data)
	{
		try {
			String	decrypted = new String(this.crypt(this.key, hexToBytes(data.getBytes()), false));
			return decrypted.substring(0, decrypted.length() - 6);

		} catch (Exception e)
			{
			   e.printStackTrace();
			}

		return "";
	}

	//	IDEA加解密算法=======================================================================================================================
	private byte[] key;

	private static int readShort(byte buf[], int pos)
    {
        // Reads two bytes as a big-endian unsigned 16-bit value, so 0x12, 0xAB gives 0x12AB.
        return ((buf[pos]<<8)&0xff00) + (buf[pos+1]&0xff);
    }

	// 写入2字节
    private static void writeShort(int value, byte buf[], int pos)
    {
        // Only the low 16 bits are written, so the unmasked sums in the output step wrap mod
        // 65536.
        buf[pos]   = (byte)(value >>> 8);
        buf[pos+1] = (byte) value;
    }

    private static int mulMod(int x, int y)
    {
        int r = 0;
        if (x==0)
        {
            // Here 0 stands for 65536, so the product is -y mod 65537. For y = 1 this gives 65536,
            // which the final mask turns back into 0.
            r = 65537 - y;
        }
        else if (y==0)
        {
            r = 65537 - x;
        }
        else
        {
            // The product of two values below 65536 can overflow int, but its 32 bits stay intact,
            // so the mask and the unsigned shift still give the low and high halves. Low minus
            // high, plus one on borrow, reduces mod 65537: 2 × 40000 = 80000 gives low 14464, high
            // 1 and result 14463.
            int p = x*y;
            r = p&0xffff;
            int carry = p >>> 16;
            r = r - carry + (r<carry ? 1 : 0);
        }
        return r & 0xffff;
    }

    /**
     * Takes the first eight subkeys from the key's 16-bit words. Each later subkey comes from
     * words 25 bits further along, with index offsets that wrap within each group of eight. A key
     * shorter than 16 bytes is copied to the end of a zeroed array.
     */
    private int[] expandKey(byte uKey[])
    {
        int subkeys[] = new int[52];

        if (uKey.length < 16)
        {
            byte tmp[] = new byte[16];
            System.arraycopy(uKey,0, tmp,tmp.length - uKey.length, uKey.length);
            uKey = tmp;
        }
        for (int i = 0; i < 8; i ++)
        {
            subkeys[i] = readShort(uKey, i<<1);
        }
        for (int i = 8; i < 52; i ++)
        {
            if ((i&7) < 6)
            {
                subkeys[i] = ((subkeys[i-7] & 127) << 9 | subkeys[i-6] >> 7) & 65535;
            }
            else if ((i&7) == 6)
            {
                subkeys[i] = ((subkeys[i-7] & 127) << 9 | subkeys[i-14] >> 7) & 65535;
            }
            else
            {
                subkeys[i] = ((subkeys[i-15] & 127) << 9 | subkeys[i-14] >> 7) & 65535;
            }
        }

        return subkeys;
    }

    /**
     * Extended Euclid mod 65537, with coefficients kept mod 65536; 0 and 1 are their own inverses.
     * For x = 2 the first remainder is 1, so the loop is skipped. (1 − 32768) & 65535 then gives
     * 32769, and 2 × 32769 = 65538 ≡ 1.
     */
    private static int mulInverse(int x)
    {
        if (x < 2)
            return x;
        int t0 = 1;
        int q, y;

        int x1 = 65537;
        y = x1/x;
        x1 = x1%x;
        while (x1 != 1)
        {
            q = x/x1;
            x = x % x1;
            t0 = (t0 + (y*q)) & 65535;
            if (x == 1)
                return t0;
            q = x1/x;
            x1 = x1 % x;
            y = (y + (t0*q)) & 65535;
        }
        return (1-y) & 65535;
    }

    /** 根据Block size填充输入流 */
    private static byte[] pad(byte bytes[], int blockSize)
    {
        // Always adds between 1 and blockSize bytes, each equal to the number added: 5 bytes
        // become 8 with three 3s, and 8 bytes become 16 with eight 8s.
        int bit, len = bytes.length;

        byte padded[] = new byte[len + (bit = blockSize - len % blockSize)];
        System.arraycopy(bytes,0, padded,0, len);

        for (int i = len; i < padded.length; i++) padded[i] = (byte) bit;
        return padded;
    }

    /** blockSize == 8  默认*/
    private byte[] crypt(byte key[], byte input[], boolean encrypting)
    {
        int blockSize = 8; // default =8
        key  = pad(key, 16);
        input    = pad(input, blockSize);
        int i,j,k;
        int  subkeys[];
        byte outBlock[];
        byte outBuf[] = new byte[input.length];

        int blockCount = (input.length/blockSize);
        int x0, x1, x2, x3, t1, t2, r, t, ii;
        for (j = 0; j < blockCount; j ++)
        {
            byte uKey[] = new byte[16];
            byte inBlock[] = new byte[blockSize];

            System.arraycopy(key,0, uKey,0, 16);
            System.arraycopy(input,(j<<3), inBlock,0,blockSize/*8*/);

            outBlock = new byte[blockSize];
			int mode = 0;
			if (mode == 0)
			{
				k = 0;
				subkeys = expandKey(uKey);

				int invKey[] = new int[52];

                // Builds the decryption schedule from the end. Groups go in reverse order, with
                // multiplication keys inverted and addition keys negated mod 65536. The MA-layer
                // pair moves unchanged, and the two addition keys are swapped except in the first
                // and last group.
                invKey[52-4] = mulInverse(subkeys[k++]);
                invKey[52-3] = (0 - subkeys[k++]) & 65535;
                invKey[52-2] = (0 - subkeys[k++]) & 65535;
                invKey[52-1] = mulInverse(subkeys[k++]);
				int pos = 52-4;

				for (i = 1; i < 8; i ++)
				{
					t1 = subkeys[k++];
					t2 = subkeys[k++];
					invKey[--pos] = t2;
					invKey[--pos] = t1;

					t1 = mulInverse(subkeys[k++]);
					t2 = (0 - subkeys[k++]) & 65535;
					r  = (0 - subkeys[k++]) & 65535;
					t  = mulInverse(subkeys[k++]);

					invKey[--pos] = t;
					invKey[--pos] = t2;
					invKey[--pos] = r;
					invKey[--pos] = t1;
				}
				t1 = subkeys[k++];
                t2 = subkeys[k++];
				invKey[--pos] = t2;
				invKey[--pos] = t1;

				t1 = mulInverse(subkeys[k++]);
				t2 = (0 - subkeys[k++]) & 65535;
				r  = (0 - subkeys[k++]) & 65535;
				t  = mulInverse(subkeys[k]);

				invKey[--pos] = t;
				invKey[--pos] = r;
				invKey[--pos] = t2;
				invKey[--pos] = t1;

				subkeys = invKey;
			}

			else subkeys = expandKey(uKey);

            k = 0;
            x0 =  readShort(inBlock, 0);
            x1 =  readShort(inBlock, 2);
            x2 =  readShort(inBlock, 4);
            x3 =  readShort(inBlock, 6);

            for (ii = 0; ii < 8; ii ++)
            {
                x0 = mulMod(x0, subkeys[k++]);
                x1 = (x1 + subkeys[k++]) & 65535;
                x2 = (x2 + subkeys[k++]) & 65535;
                x3 = mulMod(x3, subkeys[k++]);
                t1 = x1;
                t2 = x2;
                x2 = x2 ^ x0;
                x1 = x1 ^ x3;
                x2 = mulMod(x2, subkeys[k++]);
                x1 = (x1 + x2) & 65535;
                x1 = mulMod(x1, subkeys[k++]);

                x2 = (x2 + x1) & 65535;
                x0 = x0 ^ x1;
                x3 = x3 ^ x2;
                x1 = (x1 ^ t2);
                x2 = x2 ^ t1;
            }
            // x2 is written before x1, which undoes the middle-word swap made by the XORs with t1
            // and t2 in the last round.
            x0 = mulMod(x0, subkeys[k++]);
            writeShort(x0, outBlock, 0);
            x2 = x2 + subkeys[k++];
            writeShort(x2, outBlock, 2);
            x1 = x1 + subkeys[k++];
            writeShort(x1, outBlock, 4);
            x3 = mulMod(x3, subkeys[k]);
            writeShort(x3, outBlock, 6);

            System.arraycopy(outBlock,0, outBuf,(j<<3), outBlock.length);

        }
        return outBuf;
    }

    /**
     * Turns pairs of ASCII hex digits into bytes: "1F" gives 0x1F and "FF" gives -1. A non-hex
     * pair throws NumberFormatException, which decrypt catches like the odd-length case.
     */
    private static byte[] hexToBytes(byte[] data) {

		if (data.length % 2 != 0)
			throw new IllegalArgumentException("Length Not Double Num");

		byte[] b = new byte[data.length / 2];

		for (int i = 0; i < data.length; i += 2) {
			b[i / 2] = (byte) Integer.parseInt(new String(data, i, 2), 16);
		}
		return b;
	}
}
