/*
 * Edits a single-valued property as free text, followed by coefficient and unit labels and a "..."
 * button that opens NumberFormatSettingsDialog. When the text loses focus, its content goes to
 * handleNewPrimitiveValue, and a WrappedException from that path restores the binding's current
 * value. Confirming the dialog updates both labels and notifies the registered
 * INumberSettingsChangedListener objects. The field is itself such a listener, so another field's
 * event can update its labels. doRefreshField sets the refreshing flag so the focus handler does
 * not write programmatic text back.
 */
package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.generic.dialogs.NumberFormatSettingsDialog;
import com.calveria.commons.emf.ui.generic.listeners.INumberSettingsChangedListener;
import com.calveria.commons.emf.ui.generic.listeners.NumberSettingsChangedEvent;

import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class GenericNumberField extends AbstractGenericField implements IGenericButtonField, INumberSettingsChangedListener {

	protected Text text;

	protected Label labelCoef;

	protected Label labelUnit;

	protected Button button;

	/**
	 * Receivers of coefficient and unit changes. ListenerList ignores adding a listener that is
	 * already registered.
	 */
	private ListenerList listeners = new ListenerList();

	protected GenericNumberField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		super(object, feature, widgetFactory, customizer);
	}

	protected GenericNumberField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		super(object, property, widgetFactory, customizer);
	}

	protected GenericNumberField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		super(propertyBinding, widgetFactory, customizer);
	}

	@Override
	protected void initializeFields() {
		// Nothing to do
	}

	@Override
	protected void doCreateContent(Composite parent) {

		Assert.isNotNull(parent);
		String displayName = fPropertyBinding.getDisplayName();
		String description = fPropertyBinding.getDescription();
		// Creates the controls in the order label, text, coefficient label, unit label and button,
		// so the parent's layout gets one control per cell in that order.
		Label label = fWidgetFactory.createLabel(parent, displayName + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		label.setToolTipText(description);
		text = fWidgetFactory.createText(parent, 1, true);
		// The cast needs a single-valued binding. A null value is shown as an empty string.
		Object propertyValue = ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue();
		text.setText((propertyValue == null) ? "" : propertyValue.toString()); //$NON-NLS-1$
		text.setToolTipText(description);
		// If the property cannot be modified, the text is disabled and so never fires the focus
		// handler's write-back.
		text.setEnabled(fPropertyBinding.canModifyProperty());
		text.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent evt) {
			}

			public void focusLost(FocusEvent evt) {
				Text text = (Text) evt.widget;
				try {
					// While doRefreshField is running, the focus loss is not treated as a user
					// edit.
					if (!isRefreshingFields()) {
						String newValue = text.getText();
						handleNewPrimitiveValue((ISinglePropertyBinding) fPropertyBinding, newValue);
					}

				} catch (WrappedException e) {
					Object oldValue = ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue();
					text.setText((oldValue == null) ? "" : oldValue.toString()); //$NON-NLS-1$
				}
			}
		});

		// Both labels start empty and change only through the dialog or through settingsChanged.
		labelCoef = fWidgetFactory.createLabel(parent, "", SWT.BORDER, 1, true, 16); //$NON-NLS-1$
		labelCoef.setToolTipText("The coefficient that must be applied on this value."); //$NON-NLS-1$
		labelUnit = fWidgetFactory.createLabel(parent, "", SWT.NONE, 1, true, 16); //$NON-NLS-1$

		button = new Button(parent, SWT.PUSH);
		button.setText("..."); //$NON-NLS-1$
		button.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {

				// The dialog opens on the active workbench shell, pre-filled with the current
				// coefficient and unit label texts.
				NumberFormatSettingsDialog numberFormatSettingsDialog = new NumberFormatSettingsDialog(PlatformUI.getWorkbench().getDisplay()
						.getActiveShell(), labelCoef.getText(), labelUnit.getText());
				int result = numberFormatSettingsDialog.open();
				// Cancelling leaves the labels unchanged and fires no event.
				if (result == Window.OK) {
					String coefficient = numberFormatSettingsDialog.getCoefficient();
					String unit = numberFormatSettingsDialog.getUnit();

					labelCoef.setText(coefficient);
					labelUnit.setText(unit);
					fireNumberSettingsChanged(coefficient, unit);
				}
			}
		});
	}

	@Override
	protected void doInputChanged() {
		// Nothing to do
	}

	@Override
	protected void doRefreshField(IPropertyBinding propertyBinding) {
		// Brackets the setText so the focus handler sees a refresh in progress and does not write
		// the value back.
		setRefreshingFields(true);
		if (text != null) {
			Object value = ((ISinglePropertyBinding) propertyBinding).getPropertyValue();
			text.setText((value != null) ? value.toString() : ""); //$NON-NLS-1$
		}
		setRefreshingFields(false);
	}

	@Override
	public Button getButtonControl() {
		return button;
	}

	@Override
	public void settingsChanged(NumberSettingsChangedEvent event) {
		labelCoef.setText(event.getCoefficient());
		labelUnit.setText(event.getUnit());
	}

	protected void fireNumberSettingsChanged(String coefficient, String unit) {

		// Every registered listener gets the same event object, holding the coefficient and unit
		// strings from the dialog.
		NumberSettingsChangedEvent event = new NumberSettingsChangedEvent(coefficient, unit);
		// fireEvent
		for (Object listener : listeners.getListeners()) {
			((INumberSettingsChangedListener) listener).settingsChanged(event);
		}
	}

	public void addNumberSettingsChangedListener(INumberSettingsChangedListener listener) {
		listeners.add(listener);
	}

	public void removeNumberSettingsChangedListener(INumberSettingsChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean isAccessible() {
		// True only on a UI thread, where Display.getCurrent is non-null, and only while the text
		// exists and is not disposed.
		if (Display.getCurrent() != null && text != null && !text.isDisposed()) {
			return true;
		} else {
			return false;
		}
	}
}
