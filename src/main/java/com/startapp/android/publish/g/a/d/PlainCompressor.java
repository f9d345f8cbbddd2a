package com.startapp.android.publish.g.a.d;

public class PlainCompressor
  implements TextCompressor
{
  @Override
  public String compress(String paramString)
  {
    return paramString;
  }
}
