package com.example.pigprice;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's own TabActivity shadow keeps a fake TabHost; this one implements nothing, so the
 * platform's tab code runs, as on a phone. Listed in robolectric.properties.
 */
@Implements(TabActivity.class)
public class PlatformTabActivityShadow extends ShadowActivityGroup {
}
