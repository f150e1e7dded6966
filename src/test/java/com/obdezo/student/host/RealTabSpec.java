package com.obdezo.student.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host set-up: lets Android's own TabHost.TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
