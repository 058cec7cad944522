package co.com.nornevan.repository.persistence;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MoniFileUtils {

  /**
   * File.createTempFile picks a new unique name in that directory. The prefix needs at least three
   * characters, and a null suffix becomes ".tmp".
   */
  public static File getTempFile(String prefix, String suffix, ExternalFilesDir externalFilesDir) throws IOException {
    return File.createTempFile(prefix, suffix, externalFilesDir.getExternalFilesDir());
  }

  /**
   * Any existing content of target is replaced. A failed write is thrown to the caller.
   */
  public static void writeToFile(byte[] bytesToWrite, File target) throws IOException {
    InputStream is;
    try {
      is = new ByteArrayInputStream(bytesToWrite);
      final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target));
      final byte[] buf = new byte[1024];
      int len;

      while ((len = is.read(buf)) != -1) {
        bos.write(buf, 0, len);
      }

      bos.flush();
      bos.close();
      is.close();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Closes in as well as the output, so the caller must not reuse the stream afterwards. A failed
   * write is thrown to the caller.
   */
  public static void writeFile(InputStream in, File outFile) throws IOException {
    OutputStream out = null;
    try {
      out = new FileOutputStream(outFile);
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (out != null) {
          out.close();
        }
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
