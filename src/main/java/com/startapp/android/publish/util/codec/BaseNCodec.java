package com.startapp.android.publish.util.codec;

import aeent.StringDecoder;

import java.util.Arrays;

/**
 * Abstract superclass for Base-N encoders and decoders.
 * 
 * <p>
 * This class is thread-safe.
 * </p>
 */
public abstract class BaseNCodec {

	/**
	 * Holds thread context so classes can be thread-safe.
	 * 
	 * This class is not itself thread-safe; each thread must allocate its own
	 * copy.
	 */
	static class Context {
		/**
		 * Place holder for the bytes we're dealing with for our based logic.
		 */
		int ibitWorkArea;
		/** Buffer for streaming. */
		byte[] buffer;

		long lbitWorkArea;

		/**
		 * Has EOF been identified
		 */
		boolean eof;

		/**
		 * Position where next character should be written in the buffer.
		 */
		int pos;
		/**
		 * Position where next character should be read from the buffer.
		 */
		int readPos;

		/**
		 * variable tracks how many characters have been written to the current
		 * line.
		 */
		int currentLinePos;

		int modulus;

		/**
		 * Returns a String useful for debugging (especially within a debugger.)
		 * 
		 * @return a String useful for debugging.
		 */
		@SuppressWarnings("boxing")
		@Override
		public String toString() {
			return String
					.format(StringDecoder
							.decode(""),
							this.getClass().getSimpleName(),
							Arrays.toString(this.buffer), this.currentLinePos,
							this.eof, this.ibitWorkArea, this.lbitWorkArea,
							this.modulus, this.pos, this.readPos);
		}
	}

	/**
	 * Byte used to pad output.
	 */
	protected static final byte PAD_DEFAULT = '=';

	/**
	 * Used to test the presence of padding symbol.
	 */
	protected final byte pad = PAD_DEFAULT;

	private final int unencodedBlockSize;

	private final int encodedBlockSize;

	/**
	 * Chunksize for encoding. A value of zero or less
	 * implies no chunking of the encoded data. Rounded down to nearest multiple
	 * of encodedBlockSize.
	 */
	protected final int lineLength;

	private final int lineSeparatorLength;

	/**
	 * Note <code>lineLength</code> is rounded down to the nearest multiple of
	 * the encoded block size. If <code>lineSeparatorLength</code> is zero, then
	 * chunking is disabled.
	 * 
	 * @param unencodedBlockSize
	 *            the size of an unencoded block (e.g. Base64 = 3)
	 * @param encodedBlockSize
	 *            the size of an encoded block (e.g. Base64 = 4)
	 * @param lineLength
	 *            if > 0, use chunking with a length <code>lineLength</code>
	 * @param lineSeparatorLength
	 *            the chunking separator length, if relevant
	 */
	protected BaseNCodec(int unencodedBlockSize, int encodedBlockSize,
			int lineLength, int lineSeparatorLength) {
		this.unencodedBlockSize = unencodedBlockSize;
		this.encodedBlockSize = encodedBlockSize;
		boolean useChunking = lineLength > 0 && lineSeparatorLength > 0;
		this.lineLength = useChunking ? (lineLength / encodedBlockSize)
				* encodedBlockSize : 0;
		this.lineSeparatorLength = lineSeparatorLength;
	}

	/**
	 * Returns the amount of buffered data available for reading.
	 * 
	 * @param context
	 *            the context to be used
	 * @return The amount of buffered data available for reading.
	 */
	int available(Context context) {
		return context.buffer != null ? context.pos - context.readPos : 0;
	}

	/**
	 * Get the default buffer size. Can be overridden.
	 * 
	 * @return the default buffer size.
	 */
	protected int getDefaultBufferSize() {
		return 8192;
	}

	/**
	 * Allocates the buffer with {@link #getDefaultBufferSize()} bytes, or
	 * doubles its size if it already exists.
	 * 
	 * @param context
	 *            the context to be used
	 * @return the resized buffer
	 */
	private byte[] ensureBuffer(Context context) {
		if (context.buffer == null) {
			context.buffer = new byte[this.getDefaultBufferSize()];
			context.pos = 0;
			context.readPos = 0;
		} else {
			byte b[] = new byte[context.buffer.length * 2];
			System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
			context.buffer = b;
		}
		return context.buffer;
	}

