/*
 * Checks the Web type's property groups against its fetcher properties. It also runs the type's
 * fetcher against a local HTTP server that serves one fixed page, and checks both the text
 * returned and the links it collects.
 */
package com.ixsadex.connectors.anda.type;

import static org.junit.Assert.assertEquals;

import com.ixsadex.connectors.anda.AndaType;
import com.sun.net.httpserver.HttpServer;

import crawler.fetch.Fetcher;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class WebAndaTypeTest {

  @Test
  public void everyFetcherPropertyStandsInOneGroup() {
    AndaType type = new WebAndaType();
    List<String> grouped = new ArrayList<String>();
    for (String[] group : type.getFetcherPropertyGroups().values()) {
      grouped.addAll(Arrays.asList(group));
    }
    // Counting over the flattened groups catches a property left out (count 0) or listed twice
    // (count 2); names that appear in groups but not among the properties go unchecked.
    for (String property : type.getFetcherProperties()) {
      assertEquals(property, 1, grouped.stream().filter(property::equals).count());
    }
  }

  @Test
  public void fetcherFetchesPageAndNormalizesLinks() throws Exception {
    // The four links are an entity-escaped query, a relative folder path, a fragment-only link and
    // a mailto link.
    byte[] page = "<a href=\"list?b=2&amp;a=1\"> <a href='Sub/Dir'> <a href=\"#top\"> <a href=\"mailto:a@example.com\">".getBytes(StandardCharsets.UTF_8);
    // Port 0 lets the system choose a free port, which getAddress reads back below.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
      exchange.sendResponseHeaders(200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      AndaType type = new WebAndaType();
      Map<String, Object> properties = new HashMap<String, Object>();
      properties.put("appendTrailingSlashToLinks", "true");
      List<String> links = new ArrayList<String>();
      Fetcher fetcher = type.getFetcherClass().getConstructor(Map.class).newInstance(properties);
      assertEquals(new String(page, StandardCharsets.UTF_8), fetcher.fetch(base + "index.html", links));
      // The query comes back sorted with "&amp;" decoded, and Sub/Dir gets a slash from
      // appendTrailingSlashToLinks; the fragment and mailto links are not added.
      assertEquals(Arrays.asList(base + "list?a=1&b=2", base + "Sub/Dir/"), links);

      // The same map is reused, so the trailing slash setting still holds while the read is cut to
      // ten bytes.
      properties.put("maxSizeBytes", "10");
      fetcher = type.getFetcherClass().getConstructor(Map.class).newInstance(properties);
      // Ten bytes of this ASCII page are exactly the ten characters shown.
      assertEquals("<a href=\"l", fetcher.fetch(base, new ArrayList<String>()));
    } finally {
      // A delay of 0 stops the server without waiting for open exchanges.
      server.stop(0);
    }
  }
}
