package com.startapp.android.publish.data.bits.key;

import aeent.StringDecoder;

import com.startapp.android.publish.util.bitset.PagedBitSet;
import com.startapp.android.publish.data.bits.serialization.LongArraySerializer;
import com.startapp.android.publish.data.bits.text.TextCompressor;

public class CacheKeyBuilder
{
  private final String delimiter;
  private final LongArraySerializer serializer;
  private final TextCompressor textCodec;

  public CacheKeyBuilder(LongArraySerializer paramLongArraySerializer, TextCompressor paramTextCompressor, String paramString)
  {
    this.serializer = paramLongArraySerializer;
    this.textCodec = paramTextCompressor;
    this.delimiter = paramString;
  }

  public String buildKey(PagedBitSet paramPagedBitSet, long paramLong)
  {
    String compressed = null;
    try{
        String serialized = this.serializer.serialize(paramPagedBitSet);
        compressed = paramLong + StringDecoder.decode("") + this.delimiter + StringDecoder.decode("") + this.textCodec.compress(serialized);
      } catch (Throwable localThrowable) {
        }

    return compressed;
  }
}
