package com.startapp.android.publish.data.bits.serialization;

import aeent.StringDecoder;

import com.startapp.android.publish.util.bitset.PagedBitSet;

import java.io.DataInput;
import java.io.IOException;

public class VectorDecoder extends BaseDecoder
{
  private void skipHeader(DataInput paramDataInput)
  {
    try
    {
      paramDataInput.readInt();
      return;
    }
    catch (IOException localIOException)
    {
      throw new RuntimeException(StringDecoder.decode(""), localIOException);
    }
  }

  @Override
  protected PagedBitSet readVector(DataInput paramDataInput)
    throws IOException
  {
    long wordCount = paramDataInput.readInt();
    // 64 bits per word
    PagedBitSet localPagedBitSet = new PagedBitSet(wordCount << 6);
    readWords(paramDataInput, localPagedBitSet, wordCount);
    return localPagedBitSet;
  }

  @Override
  protected DataInput toInput(byte[] paramArrayOfByte)
  {
    DataInput localDataInput = super.toInput(paramArrayOfByte);
    skipHeader(localDataInput);
    return localDataInput;
  }
}
