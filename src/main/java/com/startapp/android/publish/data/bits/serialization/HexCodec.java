package com.startapp.android.publish.data.bits.serialization;

import aeent.StringDecoder;

class HexCodec
{
  private boolean hasOddLength(String paramString)
  {
    return paramString.length() % 2 != 0;
  }

  byte[] fromHex(String paramString)
  {
    byte[] arrayOfByte;
    if (hasOddLength(paramString))
    {
      arrayOfByte = null;
    }
    else
    {
      arrayOfByte = new byte[paramString.length() / 2];
      char[] arrayOfChar = paramString.toCharArray();
      for (int i = 0; i < arrayOfChar.length; i += 2)
        arrayOfByte[(i / 2)] = ((byte)Integer.parseInt(new StringBuilder(2).append(arrayOfChar[i]).append(arrayOfChar[(i + 1)]).toString(), 16));
    }
    return arrayOfByte;
  }

  String toHex(byte[] paramArrayOfByte)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    int i = paramArrayOfByte.length;
    for (int j = 0; j < i; j++)
      localStringBuilder.append(String.format(StringDecoder.decode(""), new Object[] { Integer.valueOf(0xFF & paramArrayOfByte[j]) }));
    return localStringBuilder.toString();
  }
}
