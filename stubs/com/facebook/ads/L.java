/* Stand-in for the ad service's SDK: it serves no ad. Only the names and members that the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Native ad view: it stays empty. */
public class L extends View {
    public L(Context context, Q ad, M.a height) {
        super(context);
    }
}
