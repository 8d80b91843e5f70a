package crawler.fetch;

import java.io.IOException;
import java.util.List;

/**
 * Fetches the links of a crawl, one call a link.
 */
public interface Fetcher {

  /**
   * Returns the text of the page at the given link and adds the normalized links found in it to
   * links.
   */
  String fetch(String link, List<String> links) throws IOException;
}
