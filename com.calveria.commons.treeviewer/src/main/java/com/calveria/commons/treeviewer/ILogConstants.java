/*
 * Shared string constants for log messages. Entries ending in ": " are prefixes that expect a
 * value, such as a field, job or thread, to be appended after them. Entries ending in "." are
 * complete messages on their own. The first group covers synchronization, fields, iteration and
 * access, and the second covers jobs, display execution and threads.
 */
package com.calveria.commons.treeviewer;

public interface ILogConstants {
  public final static String INITIALIZED = "Initialized: ";
  public final static String ENTERING = "Entering.";
  public final static String EXITED = "Exited.";
  public final static String SYNCHRONIZING = "Synchronizing: ";
  public final static String SYNCHRONIZED = "Synchronized: ";
  public final static String SYNCHRONIZED_METHOD = "Synchronized method.";
  public final static String STATIC_MAP_FIELD = "Static map field: ";
  public final static String STATIC_SET_FIELD = "Static set field: ";
  public final static String STATIC_LIST_FIELD = "Static list field: ";
  public final static String STATIC_SIMPLE_FIELD = "Static field: ";
  public final static String MAP_FIELD = "Map field: ";
  public final static String SET_FIELD = "Set field: ";
  public final static String LIST_FIELD = "List field: ";
  public final static String QUEUE_FIELD = "Queue: ";
  public final static String SIMPLE_FIELD = "Field: ";
  public final static String ITERATING = "Iterating: ";
  public final static String ITERATED = "Iterated: ";
  public final static String MODIFIED = "Modified: ";
	public final static String ACCESSED = "Accessed: ";
  public final static String TAKEN = "Taken: ";

  /**
   * Prefixes for background work: scheduling and joining jobs, synchronous and asynchronous
   * display execution, and thread start.
   */
  public final static String SCHEDULED_JOB = "Scheduled job: ";
  public final static String JOINING_JOB = "Joining job: ";
  public final static String DISPLAY_SYNC_EXEC = "Display sync exec: ";
  public final static String DISPLAY_SYNC_EXECED = "Display sync execed: ";
  public final static String DISPLAY_ASYNC_EXEC = "Display async exec: ";
  public final static String STARTING_THREAD = "Starting thread: ";
}
