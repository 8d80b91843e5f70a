package crawler.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the crawler's parts.
 */
public class Utils {

  /**
   * Percent-encodes, as UTF-8, each character that may not stand in a URL; every other character,
   * the "%" of escapes already made included, is kept as it is.
   */
  public static String encodeURL(String url) {
    StringBuilder sb = new StringBuilder();
    for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
      // Java bytes are signed, so masking gives 0 to 255. For example, "é" becomes the bytes C3
      // A9, giving "%C3%A9".
      int c = b & 0xff;
      // This escapes spaces, control characters and every byte from 0x7f up.
      if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) == -1) {
        sb.append((char) c);
      } else {
        sb.append(String.format("%%%02X", c));
      }
    }
    return sb.toString();
  }
}
