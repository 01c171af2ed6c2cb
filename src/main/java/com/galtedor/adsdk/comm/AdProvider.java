/*
 * Holds an int relType and a growable, initially empty lastIds list.
 */
package com.galtedor.adsdk.comm;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class AdProvider {
    public int relType;
    public ArrayList<String> lastIds = new ArrayList<>();


}
