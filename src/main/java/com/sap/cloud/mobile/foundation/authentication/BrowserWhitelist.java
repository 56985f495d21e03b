package com.sap.cloud.mobile.foundation.authentication;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** A container class for browser details whitelist. */
public class BrowserWhitelist implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * The constructor copies the list, so later changes to the caller's list have no effect. A null
   * list throws NullPointerException.
   */
  private LinkedList<BrowserDetails> whitelistedBrowsers;

  /**
   * Gets the default whitelist of browsers. The default whitelist comprises Chrome, Firefox, Samsung Browser, and Edge.
   *
   * @return default whitelist of browsers
   */
  public static BrowserWhitelist getDefault() {
    LinkedList<BrowserDetails> defaultBrowsers = new LinkedList<>();
    defaultBrowsers.add(BrowserDetails.chrome());
    defaultBrowsers.add(BrowserDetails.firefox());
    defaultBrowsers.add(BrowserDetails.samsungBrowser());
    defaultBrowsers.add(BrowserDetails.edge());
    return new BrowserWhitelist(defaultBrowsers);
  }

  /**
   * Creates a new whitelist of browsers.
   *
   * @param browserWhitelist List of whitelisted browsers
   */
  public BrowserWhitelist(List<BrowserDetails> browserWhitelist) {
    whitelistedBrowsers = new LinkedList<>(browserWhitelist);
  }

  /**
   * Is this browser whitelisted? The browser details version string will be checked against the version of the
   * whitelisted browser. The whitelisted version is required to be less than or equal to the version of the details.
   * If the a whitelisted browser does not have a version specified, then the version check will always pass.
   *
   * @param browserDetails browser details
   * @return true if browser is allowed, otherwise false
   */
  public boolean isAllowed(BrowserDetails browserDetails){
    for (BrowserDetails whitelistedBrowser : whitelistedBrowsers) {
      // A match needs the same package name, element-wise equal signature arrays (order matters)
      // and a passing version check. The first matching entry wins.
      if (whitelistedBrowser.getPackageName().equals(browserDetails.getPackageName()) &&
        Arrays.equals(whitelistedBrowser.getSignatures(), browserDetails.getSignatures()) &&
        compareVersions(whitelistedBrowser.getVersion(), browserDetails.getVersion()))
        return true;
    }
    return false;
  }

  /**
   * Compares whitelisted verison with candidate version, returning true if the whitelisted version is less than or
   * equal to the candidate version.
   * @param whitelistedVersion whitelisted version
   * @param candidateVersion candidate version
   * @return true if whitelisted version <= candidate version
   */
  private boolean compareVersions(String whitelistedVersion, String candidateVersion){
    if (whitelistedVersion == null)
      return true;
    if (candidateVersion == null)
      return false;

    // Break versions into array of labels (by removing all non-numeric chars)
    String[] whitelistedElements = whitelistedVersion.split("[^0-9]+(?=[0-9]|$)");
    String[] candidateElements = candidateVersion.split("[^0-9]+(?=[0-9]|$)");

    // Remove first element if it is empty from split
    whitelistedElements = removeFirstElementIfEmpty(whitelistedElements);
    candidateElements = removeFirstElementIfEmpty(candidateElements);

    for (int i = 0; i < whitelistedElements.length; i++){
      // An element too large for an int, or an empty version string left as [""], makes parseInt
      // throw NumberFormatException.
      int whitelistedIntPart = Integer.parseInt(whitelistedElements[i]);

      // If we reach the end of the candidate version, only return true if all whitelisted elements are 0.
      // This makes it so that "4" in the whitelist matches both "4.0" and "4", but 4.1 does not match "4.0"
      if (i == candidateElements.length)
        return onlyHasZeroesStartingAt(whitelistedElements, i);

      int candidateIntPart = Integer.parseInt(candidateElements[i]);

      // If the whitelisted version's element is less than the candidate version, it is allowed.
      if (whitelistedIntPart < candidateIntPart)
        return true;

      // If the whitelisted version's element is greater than the candidate version, it is not allowed.
      if (whitelistedIntPart > candidateIntPart)
        return false;

      // If parts equal, continue to next element.
    }
    // All whitelisted elements were equal, so extra candidate elements are allowed. For example,
    // "4.0" allows "4.0.1".
    return true;
  }

  /**
   * Removes the first element of the given array if it is an empty string.
   * This could happen if the string split in {@link #compareVersions(String, String)} prepends
   * an empty string (if the split term is removed from the beginning of the string).
   * @param elements array to remove first element from
   * @return array with first element removed if it is an empty string, otherwise returns original array
   */
  private String[] removeFirstElementIfEmpty(String[] elements){
    // A lone empty element is kept, because removing it would leave an empty array.
    if (elements.length > 1 && elements[0].isEmpty())
      return Arrays.copyOfRange(elements, 1, elements.length);
    return elements;
  }

  /**
   * Checks if the given array only contains zeroes starting at the given index. All elements are parsed as integers
   * and compared against zero.
   * @param array array to check elements of
   * @param fromIndex index to start checking from (inclusive)
   * @return true if the array only contains zeroes starting from the given index, otherwise false
   */
  private boolean onlyHasZeroesStartingAt(String[] array, int fromIndex){
    for (int i = fromIndex; i < array.length; i++) {
      if (Integer.parseInt(array[i]) != 0)
        return false;
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("{ ");
    for (int i = 0; i < whitelistedBrowsers.size(); i++) {
      BrowserDetails browser = whitelistedBrowsers.get(i);
      builder.append(browser.toString());
      if (i + 1 < whitelistedBrowsers.size()) {
        builder.append(", ");
      }
    }
    builder.append(" }");
    return builder.toString();
  }
}
