/*
 * Builds a lookup table from each HostState ordinal to a fixed case number (WEB 1, ERROR 2,
 * NOCONNECTION 3, LOADING 4), so a switch can branch on these numbers whatever the enum's
 * declaration order.
 */
package com.ixvoza.smhs.activities;

class HostStateSwitchMap {
  static final int[] $SwitchMap$com$vodafone$smhs$activities$HostState;

  static {
    $SwitchMap$com$vodafone$smhs$activities$HostState = new int[HostState.values().length];
    // Each entry has its own try, so a constant missing at run time raises NoSuchFieldError for
    // that entry only; its slot keeps the array default 0 and the other entries are still filled.
    try {
      $SwitchMap$com$vodafone$smhs$activities$HostState[HostState.WEB.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) { }
    try {
      $SwitchMap$com$vodafone$smhs$activities$HostState[HostState.ERROR.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) { }
    try {
      $SwitchMap$com$vodafone$smhs$activities$HostState[HostState.NOCONNECTION.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) { }
    try {
      $SwitchMap$com$vodafone$smhs$activities$HostState[HostState.LOADING.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) { }
  }
}
