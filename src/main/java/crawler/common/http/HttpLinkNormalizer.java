package crawler.common.http;

import crawler.common.util.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Turns raw link strings into a canonical form so the same page reached by different spellings
 * yields one string.
 */
public class HttpLinkNormalizer {

  private boolean appendTrailingSlash;

  private boolean discardLinkURLQueries;

  public HttpLinkNormalizer() {
    this(false, false);
  }

  public HttpLinkNormalizer(boolean appendTrailingSlash, boolean discardLinkURLQueries) {
    this.appendTrailingSlash = appendTrailingSlash;
    this.discardLinkURLQueries = discardLinkURLQueries;
  }

  /**
   * Returns null for fragment-only links and for links not starting with "http"; fragments are cut
   * off, default ports dropped and query parameters sorted.
   */
  public String normalize(String origURL, String charSet) throws MalformedURLException, UnsupportedEncodingException {
    // Drop internal link states
    int hashIdx = origURL.indexOf('#');
    if (hashIdx == 0) {
      return null;
    }

    // Allow only http and https urls
    if (origURL.startsWith("http") || origURL.startsWith("https")) {

      if (hashIdx > -1) {
        origURL = origURL.substring(0, hashIdx);
      }

      // Add trailing slash if necessary
      if (!origURL.endsWith("/") && appendTrailingSlash) {
        int lastPeriod = origURL.lastIndexOf('.');
        int lastSlash = origURL.lastIndexOf('/');
        int qMarkAmp = Math.max(origURL.lastIndexOf('?'), origURL.lastIndexOf('&'));
        // No last period or any query string ==> assume that URL is a folder
        if (lastPeriod == -1 && qMarkAmp == -1) {
          origURL += "/";
        } else // No last slash or any query string ==> assume that last path seg is the name of a  folder
        {
          if (lastSlash == -1 && qMarkAmp == -1) {
            origURL += "/";
          } else // Last slash is after period ==> assume last path seg is folder
          {
            if (lastPeriod < lastSlash && qMarkAmp < lastSlash) {
              origURL += "/";
            }
          }
        }
      }

      URL url = new URL(origURL);

      boolean includePort = false;

      // Port 80 for http and 443 for https are the defaults, so only other explicit ports are
      // kept; -1 means no port was given.
      if (url.getProtocol().equalsIgnoreCase("http")) {
        if (url.getPort() != -1) {
          if (url.getPort() != 80) {
            includePort = true;
          }
        }
      } else if (url.getProtocol().equalsIgnoreCase("https")) {
        if (url.getPort() != -1) {
          if (url.getPort() != 443) {
            includePort = true;
          }
        }
      } else {
        if (url.getPort() != -1) {
          includePort = true;
        }
      }

      /* Preserve all query characters but ensure that they are uniquely encoded and ordered */
      String query;
      if (null == url.getQuery()) query = "";
      else {
        query = sortQuery(url.getQuery(), charSet);
        if (query.isEmpty()) query = "";
        else query = "?" + query;
      }

      // The host is lower-cased and the path encoded by Utils; the query is left out entirely when
      // discardLinkURLQueries is set.
      return url.getProtocol() + "://" + url.getHost().toLowerCase(Locale.ROOT) + (includePort ? (":" + url.getPort()) : "") + Utils.encodeURL(url.getPath() + (discardLinkURLQueries ? "" : query));
    } else {
      return null;
    }
  }

  /**
   * Example: "b=2&a=3&a=1" becomes "a=1&a=3&b=2"; names are ordered by the TreeMap and values by
   * sorting, and pairs with a null name or value are skipped.
   */
  public static String sortQuery(String query, String charSet) throws UnsupportedEncodingException {

    List<NameValuePair> nvps = URLEncodedUtils.parse(query, Charset.forName(charSet));
    Map<String, List<String>> params = new TreeMap<String, List<String>>();

    // Group by names; collect values
    for (NameValuePair nvp : nvps) {
      String name = nvp.getName();
      String value = nvp.getValue();

      if (null != name && null != value) {

        if (!params.containsKey(name)) {
          params.put(name, new ArrayList<String>());
        }
        params.get(name).add(value);
      }
    }

    StringBuilder sb = new StringBuilder();

    int index = 0;

    for (Map.Entry<String, List<String>> param : params.entrySet()) {

      String name = URLEncoder.encode(param.getKey(), charSet);

      List<String> values = param.getValue();
      // Sort the values
      Collections.sort(values);

      for (int j = 0; j < values.size(); j++) {

        String value = values.get(j);

        // Values are never null here because null values were filtered while grouping.
        if (null != value) {

          sb.append(name).append("=").append(URLEncoder.encode(value, charSet));
          // Add param separator
          if (j < values.size() - 1) {
            sb.append("&");
          }
        }
      }

      // The separator between names depends on the position among all names, so no trailing "&" is
      // written.
      if (index < params.size() - 1) {
        sb.append("&");
      }
      ++index;
    }

    return sb.toString();
  }

  /**
   * Prints the normalized form of each line in the given file, decoded as UTF-8; a line that is
   * rejected prints "null".
   */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.out.println("usage: java " + HttpLinkNormalizer.class.getName() + " <file-name>");
      System.exit(1);
    }

    HttpLinkNormalizer normalizer = new HttpLinkNormalizer(false, false);
    String link;

    try (BufferedReader br = new BufferedReader(new FileReader(args[0], Charset.forName("UTF-8")))) {
      while (null != (link = br.readLine())) {
        System.out.println(normalizer.normalize(link, "UTF-8"));
      }
    }
  }
}
