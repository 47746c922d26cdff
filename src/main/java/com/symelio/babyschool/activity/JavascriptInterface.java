/*
 * Empty marker annotation; without @Retention it has class-file retention.
 */
package com.symelio.babyschool.activity;

public @interface JavascriptInterface {}
