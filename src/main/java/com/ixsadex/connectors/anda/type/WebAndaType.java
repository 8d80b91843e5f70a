/*
 * Describes the Web connector type to its AndaType base: it names WebFetcher as the fetcher class,
 * lists the fetcher's configurable property names and sorts them under three headings, and
 * supplies fixed global properties plus overridden global defaults. Each method builds a new array
 * or map on every call, so a caller changing one result does not affect later calls.
 */
package com.ixsadex.connectors.anda.type;

import com.ixsadex.connectors.anda.AndaType;

import crawler.fetch.Fetcher;
import crawler.fetch.impl.http.WebFetcher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebAndaType extends AndaType {

  /**
   * Protected, so instances are made only from this package or subclasses; the name and
   * description go to the base class.
   */
  protected WebAndaType() {
    super("Web", "A fast and flexible web crawler with a number of options to control documents indexed.");
  }

  public Class<? extends Fetcher> getFetcherClass() {
    return WebFetcher.class;
  }

  /**
   * The flat list of 30 names must stay in step with getFetcherPropertyGroups, whose groups hold
   * the same names in the same order, split 16, 10 and 4.
   */
  public String[] getFetcherProperties() {
    return new String[]{"timeoutMS", "maxSizeBytes", "proxy", "allowAllCertificates", "credentialsFile", "sitemapURLs", "obeyRobots", "obeyRobotsDelay", "appendTrailingSlashToLinks", "discardLinkURLQueries", "defaultCharSet", "defaultMIMEType", "respectMetaEquivRedirects", "userAgentName", "userAgentEmail", "userAgentWebAddr", "filteringRootTags", "scrapeLinksBeforeFiltering", "includeTags", "includeTagClasses", "includeTagIDs", "includeSelectors", "excludeTags", "excludeTagClasses", "excludeTagIDs", "excludeSelectors", "tagFields", "tagIDFields", "tagClassFields", "selectorFields"};
  }

  /**
   * LinkedHashMap keeps the groups in insertion order: Fetcher, then Content Filtering, then
   * Content Selection.
   */
  public LinkedHashMap<String, String[]> getFetcherPropertyGroups() {
    return new LinkedHashMap<String, String[]>() {{
      put("Fetcher", new String[]{"timeoutMS", "maxSizeBytes", "proxy", "allowAllCertificates", "credentialsFile", "sitemapURLs", "obeyRobots", "obeyRobotsDelay", "appendTrailingSlashToLinks", "discardLinkURLQueries", "defaultCharSet", "defaultMIMEType", "respectMetaEquivRedirects", "userAgentName", "userAgentEmail", "userAgentWebAddr"});
      put("Content Filtering", new String[]{"filteringRootTags", "scrapeLinksBeforeFiltering", "includeTags", "includeTagClasses", "includeTagIDs", "includeSelectors", "excludeTags", "excludeTagClasses", "excludeTagIDs", "excludeSelectors"});
      put("Content Selection", new String[]{"tagFields", "tagIDFields", "tagClassFields", "selectorFields"});
    }};
  }

  /**
   * Security trimming is switched off and only the http and https URI schemes are allowed.
   */
  public Map<String, Object> getGlobalStaticProperties() {
    return new HashMap<String, Object>() {{
      put("enable_security_trimming", false);
      put("legalURISchemes", new String[]{"http", "https"});
    }};
  }

  public Map<String, Object> getGlobalOverriddenPropertyDefaults() {
    return new HashMap<String, Object>() {{
      put("restrictToTreeIgnoredHostPrefixes", new String[]{"www."});
      put("fetchDelayMSPerHost", true);
    }};
  }
}
