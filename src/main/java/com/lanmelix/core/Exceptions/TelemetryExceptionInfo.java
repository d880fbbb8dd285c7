/*
 * Holds one exception telemetry record and converts it to and from text. The record is an
 * ExceptionHeader (section, class, method, exception type) plus the month, day and hour taken from
 * Calendar when the record is built. buildDataObject formats all seven values into one string;
 * toBytes turns that string into bytes. The String and byte[] constructors split it back apart in
 * the same field order. decode rebuilds the format pattern and field separator from the static
 * encodedData table.
 */
package com.lanmelix.core.Exceptions;

import com.lanmelix.core.util.SerializeException;
import com.lanmelix.core.util.TelemetryModel;

import java.util.Calendar;

public final class TelemetryExceptionInfo
  implements TelemetryModel
{
  private static int rotationCounter = 0;
  private static int rotationState = 1;
  /**
   * encodedData is the table decode reads characters from; keyOffset, lengthBias and charBase are
   * fixed terms in that arithmetic.
   */
  private static byte[] encodedData = {};
  private static int keyOffset = 1783171175;
  private static int lengthBias = 2;
  private static int charBase = -1895370964;
  private final ExceptionHeader header;
  private final byte day;
  private final byte month;
  private final byte hour;

  public TelemetryExceptionInfo(int section, String classDescription, String methodDescription, String exceptionType)
  {
    this.header = new ExceptionHeader(section, classDescription, methodDescription, exceptionType);
    Calendar cl = Calendar.getInstance();
    // Calendar.MONTH counts from 0, so adding 1 gives 1..12; day (1..31) and hour (0..23) also fit
    // in a byte.
    this.day = ((byte)cl.get(Calendar.DAY_OF_MONTH));
    this.month = ((byte)(cl.get(Calendar.MONTH) + 1));
    this.hour = ((byte)cl.get(Calendar.HOUR_OF_DAY));
  }

  /**
   * Copies the header's four fields, but the month, day and hour come from the current time, not
   * from anything in the given header.
   */
  public TelemetryExceptionInfo(ExceptionHeader header)
  {
    this(header.getSection(), header.getClassDescription(), header.getMethodDescription(), header.getExceptionType());
  }

  /**
   * Reads fields in the order buildDataObject writes them: section, class, method, type, month,
   * day, hour. A non-numeric section throws NumberFormatException, as does a date field that is
   * non-numeric or outside -128..127. Fewer than seven fields throws
   * ArrayIndexOutOfBoundsException. A description that contains the separator shifts the later
   * fields.
   */
  public TelemetryExceptionInfo(String serialized) throws NumberFormatException
  {
    String[] fields = serialized.split(decode(1895371056, (byte)-18, (short)-36, -1783171175, 0).intern());
    int section = Integer.valueOf(fields[0]).intValue();
    String classDescription = fields[1];
    String methodDescription = fields[2];
    String exceptionType = fields[3];
    this.header = new ExceptionHeader(section, classDescription, methodDescription, exceptionType);
    this.month = Byte.valueOf(fields[4]).byteValue();
    this.day = Byte.valueOf(fields[5]).byteValue();
    this.hour = Byte.valueOf(fields[6]).byteValue();
  }

  public TelemetryExceptionInfo(byte[] modelData) throws NumberFormatException
  {
    // The bytes are read in the platform default charset, the same one toBytes writes with
    // getBytes().
    this(new String(modelData));
  }

  /**
   * Returns str + lengthBias characters, e.g. str = 3 gives 5. The first char is charBase plus the
   * first argument. Each later char adds to the previous one a table byte raised by keyShort and
   * XORed with keyByte. A count of zero or less returns an empty string. When the count is -1 (str
   * == -3), the length is read from the table instead.
   */
  private static String decode(int obfuscationKey, byte keyByte, short keyShort, int keyInt, int str)
  {
    StringBuilder obfuscationKeyBytes = new StringBuilder();
    int keyShorts = str + lengthBias;
    boolean nullk;
    if (keyShorts == -1) {
      int step = rotationCounter + 37;
      rotationState = step % 128;
      if (step % 2 == 0) {}
      nullk = true;
    } else {
      nullk = false;
    }
    if (nullk) {
      if (TelemetryExceptionInfo.encodedData != null) {
        int step = rotationCounter + 59;
        rotationState = step % 128;
        if (step % 2 == 0) {
          keyShorts = (byte) (TelemetryExceptionInfo.encodedData[keyInt - keyOffset] * lengthBias);
        } else {
          keyShorts = (byte) (TelemetryExceptionInfo.encodedData[keyOffset + keyInt] + lengthBias);
        }
      } else {
        keyShorts = (short) (((short[]) null)[keyOffset + keyInt] + lengthBias);
      }
    }
    if (keyShorts > 0) {
      int step = rotationState + 83;
      rotationCounter = step % 128;
      if (step % 2 != 0) {}
      // The table is read backward from this index, one step lower for each character after the
      // first.
      int strIndex = keyInt + keyShorts - 2 + keyOffset + (nullk ? 1 : 0);
      char parity = (char) (charBase + obfuscationKey);
      obfuscationKeyBytes.append(parity);
      for (int i = 1; i < keyShorts; i++) {
        int next = rotationCounter + 81;
        rotationState = next % 128;
        boolean useBytes;
        if (next % 2 == 0) {
          byte[] data = TelemetryExceptionInfo.encodedData;
          int trap = ((Object[]) null).length;
          useBytes = data != null;
        } else {
          useBytes = TelemetryExceptionInfo.encodedData != null;
        }
        int nextIndex = strIndex - 1;
        if (useBytes) {
          parity = (char) (((byte) (TelemetryExceptionInfo.encodedData[strIndex] + keyShort) ^ keyByte) + parity);
        } else {
          parity = (char) (((short) (((short[]) null)[strIndex] + keyShort) ^ keyByte) + parity);
        }
        obfuscationKeyBytes.append(parity);
        int after = rotationCounter + 17;
        rotationState = after % 128;
        if (after % 2 == 0) {}
        strIndex = nextIndex;
      }
    }
    return obfuscationKeyBytes.toString();
  }

  /**
   * Ignores this object's own fields and builds a fresh instance from the bytes; fromBytes
   * delegates here.
   */
  public final TelemetryModel<String> parseModel(byte[] model) throws NullPointerException, SerializeException
  {
    TelemetryExceptionInfo info = new TelemetryExceptionInfo(new String(model));
    int step = rotationState + 57;
    rotationCounter = step % 128;
    if (step % 2 != 0) {}
    return info;
  }

  @Override
  public final Object fromBytes(byte[] bytes)
    throws NullPointerException, SerializeException
  {
    int step = rotationCounter + 13;
    rotationState = step % 128;
    TelemetryModel<String> model;
    if (step % 2 == 0) {
      model = parseModel(bytes);
      int trap = ((Object[]) null).length;
    } else {
      model = parseModel(bytes);
    }
    return model;
  }

  @Override
  public final Object getDataObject()
  {
    int step = rotationCounter + 7;
    rotationState = step % 128;
    if (step % 2 == 0) {}
    // The data object is always the formatted String, which is why toBytes can cast it to String.
    String data = buildDataObject();
    int next = rotationState + 89;
    rotationCounter = next % 128;
    if (next % 2 != 0) {}
    return data;
  }

  public final String buildDataObject()
  {
    int step = rotationState + 75;
    rotationCounter = step % 128;
    if (step % 2 != 0) {}
    // Month is formatted before day and hour, matching the order the String constructor reads
    // fields 4 to 6.
    String s = String.format(
        decode(1895371001, (byte)24, (short)-89, -1783171167, 18).intern(),
        String.valueOf(this.header.getSection()),
        this.header.getClassDescription(),
        this.header.getMethodDescription(),
        this.header.getExceptionType(),
        String.valueOf(this.month), String.valueOf(this.day),
        String.valueOf(this.hour));
    int next = rotationState + 11;
    rotationCounter = next % 128;
    if (next % 2 != 0) {
      ((TelemetryExceptionInfo) null).superHashCode();
    }
    return s;
  }

  public final String getDateFormatted()
  {
    int step = rotationCounter + 69;
    rotationState = step % 128;
    if (step % 2 == 0) {}
    // Uses a separate decoded pattern holding only month, day and hour, without the header fields.
    String s = String.format(
        decode(1895371001, (byte)-38, (short)22, -1783171174, 6).intern(),
        Byte.valueOf(this.month), Byte.valueOf(this.day), Byte.valueOf(this.hour));
    int next = rotationState + 69;
    rotationCounter = next % 128;
    if (next % 2 != 0) {}
    return s;
  }

  public final ExceptionHeader getExceptionHeader()
  {
    int step = rotationState + 105;
    rotationCounter = step % 128;
    ExceptionHeader result;
    if (step % 2 != 0) {
      result = this.header;
      int trap = 55 / 0;
    } else {
      result = this.header;
    }
    int next = rotationState + 63;
    rotationCounter = next % 128;
    if (next % 2 != 0) {}
    return result;
  }

  public final String getSignature()
  {
    int step = rotationState + 97;
    rotationCounter = step % 128;
    String signature;
    if (step % 2 != 0) {
      signature = this.header.getSignature();
      int trap = ((Object[]) null).length;
    } else {
      signature = this.header.getSignature();
    }
    int next = rotationState + 15;
    rotationCounter = next % 128;
    if (next % 2 != 0) {}
    return signature;
  }

  /**
   * Casts the model's data object to String, so a model whose data object is not a String throws
   * ClassCastException.
   */
  public final byte[] toBytes(TelemetryModel model)
    throws NullPointerException, SerializeException
  {
    int step = rotationCounter + 55;
    rotationState = step % 128;
    byte[] bytes;
    if (step % 2 == 0) {
      bytes = ((String) model.getDataObject()).getBytes();
      ((TelemetryExceptionInfo) null).superHashCode();
    } else {
      bytes = ((String) model.getDataObject()).getBytes();
    }
    return bytes;
  }

  @Override
  public final byte[] toBytes(Object object)
    throws NullPointerException, SerializeException
  {
    int step = rotationCounter + 101;
    rotationState = step % 128;
    byte[] byteArr;
    if (step % 2 == 0) {
      // A non-TelemetryModel argument throws ClassCastException here, before any bytes are built.
      byteArr = toBytes((TelemetryModel) object);
      int trap = ((Object[]) null).length;
    } else {
      byteArr = toBytes((TelemetryModel) object);
    }
    return byteArr;
  }

  private int superHashCode()
  {
    return super.hashCode();
  }
}
