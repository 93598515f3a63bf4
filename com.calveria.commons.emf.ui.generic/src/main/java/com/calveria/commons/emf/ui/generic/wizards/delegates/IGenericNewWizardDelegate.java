package com.calveria.commons.emf.ui.generic.wizards.delegates;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.ui.generic.util.IFieldFactory;

import java.util.List;

import org.artop.ecl.emf.properties.PropertyFilter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Contract between a GenericNewWizard and the delegate that builds and edits one new model
 * element. initialize() runs only when the wizard is actually opened, so per-creation state
 * belongs there rather than in construction. Every page index passed to the per-page methods
 * should address one of the getNumberOfGenericNewWizardPages() pages. createPageContent must not
 * be called for an index unless canCreatePageContent returned true for that same index. The new
 * object has to be in the context, via addNewObjectToContext, while child pages edit it, and
 * removeNewObjectFromContext undoes that step. After a cancel, reset() is what makes the property
 * binding's new value reusable, so the delegate can serve another run of the wizard.
 * setPreviousPage is called before the next page is fetched, and performCustomValidation supplies
 * the status applied to the previous page, so page-specific validation belongs in those two
 * methods.
 */
public interface IGenericNewWizardDelegate {
    /**
     * Called by a <code>GenericNewWizard</code> to initialize the delegate
     * used to create new model elements.<br>
     * <br>
     * This method is called when the <code>GenericNewWizard</code> is actually
     * opened to create the new model element.
     */
    void initialize();

    /**
     * Adds the new object property value in the context.<br>
     * <br>
     * Such implementation is required for example when newly created object
     * will be displayed and edited by child wizard pages, so this new object
     * must be part of context to be edited.
     */
    void addNewObjectToContext();

    /**
     * Removes the new object property value from the context.
     */
    void removeNewObjectFromContext();

    /**
     * Returns whether the generic wizard pages corresponding to <code>index</code> are properly handled and can be created. If
     * this method returns <code>false</code>, <code>createPageContent</code> method should not be called on this
     * instance.
     * 
     * @return returns whether the generic wizard pages corresponding to <code>index</code> are properly handled and can be created.
     */
    boolean canCreatePageContent(int index);

    /**
     * Callback method used to indicate that controls corresponding to
     * <code>index</code> can be created on the specified <code>parent</code>
     * composite. Only controls that are meant to be used by the user should be
     * created in this method.
     * 
     * @param parent
     *            the parent composite to create the controls on.
     * @param index
     *            the index of the page to create.
     * @param fieldFactory
     *            the field factory used to create the controls for reused and
     *            for caching.
     */
    void createPageContent(Composite parent, int index, IFieldFactory fieldFactory);

    /**
     * Get the new object property value to create.
     * 
     * @return the new object property value to create.
     */
    Object getNewObjectPropertyValue();

    /**
     * Returns the number of pages the <code>GenericNewWizard</code> must
     * create. <br>
     * <br>
     * This number is used by the <code>GenericNewWizard</code> to ask the
     * delegate to create each pages.
     * 
     * @return the number of pages to create.
     * @see #createPageContent(Composite, int, IFieldFactory)
     */
    int getNumberOfGenericNewWizardPages();

    /**
     * Get the number of controls handled by a page.
     * 
     * @param index
     *            the index of the page containing the controls.
     * @return the number of controls handled by the page.
     */
    int getNumberOfControls(int index);

    /**
     * Get the page description.
     * 
     * @return the page description.
     * @param index
     *            the index of the page for which the corresponding model
     *            object is looked up.
     */
    String getPageDescription(int index);

    /**
     * Get the page title.
     * 
     * @return the page title.
     * @param index
     *            the index of the page for which the corresponding model
     *            object is looked up.
     */
    String getPageTitle(int index);

    /**
     * Get the wizard dialog title.
     * 
     * @return the wizard dialog title.
     * @param index
     *            the index of the page for which the corresponding model
     *            object is looked up.
     */
    String getWizardDialogTitle(int index);

    /**
     * Get wizard pages.
     * 
     * @return a list of the new <code>GenericNewWizard</code> pages.
     */
    List<IWizardPage> getPages();

    /**
     * Get the property binding used to bind props of the new object property
     * value to create.
     * 
     * @return the property binding used to bind on the new object property
     *         value.
     */
    IPropertyBinding getPropertyBinding();

    /**
     * Indicates if a given property is required to be valued or not.
     * 
     * @param index
     *            the index of the page corresponding to the given property.
     * @param property
     *            the property to test.
     * @return <code>true</code> if the given feature is required to be valued,
     *         <code>false</code> otherwise.
     */
    boolean isMandatory(int index, IProperty property);

    /**
     * Callback method called by the wizard that displays the current new object
     * property value to create when it is finished.
     * 
     * @param monitor
     *            the progress monitor used by the
     *            <code>GenericNewWizard</code> when performing a finish.
     * @return <code>true</code> if the finish was successful, <code>false</code>
     *         otherwise.
     */
    boolean performFinish(IProgressMonitor monitor);

	/**
	 * Callback method called by the wizard that displays the current new object property value to create when it is
	 * canceled.
	 * 
	 * @param monitor
	 *            the progress monitor used by the <code>GenericNewWizard</code> when performing a cancel operation.
	 * @return <code>true</code> if the cancel operation was successful, <code>false</code> otherwise.
	 * @see #reset()
	 */
    boolean performCancel(IProgressMonitor monitor);

    /**
     * Takes the same progress monitor and returns the same boolean success flag as performFinish
     * and performCancel. Unlike performCancel, its contract does not refer to reset(), so nothing
     * here requires the new value to be cleared on this path.
     */
    boolean performExit(IProgressMonitor monitor);

    /**
     * Resets (clean) the new value created corresponding to the property
     * binding to "reuse" it again.<br>
     * <br>
     * This method is required when the wizard is canceled.
     */
    void reset();

    /**
     * Sets the <code>PropertyFilter</code> to be used to create page with
     * the given <code>pageIndex</code> index.
     * 
     * @param pageIndex
     *            the index of the associated page.
     * @param propertyFilter
     *            the property filter associated to the page index.
     */
    void setDefaultPropertyFilter(int pageIndex, PropertyFilter propertyFilter);

    /**
     * Callback method called by the wizard that displays the current new object
     * property value to create before getting the next page. <br>
     * <br>
     * This method can be overridden by subclasses to perform validation for
     * example.
     * 
     * @param index
     *            the index of the previous page.
     * @param page
     *            the previous page.
     */
    void setPreviousPage(int index, IWizardPage page);

    /**
     * Callback method called before setting the previous page validation status
     * of the dialog.<br>
     * <br>
     * Any child-specific added validation should be done in the specified
     * method.
     * 
     * @return a status to determine if the previous page is correctly
     *         validated or not.
     */
    IStatus performCustomValidation();
}
