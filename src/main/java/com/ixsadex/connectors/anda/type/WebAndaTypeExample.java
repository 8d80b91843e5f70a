/*
 * Runs the Web type from the command line. It prints the type's name, description and property
 * groups, then builds the type's fetcher by reflection from the trailing name=value arguments. It
 * fetches the first argument's link and prints the length of the text and each link that fetch
 * added to the list.
 */
package com.ixsadex.connectors.anda.type;

import com.ixsadex.connectors.anda.AndaType;

import crawler.fetch.Fetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the connector framework's part for the Web type: describes it, creates its fetcher with the
 * given properties and fetches one link.
 */
public class WebAndaTypeExample {

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.out.println("usage: java " + WebAndaTypeExample.class.getName() + " <link> [<property>=<value> ...]");
      System.exit(1);
    }

    AndaType type = new WebAndaType();
    System.out.println(type.getName() + ": " + type.getDescription());
    for (Map.Entry<String, String[]> group : type.getFetcherPropertyGroups().entrySet()) {
      System.out.println(group.getKey() + ": " + String.join(", ", group.getValue()));
    }

    Map<String, Object> properties = new HashMap<String, Object>();
    for (int i = 1; i < args.length; i++) {
      // The limit of 2 splits only at the first "=", so "a=b=c" gives name "a" and value "b=c".
      String[] nameValue = args[i].split("=", 2);
      properties.put(nameValue[0], nameValue[1]);
    }
    // This needs the fetcher class to declare a public constructor taking a Map; every value
    // passed is still a string.
    Fetcher fetcher = type.getFetcherClass().getConstructor(Map.class).newInstance(properties);

    List<String> links = new ArrayList<String>();
    String text = fetcher.fetch(args[0], links);
    System.out.println("Fetched " + text.length() + " characters from " + args[0]);
    for (String link : links) {
      System.out.println(link);
    }
  }
}
