/*
 * Stand-in for Artop ECL's CodeBlock, which is not served on Maven Central.
 * Written from its callers: runs code() read-only in the editing domain of its context object.
 */
package org.artop.ecl.emf.util;

import org.artop.ecl.platform.messages.PlatformMessages;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.osgi.util.NLS;

public abstract class CodeBlock<T> {

	private final Object context;

	private boolean nullContextAccepted;

	private boolean missingEditingDomainAccepted;

	public CodeBlock(Object context) {
		this.context = context;
	}

	public abstract T code();

	public CodeBlock<T> acceptNullContext() {
		nullContextAccepted = true;
		return this;
	}

	public CodeBlock<T> acceptMissingEditingDomain() {
		missingEditingDomainAccepted = true;
		return this;
	}

	/**
	 * Runs {@link #code()} while holding the editing domain of the context object, so that no write
	 * of WorkspaceTransactionUtil runs at the same time.
	 */
	public T execRO() {
		if (context == null) {
			Assert.isTrue(nullContextAccepted, NLS.bind(PlatformMessages.error_mustNotBeNull, "context")); //$NON-NLS-1$
			return code();
		}
		TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(context);
		if (editingDomain == null) {
			Assert.isTrue(missingEditingDomainAccepted || nullContextAccepted, NLS.bind(PlatformMessages.error_mustNotBeNull, "editingDomain")); //$NON-NLS-1$
			return code();
		}
		synchronized (editingDomain) {
			return code();
		}
	}

	/**
	 * A code block without result: its work is done in {@link #block()}.
	 */
	public abstract static class ReturnVoid extends CodeBlock<Object> {

		public ReturnVoid(Object context) {
			super(context);
		}

		public abstract void block();

		@Override
		public final Object code() {
			block();
			return null;
		}
	}
}
