package com.drareria.warningztl.prova;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
