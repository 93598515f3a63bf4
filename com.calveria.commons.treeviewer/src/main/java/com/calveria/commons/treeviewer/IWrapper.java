/*
 * Contract for a tree node that wraps another object: it exposes the wrapped object, its parent
 * and its children for a given TreePath, carries error and warning counts and category lists, and
 * holds a dispatcher id that callers can read and replace.
 */
package com.calveria.commons.treeviewer;

import java.util.List;

import org.eclipse.jface.viewers.TreePath;

public interface IWrapper {
  public void dispose();
  public boolean hasChildren(TreePath treepath);
  public Object getWrapped();
  public Object getParent();
  public Object[] getChildren(TreePath treepath);
  public Object[] doGetChildren(TreePath treepath);
  public void addErrorAndWarningCount(int errorCount, int warningCount);
  public int getErrorCount();
  public int getWarningCount();
  public List<IDelegateItemProvider> getEmptyCategories();
  public List<IDelegateItemProvider> getCategories();
  public boolean isCategory();
  
  public Integer getDispatcherId();
  public void setDispatcherId(Integer dispatcherId);
}
