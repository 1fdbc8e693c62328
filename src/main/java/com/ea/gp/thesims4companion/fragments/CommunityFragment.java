package com.ea.gp.thesims4companion.fragments;

/**
 * The community's newest tab. The community behaviour (shared filters, the return from an item) lives
 * in GalleryFragment, keyed on the parent CommunityTabFragment.
 */
public class CommunityFragment extends GalleryFragment {
}
