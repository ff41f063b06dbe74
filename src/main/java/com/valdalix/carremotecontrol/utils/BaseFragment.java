package com.valdalix.carremotecontrol.utils;

import androidx.fragment.app.Fragment;

/**
 * Common base of the home, light and sound fragments.
 */
public class BaseFragment extends Fragment {
}
