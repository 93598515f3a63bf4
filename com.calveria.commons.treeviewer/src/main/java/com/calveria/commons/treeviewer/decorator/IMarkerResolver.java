/*
 * Maps a problem marker, or a marker delta, to the object it belongs to.
 */
package com.calveria.commons.treeviewer.decorator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;

public interface IMarkerResolver {
  public Object getObjectFromMarker(IMarker marker);
  public Object getObjectFromMarkerDelta(IMarkerDelta markerDelta);
}
