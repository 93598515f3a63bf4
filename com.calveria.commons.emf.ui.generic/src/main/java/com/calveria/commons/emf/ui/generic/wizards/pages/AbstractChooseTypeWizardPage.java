package com.calveria.commons.emf.ui.generic.wizards.pages;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.ui.generic.internal.Activator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.artop.ecl.platform.messages.PlatformMessages;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.artop.ecl.platform.ui.widgets.WidgetFactory;
import org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Base WizardPage pour la sélection d'un type d'un EClass
 * 
 * 
 */
public abstract class AbstractChooseTypeWizardPage extends AbstractWizardPage {
	
	/** Nom de la page */
	private static final String PAGE_NAME = "com.calveria.commons.emf.ui.generic.wizards.pages.AbstractChooseTypeWizardPage"; //$NON-NLS-1$

	/** La fabrique de widgets. */
	protected IWidgetFactory widgetFactory = new WidgetFactory();

	/** Le type sélectionné. */
	protected Class<?> selectedType;

	/** Type hérités. */
	private List<Class<?>> inheritedTypes;

	/** La combobox permettant la selection du type de l'objet. */
	private Combo comboType;

	/**
	 * Main constructor.
	 */
	protected AbstractChooseTypeWizardPage() {
		super(PAGE_NAME);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doCreateControl(org.eclipse.swt.widgets.Composite)
	 */
	protected void doCreateControl(Composite parent) {
		/* Initialize the container Composite */

		setTitle(doGetTitle());
		setDescription(doGetDescription());
		initializeDialogUnits(parent);
		GridLayout layout = new GridLayout();
		// Two columns: the label and then the combo on the same row.
		layout.numColumns = 2;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(layout);

		/* Generate the page content */

		createPageContent(composite);

		setControl(composite);
	}

	/**
	 * Créée la composition des controleurs de la page.
	 * 
	 * @param composite
	 *            container parent des controleurs.
	 */
	protected void createPageContent(Composite composite) {
		String key = "_UI_Wizards_chooseTypeWizard_label_type"; //$NON-NLS-1$
		String labelText = Activator.INSTANCE.getString(key);

		widgetFactory.createLabel(composite, labelText);

		// Chargement du combo avec les nouvelles catégories possibles
		this.comboType = widgetFactory.createCombo(composite, SWT.READ_ONLY, true, 1);

		// The combo must exist before this call, because fillComboItems does nothing while
		// comboType is null.
		fillComboItems();

		this.comboType.setVisibleItemCount(8);

		this.comboType.addSelectionListener(new SelectionListener() {

			/**
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = comboType.getSelectionIndex();
				selectionChanged(selectionIndex);
				// Buttons are refreshed after selectedType changes, so Next and Finish follow the
				// new doIsPageComplete result.
				getContainer().updateButtons();
			}

			/**
			 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Selection changed.
	 * 
	 * @param newSelectionIndex
	 *            new selection index
	 */
	protected void selectionChanged(int newSelectionIndex) {
		// Index 0 is the blank entry added by getComboItems, and -1 means nothing is selected.
		// Both clear the selected type, which leaves the page incomplete.
		if (newSelectionIndex <= 0) {
			this.selectedType = null;
		} else {
			// Items are shifted by one because of the leading blank entry, so item 3 maps to
			// inheritedTypes.get(2). This holds only while the cached list is the one the combo
			// was filled from.
			this.selectedType = inheritedTypes.get(newSelectionIndex - 1);
		}
	}

	/**
	 * Chargement les items de la combobox.
	 */
	protected final void fillComboItems() {
		// Before createPageContent has built the combo this is a no-op. Otherwise it drops the
		// cached types, so doGetInheritedTypes is called again and subclasses can refresh the list
		// this way.
		if (this.comboType != null) {
			// On supprime la liste d'objets existants
			this.inheritedTypes = null;

			// Chargement du combo avec les nouvelles catégories possibles
			this.comboType.setItems(getComboItems());
			// A selection set in code does not notify the selection listener, so selectedType
			// keeps its previous value after a refill.
			this.comboType.select(-1);
		}
	}

	/**
	 * On récupère les noms de chaque type pour remplir la combobox.
	 * 
	 * @return les noms des types
	 */
	private String[] getComboItems() {
		// Création de celle ci
		List<String> comboItems = new ArrayList<String>();
		// On ajoute un item null pour dire qu'il n'y a encore
		// aucun type de choisi
		comboItems.add(""); //$NON-NLS-1$
		// The blank first entry is followed by one entry per type, by simple name. Types that
		// share a simple name in different packages show as identical entries.
		for (Class<?> type : getInheritedTypes()) {
			comboItems.add(type.getSimpleName());
		}

		String[] items = comboItems.toArray(new String[0]);
		return items;
	}

	/**
	 * Retourne la liste des types hérités.
	 * 
	 * @return la liste des types hérités.
	 */
	protected abstract List<Class<?>> doGetInheritedTypes();

	/**
	 * Retourne la liste des types hérités, mise en cache et triée si nécessaire.
	 * 
	 * @return les types.
	 */
	protected final List<Class<?>> getInheritedTypes() {
		// Computed once and cached until fillComboItems clears the cache.
		if (this.inheritedTypes == null) {
			List<Class<?>> types = doGetInheritedTypes();

			// A null list from the subclass is logged as an error and treated as empty, so the
			// combo then shows only the blank entry.
			if (types == null) {
				String message = NLS.bind(PlatformMessages.error_mustNotBeNull, "types"); //$NON-NLS-1$
				PlatformLogUtil.logAsError(Activator.getPlugin(), new RuntimeException(message));
				types = new ArrayList<Class<?>>();
			}

			if (sortTypes()) {
				// Sorts the list returned by the subclass in place, so that list must be
				// modifiable and is changed for the subclass too.
				Collections.sort(types, new Comparator<Class<?>>() {
					/**
					 * {@inheritDoc}
					 * 
					 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
					 */
					public int compare(Class<?> o1, Class<?> o2) {
						// Only simple names are compared. The sort is stable, so equal names keep
						// the order the subclass gave.
						return o1.getSimpleName().compareTo(o2.getSimpleName());
					}
				});
			}
			this.inheritedTypes = types;
		}
		return this.inheritedTypes;
	}

	/**
	 * Indique si les types doivent être triés par nom simple.
	 * 
	 * @return vrai pour trier les types.
	 */
	protected boolean sortTypes() {
		// Override to return false to keep the order from doGetInheritedTypes.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doGetDescription()
	 */
	protected String doGetDescription() {
		String key = "_UI_Wizards_chooseTypeWizard_description"; //$NON-NLS-1$
		String message = Activator.INSTANCE.getString(key);
		return message;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doGetTitle()
	 */
	protected String doGetTitle() {
		String key = "_UI_Wizards_chooseTypeWizard_title"; //$NON-NLS-1$
		String message = Activator.INSTANCE.getString(key);
		return message;
	}

	/**
	 * Une fois qu'un type a été choisi, la page est completée.
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doIsPageComplete()
	 */
	@Override
	protected boolean doIsPageComplete() {
		// Complete only once a non-blank entry has been chosen or setSelectedType was called with
		// a type.
		if (this.selectedType != null) {
			return true;
		}
		return false;
	}

	/**
	 * Retourne un status "OK".
	 * 
	 * @see org.artop.ecl.platform.ui.wizards.pages.AbstractWizardPage#doValidateRules()
	 */
	@Override
	protected IStatus doValidateRules() {
		// No rules apply here. Completion depends only on doIsPageComplete.
		return new Status(IStatus.OK, Activator.INSTANCE.getSymbolicName(), null);
	}

	/**
	 * Retourne le type sélectionné par l'utilisateur.
	 * 
	 * @return le type sélectionné par l'utilisateur.
	 */
	public Class<?> getSelectedType() {
		return this.selectedType;
	}

	/**
	 * Affecte le type sélectionné par l'utilisateur.
	 * 
	 * @param type
	 *            nouveau type sélectionné
	 */
	protected final void setSelectedType(Class<?> type) {
		this.selectedType = type;
	}

}
