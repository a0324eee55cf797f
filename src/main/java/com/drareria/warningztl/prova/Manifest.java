/*
 * Holds the app's custom maps-receive permission name as a constant.
 */
package com.drareria.warningztl.prova;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.drareria.warningztl.prova.permission.MAPS_RECEIVE";
  }
}
