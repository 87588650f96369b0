package com.example.pigprice;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the platform's TabHost.TabSpec run (see PlatformTabActivityShadow). */
@Implements(TabHost.TabSpec.class)
public class PlatformTabSpecShadow {
}
