package talvator.com.weather.helpers;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Growable byte sink whose backing array is exposed for reuse; no synchronization.
 */
public class MyBAOS extends OutputStream {

	private static final int PRIMARY_BUFFER_SIZE = 1024;

	/** The buffer where data is stored. */
	protected byte buf[];

	/** Initial buffer size. */
	protected int nInitialSize;

	/**
	 * The number of valid bytes in the buffer. This value is always in the
	 * range {@code 0} through {@code buf.length}; elements {@code buf[0]}
	 * through {@code buf[count-1]} contain valid byte data.
	 */
	protected int count;  
	
	
	/**
	 * Creates a new byte array output stream, with a buffer capacity of the
	 * specified size, in bytes.
	 * 
	 * @param nInitSize
	 *            the initial size.
	 */
	public MyBAOS(int nInitSize) {
		super();
		buf = new byte[nInitSize];
		nInitialSize = nInitSize;
	}

	/**
	 * Creates a new stream. The buffer capacity is
	 * initially 1024 bytes, though its size increases if necessary.
	 */
	public MyBAOS() {
		this(PRIMARY_BUFFER_SIZE);
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		int newcount = count + 1;
		if (newcount > buf.length) {
			// Doubles capacity, or grows to exactly newcount when doubling is too small. This also
			// covers an initial size of 0.
			buf = Arrays.copyOf(buf, Math.max(buf.length << 1, newcount));
		}
		buf[count] = (byte) oneByte;
		count = newcount;
	}

	/**
	 * Writes {@code length} bytes from {@code buffer} starting at
	 * {@code offset} to this stream.
	 * 
	 * @param buffer
	 *            the buffer to be written.
	 * @param offset
	 *            the initial position in {@code buffer} to retrieve bytes.
	 * @param len
	 *            the number of bytes of {@code buffer} to write.
	 */
	@Override
	public void write(byte[] buffer, int offset, int len) {

		// Force null check for buffer.
		if (offset < 0 || offset > buffer.length || len < 0
				|| len > buffer.length - offset) {
			// An offset and len that stay in range still reach buffer.length, so a null buffer
			// throws NullPointerException.
			throw new IndexOutOfBoundsException();
		}

		if (len == 0) {
			return;
		}
		int newcount = count + len;
		if (newcount > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(buf.length << 1, newcount));
		}
		System.arraycopy(buffer, offset, buf, count, len);
		count = newcount;
	}
	
	/**
	 * Returns the current size of the buffer.
	 * 
	 * @return an integer representing the current size of the buffer in bytes.
	 */
	public int size() {
		return count;
	}

    /**
     * Returns the backing array itself. Only the first size() bytes are valid, and a later write
     * may replace the array.
     */
    public byte[] getData() {
        return buf;
    }


    /**
     * Capacity and old bytes are kept; only the count is reset.
     */
    public void clear() {
        count = 0;
    }

    //halves the buffer if it grew beyond twice the initial size
    public void clearAndRealloc() {
        count = 0;
        if (buf.length > (nInitialSize*2)) {
            // Contents are discarded and the array is halved only once per call, so 8192 with an
            // initial 1024 becomes 4096.
            buf = new byte[buf.length >> 1];
        }
    }

    @Override
    public void write(byte[] buffer) {
        write(buffer, 0, buffer.length);
    }

    public void writeUTF8(String utf8Text) throws Exception {
        write(utf8Text.getBytes("UTF8"));
    }
}
