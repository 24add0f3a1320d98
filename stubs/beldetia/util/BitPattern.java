/*
 * Stand-in for the host toolkit's bit pattern (the toolkit can't be had): a fixed number of bits
 * that next() counts up as a binary number.
 */
package beldetia.util;

import java.util.BitSet;

public class BitPattern implements Cloneable {
	private final int size;
	private BitSet bits = new BitSet();

	public BitPattern(int size) {
		this.size = size;
	}

	public void set(int i) { bits.set(i); }
	public boolean get(int i) { return bits.get(i); }

	public void xor(BitPattern other) {
		bits.xor(other.bits);
	}

	/** Adds one, bit 0 lowest; past all ones it wraps to zero. */
	public void next() {
		int i = bits.nextClearBit(0);
		bits.clear(0, i);
		if (i < size) bits.set(i);
	}

	@Override
	public Object clone() {
		try {
			BitPattern b = (BitPattern) super.clone();
			b.bits = (BitSet) bits.clone();
			return b;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
