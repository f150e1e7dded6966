package com.obdezo.student.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host set-up: lets Android's own TabHost run, as on a device (Robolectric's shadow makes no tabs). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
