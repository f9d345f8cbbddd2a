package com.startapp.android.publish.g.a.d;

public interface TextCompressor
{
  String compress(String paramString);
}
