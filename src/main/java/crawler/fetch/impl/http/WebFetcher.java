package crawler.fetch.impl.http;

import crawler.common.http.HttpLinkNormalizer;
import crawler.fetch.Fetcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Stand-in for the full web fetcher: it fetches http and https links and applies only the
 * properties timeoutMS, maxSizeBytes, defaultCharSet, appendTrailingSlashToLinks and
 * discardLinkURLQueries. Robots, sitemaps, credentials, proxy, certificates, meta refresh, user
 * agent, content filtering and selection are not done here.
 */
public class WebFetcher implements Fetcher {

  /**
   * The value may be quoted or not. It ends at a quote, whitespace or ">".
   */
  private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

  private CloseableHttpClient client;

  private int maxSizeBytes;

  private Charset defaultCharSet;

  private HttpLinkNormalizer normalizer;

  /**
   * The properties are keyed by the names of WebAndaType.getFetcherProperties; a value may be a
   * string, and one not given leaves the client's own default.
   */
  public WebFetcher(Map<String, Object> properties) {
    // -1 is the client's own default: no timeout of its own
    int timeoutMS = Integer.parseInt(property(properties, "timeoutMS", "-1"));
    // One timeout covers connecting, waiting for a pooled connection and reading.
    client = HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(timeoutMS).setConnectionRequestTimeout(timeoutMS).setSocketTimeout(timeoutMS).build()).build();
    // The Integer.MAX_VALUE default makes readNBytes read to the end of the body.
    maxSizeBytes = Integer.parseInt(property(properties, "maxSizeBytes", "" + Integer.MAX_VALUE));
    defaultCharSet = Charset.forName(property(properties, "defaultCharSet", "UTF-8"));
    normalizer = new HttpLinkNormalizer(Boolean.parseBoolean(property(properties, "appendTrailingSlashToLinks", "false")), Boolean.parseBoolean(property(properties, "discardLinkURLQueries", "false")));
  }

  /**
   * Applies toString so non-string values are accepted too.
   */
  private static String property(Map<String, Object> properties, String name, String defaultValue) {
    Object value = properties.get(name);
    return null == value ? defaultValue : value.toString();
  }

  public String fetch(String link, List<String> links) throws IOException {
    String text;
    Charset charSet;
    // Closes the response and stream on each fetch. The client is kept and reused.
    try (CloseableHttpResponse response = client.execute(new HttpGet(link)); InputStream in = response.getEntity().getContent()) {
      ContentType contentType = ContentType.getLenient(response.getEntity());
      // A charset in Content-Type wins over defaultCharSet. The chosen one is also handed to the
      // normalizer.
      charSet = null == contentType || null == contentType.getCharset() ? defaultCharSet : contentType.getCharset();
      // The cut falls on bytes, so it may split a multi-byte character. With 10, the test gets "<a
      // href=\"l".
      text = new String(in.readNBytes(maxSizeBytes), charSet);
    }

    // Fragment-only links are handed on as they are, so that the normalizer drops them
    URL base = new URL(link);
    Matcher matcher = HREF.matcher(text);
    while (matcher.find()) {
      // Only the "&amp;" entity is undone before resolving.
      String href = matcher.group(1).replace("&amp;", "&");
      try {
        // Relative links resolve against the fetched link. The normalizer returns null for links
        // it drops, such as mailto, ftp or fragment-only ones.
        String normalized = normalizer.normalize(href.startsWith("#") ? href : new URL(base, href).toString(), charSet.name());
        if (null != normalized) {
          links.add(normalized);
        }
      } catch (MalformedURLException e) {
        // A link that the normalizer rejects is left out
      }
    }
    return text;
  }
}
