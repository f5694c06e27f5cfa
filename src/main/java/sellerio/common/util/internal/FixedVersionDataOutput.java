/*
 * Adapts a VersioningDataOutput to the plain DataOutput interface by passing one version, fixed at
 * construction, to every write call. Code that expects an ordinary DataOutput can thus write data
 * prepared for that version. Each DataOutput method forwards to the versioned overload of the same
 * name, with its arguments unchanged apart from the added version.
 */
package sellerio.common.util.internal;

import java.io.DataOutput;
import java.io.IOException;

public class FixedVersionDataOutput implements DataOutput {

  VersioningDataOutput out;
  short version; // the version with which all written data will be prepared.

  public FixedVersionDataOutput(DataOutput out, short version) {
    // An existing VersioningDataOutput is used directly instead of being wrapped again, so writes
    // reach the same object the caller already holds.
    if (out instanceof VersioningDataOutput) {
      this.out = (VersioningDataOutput) out;
    } else {
      this.out = new VersioningDataOutput(out);
    } //else
    this.version = version;
  } // FixedVersionDataOutput()

  @Override
  public void write(int b) throws IOException {
    // Nothing is buffered or held here; each call goes straight to the wrapped output.
    out.write(b, version);
  } // write()


  @Override
  public void write(byte[] b) throws IOException {
    out.write(b, version);
  } // write()


  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len, version);
  } // write()


  @Override
  public void writeBoolean(boolean v) throws IOException {
    out.writeBoolean(v, version);
  } // writeBoolean()


  @Override
  public void writeByte(int v) throws IOException {
    out.writeByte(v, version);
  } // writeByte()


  @Override
  public void writeBytes(String s) throws IOException {
    out.writeBytes(s, version);
  } // writeBytes()


  @Override
  public void writeChar(int v) throws IOException {
    out.writeChar(v, version);
  } // writeChar()


  @Override
  public void writeChars(String s) throws IOException {
    out.writeChars(s, version);
  } // writeChars()


  @Override
  public void writeDouble(double v) throws IOException {
    out.writeDouble(v, version);
  } // writeDouble()


  @Override
  public void writeFloat(float v) throws IOException {
    out.writeFloat(v, version);
  } // writeFloat()


  @Override
  public void writeInt(int v) throws IOException {
    out.writeInt(v, version);
  } // writeInt()


  @Override
  public void writeLong(long v) throws IOException {
    out.writeLong(v, version);
  } // writeLong()


  @Override
  public void writeShort(int v) throws IOException {
    out.writeShort(v, version);
  } // writeShort()


  @Override
  public void writeUTF(String str) throws IOException {
    out.writeUTF(str, version);
  } // writeUTF()

} // FixedVersionDataOutput
