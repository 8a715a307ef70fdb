package com.fw.map;

import android.app.Fragment;

/**
 * Base of the map fragments (FMapView and the map it hosts), so a screen adds any of them as an
 * android.app.Fragment.
 */
public class FMapFragment extends Fragment {
}
