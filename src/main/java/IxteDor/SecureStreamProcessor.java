/*
 * Keeps key, IV, digest, signature, name and output buffers around a cipher engine and an optional
 * input stream, and exposes them through setters and a named-property interface. The constructor
 * builds the buffers, sets persistent defaults and then calls reset. reset clears every buffer and
 * the cipher, closes the input when closeAfterProcessing is set, and restores block size 2, zero
 * byte counts and FIPS off. Errors reach a listener only when the object given to the constructor
 * implements ErrorListener.
 */
package IxteDor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Key, buffer and input stream state with its configuration settings.
 */
public class SecureStreamProcessor extends ComponentBase {
  private CipherEngine cipher;
  private KeyMaterial keyBuffer;
  private KeyMaterial ivBuffer;
  private DataBuffer digestBuffer;
  private DataBuffer signatureBuffer;
  private ErrorListener listener;
  private StreamInfo keyInfo;
  private StreamInfo dataInfo;
  private int keySize;
  private int blockSize;
  private boolean useFips;
  private int hashSignatureFormat;
  protected InputStream input;
  protected DataBuffer nameBuffer;
  protected OutputData outputBuffer;
  private boolean closeAfterProcessing;
  private boolean closeInputStreamAfterProcessing;
  private long bytesIn;
  private long bytesOut;

  /**
   * hashObject is used only as an error listener, and only if it implements ErrorListener; options
   * go to the base class.
   */
  public SecureStreamProcessor(Object hashObject, Object options) {
    super(options);

    closeAfterProcessing = false;

    keyInfo = null;
    dataInfo = null;

    listener = null;

    keyBuffer = new KeyMaterial();
    ivBuffer = new KeyMaterial();
    digestBuffer = new DataBuffer();
    signatureBuffer = new DataBuffer();
    input = null;
    nameBuffer = new DataBuffer();
    outputBuffer = new OutputData();

    if (hashObject instanceof ErrorListener) {
      listener = (ErrorListener) hashObject;
    }

    // keySize, hashSignatureFormat and closeInputStreamAfterProcessing are not touched by reset,
    // so their values survive later resets.
    keySize = 1024;
    hashSignatureFormat = 0;
    closeInputStreamAfterProcessing = true;

    cipher = new CipherEngine();

    // reset must run after the cipher is created, because its first step calls cipher.reset().
    reset();
  }

  /**
   * Setting byte input drops any stream and clears output and name data, and the bytes go into
   * signatureBuffer.
   */
  public void setInput(byte[] buffer) {
    input = null;
    outputBuffer.clear();
    nameBuffer.clear();
    signatureBuffer.setBytes(buffer);
  }

  /**
   * Appended bytes accumulate in digestBuffer across calls until reset clears it.
   */
  public void appendInput(byte[] buffer) {
    digestBuffer.append(buffer);
  }

  public void setBlockSize(int size) {
    blockSize = size;
  }

  public void setOutputBytes(byte[] buffer) {
    signatureBuffer.clear();
    outputBuffer.setBytes(buffer);
  }

  public void setNameBuffer(String name) {
    signatureBuffer.clear();
    nameBuffer.setText(name);
  }

  public void setUseFips(boolean enable) {
    useFips = enable;
  }

  @Override
  protected String getOrSetProperty(ConfigSetting settings)
      throws ComponentException {
    String resText = "";

    // Each named setting is handled for get or set, and unknown names fall through to the base
    // class. ExchangeAlgorithm and SignatureAlgorithm ignore sets and return "" for them.
    if (settings.isNamed("ExchangeAlgorithm")) {
      if (settings.isGet()) {
        // Not implemented ...
        resText = "";
      }
    } else if (settings.isNamed("KeySize")) {
      if (settings.isGet())
        resText = "" + keySize;
      else
        keySize = settings.getInt();
    } else if (settings.isNamed("SignatureAlgorithm")) {
      if (settings.isGet()) {
        // Not implemented ...
        resText = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
      }
    } else if (settings.isNamed("CloseInputStreamAfterProcessing")) {
      if (settings.isGet()) {
        resText = "" + closeInputStreamAfterProcessing;
      } else {
        closeInputStreamAfterProcessing = settings.getBoolean();
      }
    } else if (settings.isNamed("KeyFormat")) {
      // A KeyFormat set applies the same integer to both the key and the IV buffers; a get reports
      // only the key buffer's format.
      if (settings.isGet()) {
        resText = "" + keyBuffer.getFormat();
      } else {
        keyBuffer.setFormat(settings.getInt());
        ivBuffer.setFormat(settings.getInt());
      }
    } else if (settings.isNamed("UseFIPSCompliantAPI")) {
      if (settings.isGet())
        resText = super.getOrSetProperty(settings);
      else {
        // The base is updated and the cipher rebuilt only when the requested value differs from
        // the inherited useFipsApi, so setting an unchanged value keeps the current cipher state.
        if (useFipsApi != settings.getBoolean()) {
          super.getOrSetProperty(settings);

          cipher = new CipherEngine();
        }
      }
    } else if (settings.isNamed("HashSignatureFormat")) {
      if (settings.isGet())
        resText = "" + hashSignatureFormat;
      else
        hashSignatureFormat = settings.getInt();
    } else {
      return super.getOrSetProperty(settings);
    }

    return resText;
  }

  protected void reset() throws ComponentException {
    cipher.reset();
    keyBuffer.clear();
    ivBuffer.clear();
    signatureBuffer.clear();
    digestBuffer.clear();
    outputBuffer.clear();
    nameBuffer.clear();
    closeInput();

    blockSize = 2;
    bytesIn = 0;
    bytesOut = 0;
    useFips = false;
  }

  private void closeInput() {
    try {
      // The stream is closed and dropped only when closeAfterProcessing is set and a stream
      // exists; an IOException becomes ComponentException code 304.
      if (closeAfterProcessing && input != null) {
        input.close();
        input = null;
      }
    } catch (IOException e) {
      throw new ComponentException(
          304, "Error writing data.");
    }
  }

  @Override
  public void reportError(int code, String message) {
    // Without a listener, reported errors are discarded.
    if (listener != null)
      listener.onError(code, message);
  }

}
