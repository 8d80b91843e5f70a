/*
 * Pins down how the link normalizer treats fragments, schemes, default ports, host case, query
 * order, characters that need encoding and trailing slashes. It also checks its command-line main,
 * which reads a file of links and prints one result per line.
 */
package crawler.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class HttpLinkNormalizerTest {

  /**
   * Uses the no-argument constructor, so neither the trailing slash nor query discarding is on.
   */
  private static String normalize(String link) throws Exception {
    return new HttpLinkNormalizer().normalize(link, "UTF-8");
  }

  @Test
  public void mainPrintsOneNormalizedLinkPerLine() throws Exception {
    File links = File.createTempFile("links", ".txt");
    links.deleteOnExit();
    // The first link exercises host case, the default port, a non-ASCII path, query order and a
    // fragment all at once; the second is fragment-only.
    Files.write(links.toPath(), "http://Example.com:80/é?b=2&a=1#x\n#top\n".getBytes(StandardCharsets.UTF_8));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // Output is captured as UTF-8 so that the encoded path compares exactly; the finally block
    // restores the real stream.
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      HttpLinkNormalizer.main(new String[]{links.getPath()});
    } finally {
      System.setOut(stdout);
    }
    // Line separators are mapped to "\n" so the comparison holds on every platform; "null" is what
    // is printed for the fragment-only link.
    assertEquals("http://example.com/%C3%A9?a=1&b=2\nnull\n", out.toString("UTF-8").replace(System.lineSeparator(), "\n"));
  }

  @Test
  public void normalizeRules() throws Exception {
    assertNull(normalize("#top"));
    // A scheme other than http or https gives null rather than an exception.
    assertNull(normalize("ftp://example.com/file"));
    assertEquals("http://example.com/page", normalize("http://example.com/page#part"));
    assertEquals("http://example.com/", normalize("http://example.com:80/"));
    assertEquals("https://example.com/", normalize("https://example.com:443/"));
    assertEquals("http://example.com:8080/", normalize("http://example.com:8080/"));
    // Pairs are sorted as text with duplicates kept, and the bare "c" is dropped: b=2&a=3&a=1&c
    // becomes a=1&a=3&b=2.
    assertEquals("http://example.com/?a=1&a=3&b=2", normalize("http://example.com/?b=2&a=3&a=1&c"));
    // Existing escapes and "+" in a query are left as they are.
    assertEquals("http://example.com/x?a=1&b=%2F+c", normalize("http://example.com/x?a=1&b=%2F+c"));
    // The space becomes %20 and é becomes its UTF-8 bytes %C3%A9.
    assertEquals("http://example.com/a%20b/%C3%A9", normalize("http://example.com/a b/é"));
    assertEquals("http://example.com/Page", normalize("http://Example.COM/Page"));
    // A second constructor argument of true drops the whole query.
    assertEquals("http://example.com/page", new HttpLinkNormalizer(false, true).normalize("http://example.com/page?b=1", "UTF-8"));
  }

  @Test
  public void appendTrailingSlashOnlyToFolders() throws Exception {
    HttpLinkNormalizer normalizer = new HttpLinkNormalizer(true, false);
    assertEquals("http://example.com/docs/", normalizer.normalize("http://example.com/docs", "UTF-8"));
    assertEquals("http://example.com/docs/index.html", normalizer.normalize("http://example.com/docs/index.html", "UTF-8"));
    // A slash is added to a last segment like "docs", but not to "index.html" or when a query
    // follows.
    assertEquals("http://example.com/docs?a=1", normalizer.normalize("http://example.com/docs?a=1", "UTF-8"));
  }

  /**
   * A scheme that java.net.URL does not know throws, unlike ftp, which returns null.
   */
  @Test(expected = MalformedURLException.class)
  public void malformedLinkThrows() throws Exception {
    normalize("httpx://a");
  }
}
