package com.startapp.android.publish.data.bits.serialization;

import com.startapp.android.publish.util.bitset.PagedBitSet;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class BaseDecoder
{
  protected abstract PagedBitSet readVector(DataInput paramDataInput)
    throws IOException;

  protected DataInput toInput(byte[] paramArrayOfByte)
  {
    return new DataInputStream(new ByteArrayInputStream(paramArrayOfByte));
  }

  // reads the words page by page, as LongArraySerializer writes them
  protected void readWords(DataInput paramDataInput, PagedBitSet paramPagedBitSet, long paramLong)
    throws IOException
  {
    for (int k = 0; k < paramPagedBitSet.getPageCount(); k++)
    {
      long[] arrayOfLong = paramPagedBitSet.getPage(k);
      for (int m = 0; (m < arrayOfLong.length) && (paramLong-- > 0); m++)
        arrayOfLong[m] = paramDataInput.readLong();
    }
  }
}
