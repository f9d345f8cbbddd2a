package com.startapp.android.publish.data.bits.serialization;

import aeent.StringDecoder;

import com.startapp.android.publish.util.bitset.PagedBitSet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LongArraySerializer
{
  private final HexCodec hex = new HexCodec();

  public String serialize(PagedBitSet paramPagedBitSet)
  {
    int remaining = paramPagedBitSet.getWordLen();
    int pageCount = paramPagedBitSet.getPageCount();
    ByteArrayOutputStream localByteArrayOutputStream = null;
    try
    {
      localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      for (int k = 0; k < pageCount; k++)
      {
        long[] arrayOfLong = paramPagedBitSet.getPage(k);
        // a page holds at most 4096 words; stop once all words are written
        for (int m = 0; (m < 4096) && (remaining-- > 0); m++)
          localDataOutputStream.writeLong(arrayOfLong[m]);
      }
    }
    catch (Exception localException)
    {
      throw new RuntimeException(StringDecoder.decode(""), localException);
    }
    finally
    {
      if (localByteArrayOutputStream != null)
      {
        try
        {
          localByteArrayOutputStream.close();
        }
        catch (IOException localIOException)
        {
        }
      }
    }
    return this.hex.toHex(localByteArrayOutputStream.toByteArray());
  }
}
