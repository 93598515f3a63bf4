/*
 * A creation wizard page that hands its title, description, column count, content and
 * previous-page handling to a delegate, each call keyed by this page's position in the wizard. The
 * field factory and field manager come from the owning wizard, which must be a GenericNewWizard,
 * and are removed when the page is hidden, at which point the delegate is also reset. Validation
 * checks the delegate's new object in three stages: EMF diagnostics, then mandatory properties,
 * then the delegate's own check. A stage runs only while the status so far is OK. Each field
 * change reruns validation and updates the page status and completion.
 */
package com.calveria.commons.emf.ui.generic.wizards.pages;

import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.registry.PropertyBindingRegistry;
import com.calveria.commons.emf.ui.generic.fields.IGenericComboField;
import com.calveria.commons.emf.ui.generic.fields.IGenericField;
import com.calveria.commons.emf.ui.generic.fields.IGenericStringField;
import com.calveria.commons.emf.ui.generic.internal.Activator;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;
import com.calveria.commons.emf.ui.generic.messages.GenericWizardsMessages;
import com.calveria.commons.emf.ui.generic.util.IFieldFactory;
import com.calveria.commons.emf.ui.generic.util.WizardConstraintFilter;
import com.calveria.commons.emf.ui.generic.wizards.GenericNewWizard;
import com.calveria.commons.emf.ui.generic.wizards.delegates.IGenericNewWizardDelegate;
import com.calveria.ecl.pluglet.scripting.validation.CachingDiagnostician;

import java.util.Collection;
import java.util.List;

import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.internal.util.LayoutUtil;
import org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Implémentation générique d'une page de wizard de création.
 * 
 * 
 */
public class GenericNewWizardPage extends AbstractWizardPage implements IGenericNewWizardPage {

	/** Le nom de la page. */
	static final String PAGE_NAME = "com.calveria.commons.emf.ui.generic.wizards.pages.GenericNewWizardPage";

	/** La délégation associée pour la construction du wizard. */
	protected IGenericNewWizardDelegate wizardDelegate;

