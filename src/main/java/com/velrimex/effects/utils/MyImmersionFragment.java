package com.velrimex.effects.utils;

import com.gyf.immersionbar.components.SimpleImmersionFragment;

/**
 * Base of the tab pages that style the status bar; each page sets it up in initImmersionBar().
 */
public abstract class MyImmersionFragment extends SimpleImmersionFragment {
}
