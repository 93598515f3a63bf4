/*
 * Forces lazily computed children into existence by walking the whole subtree below a root wrapper
 * depth first and calling getChildren on every reachable wrapper. run fetches the root's children,
 * then init recurses level by level, calling the getChildren helper for each wrapper. Each level
 * divides progress among its elements, and the walk checks for cancellation along the way. The
 * root comes either directly or as the last segment of a tree path; the path sets the prefix of
 * every child path passed to getChildren.
 */
package com.calveria.commons.treeviewer.decorator;

import com.calveria.commons.treeviewer.Activator;
import com.calveria.commons.treeviewer.IDelegateItemProvider;
import com.calveria.commons.treeviewer.IWrapper;

import java.util.ConcurrentModificationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TreePath;

/**
 * <p>
 * Ensures that all elements in the given tree are initialized through
 * getChildren().
 * </p>
 */
public class AntiLazyInitializer implements IRunnableWithProgress {
	
	/**
	 * Logging
	 */
  protected static Log log = LogFactory.getLog(AntiLazyInitializer.class);

  /**
   * wrapper
   */
  protected IWrapper rootWrapper = null;

  /**
   * Tree path for the wrapper.
   */
  protected TreePath treePath;

  /**
   * @param rootWrapper
   */
  public AntiLazyInitializer(IWrapper rootWrapper) {
    // Checked only when assertions are enabled; no other guard stops a null root.
    assert (rootWrapper != null);
    this.rootWrapper = rootWrapper;
  }

  /**
   * @param rootWrapperTreePath
   */
  public AntiLazyInitializer(TreePath rootWrapperTreePath) {
    // Retrieve the Wrapper from the TreePath
    assert (rootWrapperTreePath != null);
    Object object = rootWrapperTreePath.getLastSegment();
    // Unlike the assert above, this check always runs and throws when the last segment is not a
    // wrapper.
    Assert.isTrue(object instanceof IWrapper);
    this.rootWrapper = (IWrapper)object;
    this.treePath = rootWrapperTreePath;
  }

  public void run(IProgressMonitor monitor) {
    // Built from a wrapper alone, the path holds only the root, so child paths start at the root
    // and not at the viewer's top.
    if (this.treePath == null) {
      this.treePath = new TreePath(new Object[] { rootWrapper });
    }
    try {
      // Start is stored negated so that adding the end time gives the elapsed milliseconds, for
      // example -1000 plus 3500 gives 2500, reported as 2.5 sec.
      long start = -System.currentTimeMillis();
      if (log.isDebugEnabled()) { log.debug("Calculating AntiLazyInitializer for " + rootWrapper); }
      
      Object[] children = rootWrapper.getChildren(this.treePath);
      init(children, this.treePath, 0, monitor);
      if (log.isDebugEnabled()) { log.debug("Initialized AntiLazyInitializer for " + rootWrapper + " (" + count + " children)."); }
      
      start += System.currentTimeMillis();
      // Timing is logged only when the profiling system property is set, whatever its value.
      if (System.getProperty("profiling") != null) {
        Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, "Time to index tree: " + (start / 1000.) + "sec (wallclock)", null));
      }
    } catch (final ConcurrentModificationException cme) {
      //during init(...) the tree structure has been modified. This should not happen.
      log.error("Could not calculate children of " + rootWrapper + " !", cme);
      // The modification is logged and swallowed, so run still returns normally.
      Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "A problem has occurred in decoration. Please refresh projects manually.", cme));
    } catch (final OperationCanceledException oce) {
      Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, "Tree indexing cancelled. Search and decoration won't work in given tree. Close and reopen the view to reactivate.", oce));
      // Cancellation is rethrown so the caller sees it; the task name reset below is then skipped.
      throw oce;
    } 
    monitor.setTaskName("");
  }
  
  /**
   * Counts every element visited at all levels, including non-wrappers and skipped wrappers; it is
   * never reset, so reusing an instance keeps adding to it.
   */
  public int count = 0;
  
  protected void init(Object[] elements, TreePath parent, int level, IProgressMonitor monitor) throws OperationCanceledException {
    // An empty level still begins and ends a one-unit task so the parent's sub monitor gets
    // consumed.
    if (elements.length == 0) {
      monitor.beginTask("", 1);
      monitor.done();
      return;
    }
    if (monitor.isCanceled()) {
      throw new OperationCanceledException();
    }
    // Each element gets 1000 units, and each wrapper's subtree reports into a sub monitor worth
    // those 1000; three elements make a 3000-unit task.
    monitor.beginTask("", elements.length * 1000);
    try {
      for (Object obj : elements) {
        count++;
        if (obj instanceof IWrapper) {
          String text = "";
          try {
            // A failure to get text is only logged; text stays empty and the task name is left
            // unchanged.
            text = ((IDelegateItemProvider)obj).getText(((IDelegateItemProvider)obj).getWrapped());
          } catch (Exception ex) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, obj + " does not provide text! This MUST be fixed.", ex));
          }
          if ((text != null) && (text.length() > 0)) {
            monitor.setTaskName("Computing children of " + text);
          }
          IWrapper wrapper = (IWrapper)obj;
          if (wrapper instanceof IDelegateItemProvider) {
            // A wrapper without a delegating provider is skipped together with its whole subtree,
            // after it has been counted.
            if (((IDelegateItemProvider)wrapper).getDelegatingItemProvider() == null) {
              continue;
            }
          }
          TreePath currentTreePath = parent.createChildPath(wrapper);
          try {
            if (monitor.isCanceled()) {
              throw new OperationCanceledException();
            }
            Object[] children = getChildren(wrapper, currentTreePath, level, monitor);
            // A concurrent modification inside one subtree abandons only that subtree; siblings
            // are still visited.
            init(children, currentTreePath, level + 1, new SubProgressMonitor(monitor, 1000));
          } catch (final ConcurrentModificationException cme) {
          }
        }
      }
    } finally {
      monitor.done();
    }
  }
  
  int childCount = 0;
  protected Object[] getChildren(IWrapper wrapper, TreePath treePath, int level, IProgressMonitor monitor) throws OperationCanceledException {
    Object[] ret = wrapper.getChildren(treePath);
    
    // Because count is incremented before this call, the check fires whenever the running total is
    // a multiple of 1000, such as at 1000 or 2000.
    if (count % 1000 == 0) { //check every 1000 elements if process is canceled
      if (monitor.isCanceled()) {
        throw new OperationCanceledException();
      }
      if (log.isDebugEnabled()) { log.debug ("Got " + count + " children so far"); } 
    }
    
    return ret;
  }
}