	/**
	 * Main constructor.
	 * 
	 * @param wizardDelegate
	 *            délégation associée pour la construction du wizard.
	 */
	public GenericNewWizardPage(IGenericNewWizardDelegate wizardDelegate) {
		super(GenericNewWizardPage.PAGE_NAME);

		// Most methods call the delegate without a null check; only the title, description and
		// dialog-title methods fall back when it is null.
		this.wizardDelegate = wizardDelegate;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.IEclPlatformWizardPage#createPageContent(org.eclipse.swt.widgets.Composite)
	 */
	protected void createPageContent(Composite composite) {
		// When the delegate declines this index, the composite is left empty but still gets its
		// layout and becomes the page control.
		if (this.wizardDelegate.canCreatePageContent(getPageIndex())) {
			this.wizardDelegate.createPageContent(composite, getPageIndex(), getFieldFactory());
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.IEclPlatformWizardPage#getNumberOfControls()
	 */
	protected int getNumberOfControls() {
		// One value sets both the grid's column count and the span of separators, so each delegate
		// row lines up with a separator.
		return this.wizardDelegate.getNumberOfControls(getPageIndex());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.IEclPlatformWizardPage#createSeparator(org.eclipse.swt.widgets.Composite)
	 */
	final public void createSeparator(Composite parent) {
		createSeparator(parent, getNumberOfControls());
	}

	/**
	 * Met a jour le titre de la dialog.
	 */
	protected void updateWizardDialogTitle() {
		// getWizard() is null until the page has been added to a wizard; the null check lets this
		// call run before that.
		Wizard wizard = (Wizard)getWizard();
		if (wizard != null && this.wizardDelegate != null) {
			wizard.setWindowTitle(this.wizardDelegate.getWizardDialogTitle(getPageIndex()));
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doCreateControl(org.eclipse.swt.widgets.Composite)
	 */
	final protected void doCreateControl(Composite parent) {
		/* Initialize the container Composite */

		setTitle(doGetTitle());
		setDescription(doGetDescription());
		initializeDialogUnits(parent);
		GridLayout layout = new GridLayout();
		// With two controls per row, such as a label and a text, the grid has 2 columns and each
		// property takes one row.
		layout.numColumns = getNumberOfControls();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(layout);

		/* Generate the page content */

		createPageContent(composite);

		// Read after createPageContent, because the fields are only registered with the manager
		// while the content is built.
		GenericFieldManager fieldManager = getFieldManager();
		if (fieldManager != null) {
			Collection<IGenericField> fields = fieldManager.getManagedFields();
			for (IGenericField field : fields) {
				Control control = null;
				// Only text and combo fields get a width hint and horizontal grabbing; other field
				// kinds keep their default layout.
				if (field instanceof IGenericStringField) {
					control = ((IGenericStringField)field).getTextControl();
				} else if (field instanceof IGenericComboField) {
					control = ((IGenericComboField)field).getComboControl();
				} else {
					// TODO : A compléter si nécessaire
					continue;
				}
				LayoutUtil.setWidthHint(control, getMaxFieldWidth());
				LayoutUtil.setHorizontalGrabbing(control);
			}
		}

		setControl(composite);

		/* Update the wizard dialog title */

		updateWizardDialogTitle();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doGetDescription()
	 */
	protected String doGetDescription() {
		// An empty string is used when there is no delegate, so setDescription never receives null
		// from here.
		return (this.wizardDelegate != null ? this.wizardDelegate.getPageDescription(getPageIndex()) : new String());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doGetTitle()
	 */
	protected String doGetTitle() {
		return (this.wizardDelegate != null ? this.wizardDelegate.getPageTitle(getPageIndex()) : new String());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doIsPageComplete()
	 */
	@Override
	protected boolean doIsPageComplete() {
		// Any page that is not the one shown reports itself incomplete, whatever its field values
		// are.
		if (!this.isCurrentPage()) {
			return false;
		}
		return validateRules().isOK();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doValidateRules()
	 */
	@Override
	protected IStatus doValidateRules() {
		IStatus status = new Status(IStatus.OK, Activator.getPlugin().getSymbolicName(), null);

		CachingDiagnostician diagnostician = new CachingDiagnostician();
		// Diagnostics run only for EObject values; for anything else the status stays OK and the
		// mandatory check runs next.
		Object newObjectPropertyValue = this.wizardDelegate.getNewObjectPropertyValue();
		if (newObjectPropertyValue instanceof EObject) {
			Diagnostic diagnostic = diagnostician.validate(
					(EObject)newObjectPropertyValue,
					new WizardConstraintFilter(),
					Diagnostic.INFO);
			int severity = diagnostic.getSeverity();
			String source = diagnostic.getSource();
			String message = new String();
			// For ERROR or WARNING, the message comes from the first child of that same severity
			// whose data begins with an EObject. For example, children WARNING then ERROR [eobj]
			// under an ERROR root give the second child's message. When no child matches, the
			// message is empty and the source is the root's.
			if (severity == Diagnostic.ERROR || severity == Diagnostic.WARNING) {
				for (Diagnostic child : diagnostic.getChildren()) {
					if (severity == child.getSeverity()) {
						List<?> data = child.getData();
						if (data != null && !data.isEmpty() && data.get(0) instanceof EObject) {
							source = child.getSource();
							message = child.getMessage();
							break;
						}
					}
				}
			}
			// The status takes the root severity, so an INFO result is not OK and skips the
			// mandatory and custom stages.
			status = new Status(severity, source, message);
		}

		if (status.getSeverity() == IStatus.OK) {
			// This assumes the wizard has a field manager for this page; the null check in
			// doCreateControl does not protect this line.
			Collection<IProperty> properties = getFieldManager().getManagedProperties();
			for (IProperty property : properties) {
				if (this.wizardDelegate.isMandatory(getPageIndex(), property)) {
					IPropertyBinding propertyBinding = PropertyBindingRegistry.INSTANCE.getPropertyBinding(newObjectPropertyValue, property, getPropertyBindingCustomizer());
					boolean raiseError = false;
					// Any binding that is not single-valued is cast as many-valued.
					if (propertyBinding instanceof ISinglePropertyBinding) {
						raiseError = (((ISinglePropertyBinding)propertyBinding).getPropertyValue() == null);
					} else {
						List<Object> values = ((IManyPropertyBinding)propertyBinding).getPropertyValues();
						// A null or empty list counts as a missing mandatory value, just as a null
						// single value does.
						raiseError = (values == null || (values != null && values.size() < 1));
					}
					if (raiseError) {
						String msg = NLS.bind(GenericWizardsMessages.error_mandatoryValue, propertyBinding.getDisplayName());
						status = new Status(IStatus.ERROR, Activator.getPlugin().getSymbolicName(), msg);
						// Only the first missing property, in the manager's order, is reported.
						break;
					}
				}
			}
		}

		if (status.getSeverity() == IStatus.OK) {
			// The delegate's status replaces the OK status as it is, so whatever it returns is the
			// result.
			status = this.wizardDelegate.performCustomValidation();
		}

		return status;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.calveria.commons.emf.ui.generic.wizards.pages.IGenericNewWizardPage#getPropertyBindingCustomizer()
	 */
	public IPropertyBindingCustomizer getPropertyBindingCustomizer() {
		// The customizer is chosen by the owner of the delegate's property binding, looked up in
		// the wizard.
		return ((GenericNewWizard)getWizard()).getPropertyBindingCustomizer(this.wizardDelegate.getPropertyBinding().getPropertyOwner());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.calveria.commons.emf.ui.generic.wizards.pages.IGenericNewWizardPage#prepareObject()
	 */
	public void prepareObject() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.calveria.commons.emf.ui.generic.wizards.pages.IGenericNewWizardPage#resetObject()
	 */
	public void resetObject() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#setPreviousPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public void setPreviousPage(IWizardPage page) {
		// The previous page is passed to the delegate with this page's index; nothing is passed to
		// the superclass.
		this.wizardDelegate.setPreviousPage(getPageIndex(), page);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// The superclass is told first, and only the hiding case is handled here.
		super.setVisible(visible);

		if (!visible) {
			// Hiding removes this page's factory and manager from the wizard and resets the
			// delegate, so the page keeps no field state after it is left.
			removeFieldFactory();
			removeFieldManager();

			this.wizardDelegate.reset();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.fields.IFieldListener#dialogFieldChanged(org.artop.ecl.platform.ui.fields.IField)
	 */
	public void dialogFieldChanged(IField field) {
		IStatus status = validateRules();
		updateStatus(status);
		// The page counts as complete when the message is null or the severity is WARNING, so
		// warnings never block it.
		setPageComplete((status.getMessage() == null || status.getSeverity() == IStatus.WARNING));
	}

	/**
	 * Retourne la fabrique de fields créée par le wizard pour cette page.
	 */
	protected final IFieldFactory getFieldFactory() {
		// Factory and manager are stored per page in the wizard; this page only asks for them,
		// passing itself as the key.
		return ((GenericNewWizard)getWizard()).getFieldFactory(this);
	}

	/**
	 * On retourne le FieldManager créé par le wizard pour cette page.
	 */
	protected final GenericFieldManager getFieldManager() {
		return ((GenericNewWizard)getWizard()).getFieldManager(this);
	}

	/**
	 * On supprime la fabrique de fields créée par le wizard pour cette page.
	 */
	protected final boolean removeFieldFactory() {
		return ((GenericNewWizard)getWizard()).removeFieldFactory(this);
	}

	/**
	 * On supprime le FieldManager créé par le wizard pour cette page.
	 */
	protected final boolean removeFieldManager() {
		return ((GenericNewWizard)getWizard()).removeFieldManager(this);
	}

	/**
	 * Retourne l'indice de la page parmi les pages du wizard.
	 * 
	 * @return l'indice de la page parmi les pages du wizard.
	 */
	private int getPageIndex() {
		// Pages are matched by identity; an unregistered page gets -1, which is passed to the
		// delegate unchanged.
		IWizardPage[] pages = getWizard().getPages();
		for (int index = 0; index < pages.length; index++) {
			if (pages[index] == this) {
				return index;
			}
		}
		return -1;
	}

}
