package com.calveria.commons.example.wizards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.ui.generic.wizards.GenericNewWizard;
import com.calveria.commons.emf.ui.generic.wizards.delegates.GenericNewWizardDelegate;
import com.calveria.commons.emf.ui.generic.wizards.pages.AbstractChooseTypeWizardPage;
import com.calveria.commons.example.model.Book;
import com.calveria.commons.example.model.Magazine;

/**
 * The new-object wizard of the items of a library, contributed through newWizards. Item is abstract:
 * a first page chooses the type, and the new item of that type is added to the library, with the
 * fields of its properties, as the next page is shown.
 */
public class ItemWizardDelegate extends GenericNewWizardDelegate {

	private AbstractChooseTypeWizardPage chooseTypePage;

	public ItemWizardDelegate(Object propertyOwner, IProperty property, IPropertyBindingCustomizer customizer) {
		super(propertyOwner, property, customizer);
	}

	@Override
	public List<IWizardPage> getPages() {
		// The list from super must be modifiable. The choose-type page goes first, ahead of the
		// pages of super.
		List<IWizardPage> pages = super.getPages();
		// A new page on each call; chooseTypePage is always the last one made.
		chooseTypePage = new AbstractChooseTypeWizardPage() {
			@Override
			protected List<Class<?>> doGetInheritedTypes() {
				// Only these types are offered; a new concrete Item class must be added here to be
				// chosen.
				return new ArrayList<Class<?>>(Arrays.asList(Book.class, Magazine.class));
			}
		};
		pages.add(0, chooseTypePage);
		return pages;
	}

	@Override
	public void setPreviousPage(int index, IWizardPage previousPage) {
		// Coming from the choose-type page, the page is rebuilt for the chosen type. The value
		// type is set before reset and initialize, so that the new item is of that type.
		if (previousPage == chooseTypePage) {
			setValueType(chooseTypePage.getSelectedType());
			reset();
			initialize();
			Composite composite = (Composite) newWizardPage.getControl();
			for (Control control : composite.getChildren()) {
				control.dispose();
			}
			// The page's old field factory and manager are dropped before its content is created
			// again.
			GenericNewWizard wizard = (GenericNewWizard) newWizardPage.getWizard();
			wizard.removeFieldFactory(newWizardPage);
			wizard.removeFieldManager(newWizardPage);
			createPageContent(composite, index, wizard.getFieldFactory(newWizardPage));
			// Lays out again all descendants of the new controls, not only the composite.
			composite.layout(true, true);
		}
	}

	@Override
	public boolean performExit(IProgressMonitor monitor) {
		// the next wizard on the same items chooses its type again
		setValueType(null);
		return super.performExit(monitor);
	}
}
