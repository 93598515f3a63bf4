/*
 * Keeps markers in two lists, one for errors and one for warnings, and creates each list only when
 * its first marker is added. Markers are added one at a time or merged in from another list. They
 * are removed either by matching against another list or by reading each marker's severity
 * attribute. The count and has-checks treat a null list as empty.
 */
package com.calveria.commons.treeviewer.decorator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class ProblemMarkerList {

	/**
	 * Null means no marker has been added yet. removeAll(List) resets an emptied list to null, but
	 * removeAll(ProblemMarkerList) leaves it empty.
	 */
	protected List<IMarker> errors;
	protected List<IMarker> warnings;

	public ProblemMarkerList() {
		super();
	}

	public boolean hasErrors() {
		if (this.errors != null && this.errors.size()>0) {
			return true;
		}
		return false;
	}

	public boolean hasWarnings() {
		if (this.warnings != null && this.warnings.size()>0) {
			return true;
		}
		return false;
	}

	public void addErrorMarker(IMarker errorMarker) {
		if (errorMarker == null) return;
		if (this.errors==null)
			this.errors = new ArrayList<IMarker>();
		this.errors.add(errorMarker);
	}

	public void addWarningMarker(IMarker warningMarker) {
		if (warningMarker == null) return;
		if (this.warnings==null)
			this.warnings = new ArrayList<IMarker>();
		this.warnings.add(warningMarker);
	}

	/**
	 * Duplicates are kept, so merging the same list twice doubles its markers.
	 */
	public void addAll(ProblemMarkerList list) {
		if (list != null) {
			if (list.errors != null) {
				if (this.errors == null) {
					this.errors = new ArrayList<IMarker>();
				}
				this.errors.addAll(list.errors);
			}
			if (list.warnings != null) {
				if (this.warnings == null) {
					this.warnings = new ArrayList<IMarker>();
				}
				this.warnings.addAll(list.warnings);
			}
		}
	}

	/**
	 * Removes every equal occurrence of each given marker.
	 */
	public void removeAll(ProblemMarkerList list) {
		if (list != null) {
			if (this.errors != null && list.errors != null) {
				this.errors.removeAll(list.errors);
			}
			if (this.warnings != null && list.warnings != null) {
				this.warnings.removeAll(list.warnings);
			}
		}
	}

	/**
	 * Each marker is routed by its current severity. A marker is skipped if its severity is not an
	 * Integer or if reading the attribute throws.
	 */
	public void removeAll(List<IMarker> markers) {
		if (markers == null) return;
		for (IMarker m : markers) {
			try {
				Object severity = m.getAttribute(IMarker.SEVERITY);
				if (severity instanceof Integer) {
					if (((Integer)severity) == IMarker.SEVERITY_ERROR) {
						if (this.errors != null) {
							// Only the first equal occurrence is removed.
							this.errors.remove(m);
							if (this.errors.size()==0)
								this.errors = null;
						}
					}
					else if (((Integer)severity) == IMarker.SEVERITY_WARNING) {
						if (this.warnings != null) {
							this.warnings.remove(m);
							if (this.warnings.size()==0)
								this.warnings = null;
						}
					}
				}
			} catch (CoreException e) {
			}
		}
	}

	public int getErrorCount(){
		return this.errors==null?0:this.errors.size();
	}
	public int getWarningCount(){
		return this.warnings==null?0:this.warnings.size();
	}

}
