/*
 * Base for list rows that render themselves: each subclass builds its own view in createView,
 * which ListElementAdapter calls for each position.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public abstract class ListElement implements Serializable {
    public abstract View createView(Context context);

}
