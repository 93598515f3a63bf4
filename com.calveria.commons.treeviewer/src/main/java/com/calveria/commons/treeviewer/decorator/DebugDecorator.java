package com.calveria.commons.treeviewer.decorator;

import java.lang.reflect.Method;

import org.eclipse.jface.viewers.IColorDecorator;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Color;

/**
 * <p>
 * Decorator which adds the class name of the displayed element as a suffix.
 * </p>
 * <p>
 * Useful when editing the default item providers to see which of the
 * item provider class displays a given element.
 * </p>
 */
public class DebugDecorator implements ILightweightLabelDecorator, IColorDecorator {

  @Override
  public void decorate(Object element, IDecoration decoration) {
    String className = element.getClass().getCanonicalName();
    // Wrappers whose class name contains "ContextItemProvider" are labelled with the class of the
    // item provider they return instead of their own.
    if (className.indexOf("ContextItemProvider") >= 0) {
      try {
        // getDeclaredMethod finds only methods declared by the element's own class, not inherited
        // ones. Any failure is printed and the wrapper's name is kept.
        Method method = element.getClass().getDeclaredMethod("getJavaItemProvider");
        Object value = method.invoke(element);
        if (value != null) {
          className = value.getClass().getCanonicalName();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // The leading space keeps the class name apart from the existing label.
    decoration.addSuffix(" " + className);
  }

  @Override
  public void addListener(ILabelProviderListener listener) {
  }

  @Override
  public void dispose() {
  }

  /**
   * False means no property change forces the element to be decorated again.
   */
  @Override
  public boolean isLabelProperty(Object element, String property) {
    return false;
  }

  @Override
  public void removeListener(ILabelProviderListener listener) {
  }

  /**
   * Null leaves the default colours unchanged.
   */
  @Override
  public Color decorateBackground(Object element) {
    return null;
  }

  @Override
  public Color decorateForeground(Object element) {
    return null;
  }

}
