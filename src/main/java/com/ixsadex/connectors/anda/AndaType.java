package com.ixsadex.connectors.anda;

import crawler.fetch.Fetcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A crawler type as the connector framework sees it: a name and description, and the fetcher
 * class with the properties that configure it.
 */
public abstract class AndaType {

  private String name;

  private String description;

  protected AndaType(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Callers build the fetcher by reflection through a public constructor taking a Map of
   * properties.
   */
  public abstract Class<? extends Fetcher> getFetcherClass();

  public abstract String[] getFetcherProperties();

  /**
   * Kept in insertion order. For WebAndaType the tests require each name from getFetcherProperties
   * to stand in exactly one group.
   */
  public abstract LinkedHashMap<String, String[]> getFetcherPropertyGroups();

  public abstract Map<String, Object> getGlobalStaticProperties();

  public abstract Map<String, Object> getGlobalOverriddenPropertyDefaults();
}
