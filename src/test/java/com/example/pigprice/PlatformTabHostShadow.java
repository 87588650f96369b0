package com.example.pigprice;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the platform's TabHost run (see PlatformTabActivityShadow). */
@Implements(TabHost.class)
public class PlatformTabHostShadow extends ShadowViewGroup {
}
