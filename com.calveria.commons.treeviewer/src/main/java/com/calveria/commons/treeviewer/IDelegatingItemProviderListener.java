package com.calveria.commons.treeviewer;

/**
 * Delegating Item Provider listener which reacts to register and unregister events.
 */
public interface IDelegatingItemProviderListener {
  /**
   * DelegatingItemProvider has been registered.
   */
  public void delegatingRegistered(IDelegatingItemProvider delegatingItemProvider);
  /**
   * DelegatingItemProvider has been unregistered.
   */
  public void delegatingUnregistered(IDelegatingItemProvider delegatingItemProvider);
}
