/*
 * Stand-in for the maker's AUTOSAR tool (com.geensys.ab), which no registry serves:
 * the navigators of its logical (model) views, common navigators.
 */
package com.geensys.ab.treeviewer.navigators;

import com.geensys.ab.common.ui.views.explorer.TreeAwareCommonNavigator;

public class LogicalCommonNavigator extends TreeAwareCommonNavigator {
}
