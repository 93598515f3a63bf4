package com.calveria.commons.treeviewer;

import com.calveria.commons.treeviewer.decorator.AntiLazyInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class TreeViewerUtil {
  protected static Log log = LogFactory.getLog(TreeViewerUtil.class);
  
  /**
   * Returns the TreePath for a TreeItem
   */
  public final static TreePath getTreePath(TreeItem treeItem) {
    // The assert only runs with assertions enabled; otherwise a null item skips the loop and gives
    // an empty path.
    assert(treeItem != null);
    List<Object> segments = new ArrayList<Object>();
    TreeItem it = treeItem;
    // Segments are collected leaf first and then reversed: C under B under A gives [C, B, A], then
    // [A, B, C].
    while (it != null) {
      segments.add(it.getData());
      it = it.getParentItem();
    }
    Collections.reverse(segments);
    return new TreePath(segments.toArray());
  }

  /**
   * Returns the TreePath for an IWrapper. Therefore, it calls getParent on every element of the TreePath.
   * Due to lazy loading, testFindItem is used because the TreeItem structure might not be completely up to date.
   */
  public final static TreePath getTreePath(IWrapper wrapper) {
    if (wrapper == null) {
      return null;
    }
    List<Object> segments = new ArrayList<Object>();
    Object current = wrapper;
    while ((current != null) && (current instanceof IWrapper)) {
      segments.add(current);
      current = ((IWrapper)current).getParent();
    }
    // A non-null value here is the first non-wrapper ancestor; its path comes from the viewer's
    // tree item, which may not exist yet under lazy loading.
    if (current != null) {
      try {
        // Throws ClassCastException if the wrapper is not an IDelegateItemProvider; the catch
        // below then keeps only the wrapper segments.
        Widget widget = ((IDelegateItemProvider)wrapper).getDelegatingItemProvider().getViewer().testFindItem(current);
        if (widget instanceof TreeItem) {
          TreePath treePath = getTreePath((TreeItem)widget);
          // The item path is appended backwards to match the leaf-first order: wrappers [W2, W1]
          // plus item path [R, X] give [W2, W1, X, R], reversed to [R, X, W1, W2].
          int start = treePath.getSegmentCount()-1;
          while(start >= 0) {
            segments.add(treePath.getSegment(start));
            start--;
          }
        }
      } catch (Exception ex) {
        // Failure is only logged; the path is still returned, just missing the ancestors above the
        // wrappers.
        Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Could not find the tree item of " + current + "! The tree path of " + wrapper + " is incomplete.", ex));
      }
    }
    Collections.reverse(segments);
    return new TreePath(segments.toArray(new Object[0]));
  }

  /**
   * Truncates <em>full</em> by the elements of <em>prefix</em> on the left. Both
   * full and prefix have to be non-null, and prefix has to be a prefix of full.

   * @param full the larger <code>TreePath</code>
   * @param prefix the prefix of <em>full</em>
   * @return <em>full</em> - <em>prefix</em>: <br>If full = ["A", "B", "C", "D"] and
   * prefix = ["A", "B"] then "truncate" returns ["C", "D"].<br> Now if full = ["A",
   * "B"] and prefix = ["A", "B"] then "truncate" returns [].
   * 
   */
  public final static TreePath truncate(TreePath full, TreePath prefix) {
    assert (full != null && prefix != null);
    assert (full.startsWith(prefix, null));

    // Equal lengths give an empty path; with assertions off, a longer prefix makes the size
    // negative and throws NegativeArraySizeException.
    Object[] segments = new Object[full.getSegmentCount() - prefix.getSegmentCount()];
    for (int i = prefix.getSegmentCount(); i < full.getSegmentCount(); ++i)
      segments[i - prefix.getSegmentCount()] = full.getSegment(i);
    return new TreePath(segments);
  }

  /**
   * <p>
   * Refreshes the wrapper in the viewer and schedules a job which indexes the tree items below it.
   * </p>
   * @param wrapper
   */
  public static void refresh(final IWrapper wrapper) {
  	if (wrapper == null) {
  		return;
  	}
  	// The wrapper must also be an IDelegateItemProvider, and below a DelegateItemProvider, or a
  	// ClassCastException is thrown.
  	final TreeViewer viewer = ((IDelegateItemProvider)wrapper).getDelegatingItemProvider().getViewer();
    // syncExec blocks until the UI thread has refreshed, so the indexing job is only created after
    // the viewer holds the new items.
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        viewer.refresh(wrapper);
      }
    });
    IDelegatingItemProvider delegatingItemProvider = ((DelegateItemProvider)wrapper).getDelegatingItemProvider();
    Assert.isNotNull(delegatingItemProvider);
    Job job = new Job("Index tree items for " + wrapper.getWrapped()) {
      
      @Override
      public boolean belongsTo(Object family) {
        // Matching no family keeps family-based cancel or join from selecting this job.
        return false;
      }
      
      public IStatus run(final IProgressMonitor monitor) {
        try {
          //index the elements below the wrapper
          final AntiLazyInitializer antiLazyInitializer = new AntiLazyInitializer(TreeViewerUtil.getTreePath(wrapper));
          antiLazyInitializer.run(monitor);
        } finally {
          // Runs even if indexing throws; in that case the exception propagates instead of
          // OK_STATUS.
          monitor.done();
        }
        return Status.OK_STATUS;
      }
    };
    // DECORATE is the lowest job priority, so indexing yields to other pending jobs.
    job.setPriority(Job.DECORATE);
    // Using the resource as scheduling rule keeps the job from running alongside jobs holding a
    // conflicting rule.
    if (wrapper.getWrapped() instanceof IResource) {
    	job.setRule(((IResource)wrapper.getWrapped()));
    }

    IWorkbenchPartSite site = delegatingItemProvider.getSite();
    Assert.isNotNull(site);
    
    // An unregistered job is never scheduled; a registered job is also left unscheduled when the
    // site has no progress service.
    if (delegatingItemProvider.registerIndexingJob(job)) {
      Object service = site.getAdapter(IWorkbenchSiteProgressService.class);
      if (service != null) {
        ((IWorkbenchSiteProgressService)service).schedule(job);
      }
    }
  }

}
