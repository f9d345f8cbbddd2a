package com.startapp.android.publish.data.bits.serialization;

import com.startapp.android.publish.util.bitset.PagedBitSet;

import java.io.DataInput;
import java.io.IOException;

public class StreamDecoder extends BaseDecoder
{
  private final int size;
  private final int count;

  public StreamDecoder(int paramInt1, int paramInt2)
  {
    this.size = paramInt1;
    this.count = paramInt2;
  }

  @Override
  protected PagedBitSet readVector(DataInput paramDataInput)
    throws IOException
  {
    long wordCount = (long) this.size * this.count;
    PagedBitSet localPagedBitSet = new PagedBitSet(wordCount << 6);
    readWords(paramDataInput, localPagedBitSet, wordCount);
    return localPagedBitSet;
  }
}
