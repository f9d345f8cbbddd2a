package com.startapp.android.publish.data.bits.codec;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils
{
  public static void closeQuietly(Closeable paramCloseable)
  {
    if (paramCloseable == null)
      return;
    try
    {
      paramCloseable.close();
    }
    catch (IOException localIOException)
    {
    }
  }
}
