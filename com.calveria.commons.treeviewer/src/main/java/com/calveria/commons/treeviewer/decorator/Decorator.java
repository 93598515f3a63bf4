/*
 * Lightweight decorator that places an error or warning overlay in the bottom-left corner of
 * wrapper nodes, choosing it from StructuralTree.getHighestSeverity. The two overlay descriptors
 * are built lazily from the plugin bundle's root entry and cached in static fields, so every
 * instance shares them. Non-wrapper elements are not decorated, and the font and color hooks leave
 * labels unchanged.
 */
package com.calveria.commons.treeviewer.decorator;

import com.calveria.commons.treeviewer.Activator;
import com.calveria.commons.treeviewer.IWrapper;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorDecorator;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IFontDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * <p>
 * Decorator which adds error and warning overlays from the icons/decorators directory.
 * </p>
 */
public class Decorator implements ILightweightLabelDecorator, IFontDecorator, IColorDecorator {
	protected static Log log = LogFactory.getLog(Decorator.class);
  /**
   * Image descriptor which contains a warning overlay.
   * @see #decorate(Object, IDecoration)
   */
  protected static ImageDescriptor warningOverlayImageDescriptor = null;

  /**
   * Image descriptor which contains an error overlay.
   * @see #decorate(Object, IDecoration)
   */
  protected static ImageDescriptor errorOverlayImageDescriptor = null;

  /**
   * <p>
   * Each <code>IWrapper</code> is examined for the highest severity.
   * The highest severity is applied to the wrapped item.
   * </p>
   * @see StructuralTree#getHighestSeverity(IWrapper)
   * @see #errorOverlayImageDescriptor
   * @see #warningOverlayImageDescriptor
   */
  @Override
  public void decorate(Object element, IDecoration decoration) {
    if (element instanceof IWrapper) {
      // Only exact matches with the error and warning marker severities produce an icon.
      int severity = StructuralTree.getHighestSeverity((IWrapper)element);
      if (severity == IMarker.SEVERITY_ERROR) {
        if (errorOverlayImageDescriptor == null) {
          URL url = null;
          try {
            // The icon path is resolved relative to the bundle's root entry; a malformed URL
            // leaves url null, and it is passed on as is.
            URL pluginURL = Activator.getDefault().getBundle().getEntry("/");
            url = new URL(pluginURL, Activator.ERROR_DECORATOR);
          } catch (MalformedURLException e) {
          }
          // Created on the first error decoration and reused for every later one.
          errorOverlayImageDescriptor = ImageDescriptor.createFromURL(url);
        }
        decoration.addOverlay(errorOverlayImageDescriptor, IDecoration.BOTTOM_LEFT);
      } else if (severity == IMarker.SEVERITY_WARNING) {
        if (warningOverlayImageDescriptor == null) {
          URL url = null;
          try {
            URL pluginURL = Activator.getDefault().getBundle().getEntry("/");
            url = new URL(pluginURL, Activator.WARNING_DECORATOR);
          } catch (MalformedURLException e) {
          }
          warningOverlayImageDescriptor = ImageDescriptor.createFromURL(url);
        }
        decoration.addOverlay(warningOverlayImageDescriptor, IDecoration.BOTTOM_LEFT);
      } else {
        // Any other severity, such as info or no problem, gets a null overlay in the same corner.
        decoration.addOverlay(null, IDecoration.BOTTOM_LEFT);
      }
    }
  }

  /**
   * Listener registration is ignored, so this decorator never notifies viewers of label changes
   * itself.
   */
  @Override
  public void addListener(ILabelProviderListener listener) {
  }

  @Override
  public void dispose() {
  }

  /**
   * No property change ever requires this decorator to relabel an element.
   */
  public boolean isLabelProperty(Object element, String property) {
    return false;
  }

  public void removeListener(ILabelProviderListener listener) {
  }

  /**
   * Null leaves the viewer's font and colors unchanged for every element.
   */
  public Font decorateFont(Object element) {
    return null;
  }

  public Color decorateBackground(Object element) {
    return null;
  }

  public Color decorateForeground(Object element) {
    return null;
  }
}
