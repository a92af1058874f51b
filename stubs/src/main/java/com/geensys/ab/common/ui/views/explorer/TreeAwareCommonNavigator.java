/*
 * Stand-in for the maker's AUTOSAR tool (com.geensys.ab), which no registry serves:
 * its resource navigator, a common navigator (registered as the view
 * com.geensys.ab.treeviewer.physical showing the workspace's resources).
 */
package com.geensys.ab.common.ui.views.explorer;

import org.eclipse.ui.navigator.CommonNavigator;

public class TreeAwareCommonNavigator extends CommonNavigator {
}