	/**
	 * Ensure buffer has at least minCapacity available, starting from current
	 * position
	 * 
	 * @param minCapacity
	 *            the number of bytes needed after the current position
	 * @param context
	 *            the context to be used
	 * @return buffer with minCapacity available
	 */
	protected byte[] ensureBufferCapacity(int minCapacity, Context context) {
		// Check if buffer has sufficient capacity
		if (context.buffer == null
				|| context.buffer.length < context.pos + minCapacity) {
			return this.ensureBuffer(context);
		} else {
			return context.buffer;
		}
	}

	/**
	 * Extracts buffered data into the provided byte[] array, starting at
	 * position bPos, up to a maximum of bAvail bytes. Returns how many bytes
	 * were actually extracted.
	 * 
	 * @param b
	 *            byte[] array to extract the buffered data into.
	 * @param bPos
	 *            position in byte[] array to start extraction at.
	 * @param bAvail
	 *            amount of bytes we're allowed to extract. We may extract fewer
	 *            (if fewer are available).
	 * @param context
	 *            the context to be used
	 * @return The number of bytes successfully extracted into the provided
	 *         byte[] array.
	 */
	int readResults(byte[] b, int bPos, int bAvail, Context context) {
		if (context.buffer != null) {
			int len = Math.min(this.available(context), bAvail);
			System.arraycopy(context.buffer, context.readPos, b, bPos, len);
			context.readPos += len;
			if (context.readPos >= context.pos) {
				context.buffer = null; // so this method can return -1 at EOF
			}
			return len;
		}
		return context.eof ? -1 : 0;
	}

	/**
	 * Decodes a byte[] containing containing characters in the Base-N alphabet.
	 * 
	 * @param pArray
	 *            A byte array containing Base-N character data
	 * @return a byte array containing binary data
	 */
	public byte[] decode(byte[] pArray) {
		if (pArray == null || pArray.length == 0) {
			return pArray;
		}
		Context context = new Context();
		this.process(pArray, 0, pArray.length, context);
		this.process(pArray, 0, -1, context); // Notify decoder of EOF.
		byte[] result = new byte[context.pos - context.readPos];
		this.readResults(result, 0, result.length, context);
		return result;
	}

	/**
	 * Returns whether or not the <code>octet</code> is in the Base-N alphabet.
	 * 
	 * @param octet
	 *            The value to test
	 * @return <code>true</code> if the value is defined in the the Base-N
	 *         alphabet <code>false</code> otherwise.
	 */
	protected abstract boolean isInAlphabet(byte octet);

	/**
	 * Tests a given byte array to see if it contains any pad byte or any
	 * character within the Alphabet.
	 * 
	 * @param arrayOctet
	 *            byte array to test
	 * @return <code>true</code> if any byte is the pad or a character in the
	 *         alphabet; <code>false</code> otherwise, or if the array is null
	 */
	protected boolean containsAlphabetOrPad(byte[] arrayOctet) {
		if (arrayOctet == null) {
			return false;
		}
		for (byte element : arrayOctet) {
			if (this.pad == element || this.isInAlphabet(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calculates the amount of space needed to encode the supplied array.
	 * 
	 * @param pArray
	 *            byte[] array which will later be encoded
	 * 
	 * @return amount of space needed to encoded the supplied array. Returns a
	 *         long since a max-len array will require > Integer.MAX_VALUE
	 */
	public long getEncodedLength(byte[] pArray) {
		// Calculate non-chunked size - rounded up to allow for padding
		// cast to long is needed to avoid possibility of overflow
		long len = (long) ((pArray.length + this.unencodedBlockSize - 1) / this.unencodedBlockSize)
				* this.encodedBlockSize;
		if (this.lineLength > 0) { // We're using chunking
			// Round up to nearest multiple
			len += (len + this.lineLength - 1) / this.lineLength
					* this.lineSeparatorLength;
		}
		return len;
	}

	abstract void process(byte[] data, int position, int len, Context context);

}
