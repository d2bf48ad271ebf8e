package com.norlerio.henterimusic.fragments;

import androidx.fragment.app.Fragment;

/**
 * The page type that MainPagerAdapter holds.
 */
public class BaseFragment extends Fragment {
}
