/*
 * A View.OnClickListener subtype that adds no methods of its own.
 */
package com.free.ads.listener;

import android.view.View;

public interface AdOnClickListener  extends View.OnClickListener {
}
