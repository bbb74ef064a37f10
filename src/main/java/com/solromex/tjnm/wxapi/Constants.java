/*
 * Groups three static string constants for the wxapi package.
 */
package com.solromex.tjnm.wxapi;

public class Constants
{
  public static final String APP_ID = "YOUR_APP_ID";
  public static final String MCH_ID = "YOUR_MCH_ID";
  public static final String API_KEY = "YOUR_API_KEY";
}
