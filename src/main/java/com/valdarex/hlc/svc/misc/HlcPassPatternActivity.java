/*
 * Adds nothing to HlcBaseActivity; all of its behavior comes from the base class.
 */
package com.valdarex.hlc.svc.misc;

import com.valdarex.hlc.base.activity.HlcBaseActivity;

public class HlcPassPatternActivity extends HlcBaseActivity {
}
