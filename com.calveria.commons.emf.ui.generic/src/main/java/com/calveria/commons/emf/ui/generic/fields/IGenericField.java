package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;

import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.widgets.Composite;

/**
 * Interface for GenericField.
 * 
 */
public interface IGenericField {

	/**
	 * Adds the given listener to the listeners notified in case the field's value changes.
	 * <p>
	 * If using {@link AbstractGenericField}, this method usually is already implemented and completely correct. Clients
	 * don't need to reimplement this method in those cases.
	 * </p>
	 */
	public void addFieldListener(IFieldListener listener);

	/**
	 * Removes the given listener as possible listener of value changes.
	 * <p>
	 * If using {@link AbstractGenericField}, this method usually is already implemented and completely correct. Clients
	 * don't need to reimplement this method in those cases.
	 * </p>
	 */
	public void removeFieldListener(IFieldListener listener);

	/**
	 * Gets property.
	 * 
	 * @return the property associated with this field, if any, retrieved from the {@linkplain IPropertyBinding property
	 *         binding} {@linkplain #getPropertyBinding()}.
	 */
	public IProperty getProperty();

	/**
	 * Gets propertyBinding.
	 * 
	 * @return the property binding associated with this field.
	 */
	public IPropertyBinding getPropertyBinding();

	/**
	 * Creates the contents of the field and puts it into the hierarchy as child widget of <code>parent</code>.
	 * <p>
	 * The result of calling this method should be a fully editable field, that has all necessary child widgets as well
	 * as all listeners attached to give it the required behaviour.
	 * </p>
	 * <p>
	 * The <code>parent</code> component's layout may contain several columns with an unknown horizontal alignment. The
	 * default implementation of this method fill horizontally into the given <code>parent</code> composite.
	 * </p>
	 * <p>
	 * If one or more given child widgets could not be created successfully, this method may throw exceptions of type
	 * {@link AssertionFailedException}.
	 * </p>
	 * 
	 * @param parent
	 *            the parent composite this field's contents is to be attached to.
	 */
	public void createContent(Composite parent);

	/**
	 * Triggers all refreshes needed to reflect the current state of the input on the field.
	 * <p>
	 * If using {@link AbstractGenericField}, this method usually is already implemented and completely correct. Clients
	 * of that parent class don't need to reimplement this method in those cases.
	 * </p>
	 * <p>
	 * In case this field is not yet initialized, this may result in a call to initialize the field, if this is allowed
	 * with respect to the current state of {@link #getPropertyBinding()}.
	 * </p>
	 * <p>
	 * In case of other reason to refresh the current field is, that one of the fields children has been changed, e.g. to
	 * "disabled" to indicate a certain meaning.
	 * </p>
	 * <p>
	 * In case only the text content changes, or even only the "editable" state, the method
	 * {@link AbstractGenericField#doRefreshField(IPropertyBinding)} should do it instead.
	 * </p>
	 */
	public void refreshField();

	/**
	 * Gets updatingModel.
	 * 
	 * @return <code>true</code> if actually updating model, <code>false</code> otherwise.
	 */
	public boolean isUpdatingModel();

	/**
	 * Returns true, in case this field is accessible in the current state of the input. In case anything is wrong,
	 * meaning there is no access to the input (the model element) or access is not allowed with respect to the state of
	 * this field, then <code>false</code> gets returned.
	 * 
	 * @return <code>true</code> if everything is ok, <code>false</code> otherwise
	 */
	public boolean isAccessible();

	/**
	 * Sets this field's input.
	 * <p>
	 * The <code>context</code> object is used as {@link IPropertyBinding} context object. The context object must be
	 * valid for the {@link EStructuralFeature} <code>feature</code>.
	 * </p>
	 * <p>
	 * The input must be not <code>null</code> where the context object and the feature must both be either <code>null</code>
	 * or not <code>null</code>. In the latter case the feature must be one of the property features.
	 * </p>
	 * 
	 * @param context
	 *            the new object context or <code>null</code>.
	 * @param feature
	 *            the feature of the context object.
	 */
	public void inputChanged(Object context, EStructuralFeature feature);

	/**
	 * Sets this field's input.
	 * <p>
	 * The <code>context</code> object is used as {@link IPropertyBinding} context object. The context object must be
	 * valid for the {@link IProperty} <code>property</code>.
	 * </p>
	 * <p>
	 * The input must be not <code>null</code> where the context object and the property must both be either
	 * <code>null</code> or not <code>null</code>. In the latter case the property must be one of the context objects
	 * properties. Otherwise refreshing the field will result in assertion failures!
	 * </p>
	 * 
	 * @param context
	 *            the new object context or <code>null</code>.
	 * @param property
	 *            the property of the context object.
	 */
	public void inputChanged(Object context, IProperty property);

	/**
	 * Sets this field's input to be a property binding.
	 * <p>
	 * The context object and {@link IProperty} <code>property</code> are retrieved from the property binding.
	 * </p>
	 * 
	 * @param propertyBinding
	 *            the new propertyBinding, never <code>null</code>
	 */
	public void inputChanged(IPropertyBinding propertyBinding);
}
