/*
 * Collects problem-marker changes per object in two maps, one for added markers and one for
 * removed markers, each value being a ProblemMarkerList that keeps errors apart from warnings.
 * Each of the four recording methods creates an object's list on its first marker, and the getters
 * hand out the maps themselves, not copies. Keys are matched by equals and hashCode.
 */
package com.calveria.commons.treeviewer.decorator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;

public class MarkerDelta {
  protected Map<Object, ProblemMarkerList> addedMarkers;
  protected Map<Object, ProblemMarkerList> removedMarkers;
  public MarkerDelta() {
    addedMarkers = new HashMap<Object, ProblemMarkerList>();
    removedMarkers = new HashMap<Object, ProblemMarkerList>();
  }
  
  public void addErrorMarker(Object obj, IMarker marker) {
    ProblemMarkerList list = addedMarkers.get(obj);
    if (list == null) {
      list = new ProblemMarkerList();
      addedMarkers.put(obj, list);
    }
    list.addErrorMarker(marker);
  }
  
  public void addWarningMarker(Object obj, IMarker marker) {
    ProblemMarkerList list = addedMarkers.get(obj);
    if (list == null) {
      list = new ProblemMarkerList();
      addedMarkers.put(obj, list);
    }
    list.addWarningMarker(marker);
  }

  /**
   * A removal is recorded in the removed map through the list's add methods; it does not cancel an
   * earlier addition, so the same marker can appear in both maps.
   */
  public void removeErrorMarker(Object obj, IMarker marker) {
    ProblemMarkerList list = removedMarkers.get(obj);
    if (list == null) {
      list = new ProblemMarkerList();
      removedMarkers.put(obj, list);
    }
    list.addErrorMarker(marker);
  }
  
  public void removeWarningMarker(Object obj, IMarker marker) {
    ProblemMarkerList list = removedMarkers.get(obj);
    if (list == null) {
      list = new ProblemMarkerList();
      removedMarkers.put(obj, list);
    }
    list.addWarningMarker(marker);
  }
  
  public Map<Object, ProblemMarkerList> getAddedMarkers() {
    return this.addedMarkers;
  }
  
  public Map<Object, ProblemMarkerList> getRemovedMarkers() {
    return this.removedMarkers;
  }

  /**
   * True as soon as either map holds one object, even if the other is empty.
   */
  public boolean hasContent() {
    if ((addedMarkers.size() > 0) || (removedMarkers.size() > 0)) {
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Reports the object identity and the number of affected objects per map, not the number of
    // markers.
    sb
      .append("MarkerDelta")
        .append(" ")
        .append("(")
        .append(super.toString())
        .append(")")
      .append(" ")
      .append("Objects with added errors or warnings")
        .append(": ")
        .append(addedMarkers.size())
      .append(" / ")
      .append("objects with removed errors or warnings")
        .append(": ")
        .append(removedMarkers.size());
    return sb.toString();
  }
}
