package com.startapp.android.publish.util.bitset;

import aeent.StringDecoder;

import java.io.Serializable;

/**
 * <p>
 * How to use:
 * <ul>
 * <li>Constructor takes a single argument which indicates the maximum number of bits. Then the internal storage will be allocated according to this.
 * <li>{@link #setBit(long)} modifies a bit from zero to one.
 * <li>The size of the internal storage is made up of the number of internal pages and each page's size (number of words).
 * The getters for these values can help to {@link #getPage(int) iterate} over the internal pages.
 * </ul></p>
 */
public class PagedBitSet implements Serializable {

    private static final long serialVersionUID  = -901334831550831262L;

    /** Size of page in words (1 long = 8 bytes and 4096 words would require 32K) */
    private static final int PAGE_SIZE = 4096;

    private int wordLen;
    private final int pageCount;
    private final long[][] bits;

    public PagedBitSet(long nbits) {
        wordLen = wordsFor(nbits);

        int lastPageSize = wordLen % PAGE_SIZE;
        int pageCntNoLastPage = wordLen / PAGE_SIZE;
        pageCount = pageCntNoLastPage +
            (lastPageSize == 0 ? 0 : 1);

        bits = new long[pageCount][];
        for (int i = 0; i < pageCntNoLastPage; i++) {
            bits[i] = new long[PAGE_SIZE];
        }

        if (lastPageSize != 0) {
            // last element in array will have different length than other pages (should hold the remainder of words)
            bits[bits.length - 1] = new long[lastPageSize];
        }
    }

    long bitCapacity() {
        return ((long) wordLen) << 6;
    }

    void setBit(long bitIndex) {
        int wordIndex = ensureIndex(bitIndex);

        long[] page = bits[wordIndex / PAGE_SIZE];
        int localWordIndex = wordIndex % PAGE_SIZE;
        page[localWordIndex] |= (1L << (int)bitIndex);
    }

    /**
     * @return Index of the word holding the bit; the word length is extended if the bit lies beyond it
     */
    private int ensureIndex(long bitIndex) {
        int wordIndex = (int) (bitIndex >> 6);
        if (wordIndex >= wordLen) {
            ensureCapacity(bitIndex + 1L);
            wordLen = wordIndex + 1;
        }
        return wordIndex;
    }

    /**
     * Asserts that the storage can hold a total of the given number of bits.
     * @param bitCapacity lowest required capacity
     */
    private void ensureCapacity(long bitCapacity) {
        int requiredWords = wordsFor(bitCapacity);
        assertWithin(requiredWords);
    }

    /**
     * Returns the number of words needed to hold the given number of bits.
     */
    private int wordsFor(long bitCapacity) {
        return (int) ((bitCapacity - 1L >>> 6) + 1L);
    }

    private void assertWithin(int requiredWords) {
        assert(requiredWords <= wordLen) : StringDecoder.decode("");
    }

    /**
     * @return Capacity in words (longs)
     */
    public int getWordLen() {
        return wordLen;
    }

    /**
     * @return number of internal pages
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * @param pageNum between zero and {@link #getPageCount()}
     */
    public long[] getPage(int pageNum) {
        return bits[pageNum];
    }

}
