package com.startapp.android.publish.data.bits.text;

import aeent.StringDecoder;

import com.startapp.android.publish.data.bits.codec.ByteEncoder;
import com.startapp.android.publish.data.bits.codec.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipTextCompressor
  implements TextCompressor
{
  private final TextCleaner postProcessor;

  public GzipTextCompressor(TextCleaner paramTextCleaner)
  {
    this.postProcessor = paramTextCleaner;
  }

  @Override
  public String compress(String paramString)
  {
    GZIPOutputStream localGZIPOutputStream = null;
    String str;
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      localGZIPOutputStream = new GZIPOutputStream(localByteArrayOutputStream);
      localGZIPOutputStream.write(paramString.getBytes());
      // closing finishes the gzip data before the buffer is read
      StreamUtils.closeQuietly(localGZIPOutputStream);
      str = this.postProcessor.clean(ByteEncoder.encode(localByteArrayOutputStream.toByteArray()));
    }
    catch (Exception localException)
    {
      str = StringDecoder.decode("");
    }
    finally
    {
      StreamUtils.closeQuietly(localGZIPOutputStream);
    }
    return str;
  }
}
