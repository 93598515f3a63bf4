package com.calveria.commons.emf.ui.generic.util;

import com.calveria.commons.emf.bindings.generic.IPropertyBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Combo;

/**
 * Utility class which provide manager for {@link CCombo} representing choice of values for {@link IPropertyBinding}.
 * 
 */
public final class GenericCComboUtil {

  /**
   * Private constructor to prevent instantiation.
   */
  private GenericCComboUtil() {
  }

  /**
   * Query the property binding for choice of values and compute each value lavel.<br>
   * Then create array of String used to fill the CCombo input.
   * @param propertyBinding The property binding returns the choice of values associated to the property feature.
   * @return the array of all choice of values labels.
   */
  public static String[] createComboItems(IPropertyBinding propertyBinding) {
    return createComboItems(propertyBinding,null);
  }
  /**
   * Query the property binding for choice of values and compute each value lavel.<br>
   * Each value compatible with the filter are added to the array filter.
   * @param propertyBinding The property binding returns the choice of values associated to the property feature.
   * @param filter Filter string uses to select or deselect a value from the choice of values list.
   * @return the array of all choice of values labels matching the non empty <code>filter</code>parameter.
   */
  public static String[] createComboItems(IPropertyBinding propertyBinding,String filter) {
    // Stays empty, and is returned as is, when the binding offers no choices.
    String[] items = new String[] {};
    List<Object> choiceOfValues = propertyBinding.getChoiceOfValues();
    // getChoiceOfValues must not return null.
    if (!choiceOfValues.isEmpty()) {
      List<Object> choiceOfValueList = new ArrayList<Object>(choiceOfValues);
      List<Object> filteredValues = new ArrayList<Object>(choiceOfValues.size());
      // A null or empty filter keeps every value.
      if(filter!=null && filter.length()>0){
    	  for(int i=0;i<choiceOfValueList.size();i++){
    		  // The filter is matched against each value's label, not the value itself.
    		  if(select(filter, propertyBinding.getValueLabel(choiceOfValueList.get(i)))){
    			  filteredValues.add(choiceOfValueList.get(i));
    		  }
    	  }
      }else{
    	  filteredValues.addAll(choiceOfValueList);
      }
      // A comparator sorts the values before their labels are computed. Without one, the labels
      // themselves are sorted afterwards in natural String order, which is case-sensitive.
      if (propertyBinding.isSortChoices() && propertyBinding.getSortComparator() != null) {
        Collections.sort(filteredValues, propertyBinding.getSortComparator());
      }

      items = new String[filteredValues.size()];
      for (int i = 0, size = filteredValues.size(); i < size; i++) {
        Object value = filteredValues.get(i);
        String label = propertyBinding.getValueLabel(value);
        items[i] = label;
      }

      if (propertyBinding.isSortChoices() && propertyBinding.getSortComparator() == null) {
        Arrays.sort(items);
      }
      return items;
    } else {
      return items;
    }
  }
  
  /**
   * Upper case versus lower case accept only labelValue which respect the filter string value enablement from the beginning of the labelValue string.<br>
   * If a character is not enabled by the filter at a label string position, the function returns <code>false</code>, 
   * If the <code>filter</code> parameter is <code>null</code> or empty, the function returns <code>true</code>.<br>
   * The function iterates along the <code>filter</code> character sequence until all of its character are enabled by the <code>labelValue</code> string.
   * @param filter String which selects <code>labelValue</code> string values beginning with the same characters from their beginning.
   * @param labelValue Label value to select from the filter.
   * @return <code>true</code> if the filter string enable the labelValue string from the string beginning.
   * <code>false</code> if the labelValue string is not enabled by the filter from the beginning.
   */
  private static boolean select(String filter,String labelValue){
	boolean accepted = true;
	if(filter!=null && filter.length()>0){
		// A label shorter than the filter is rejected. This also keeps charAt below within bounds.
		if(filter.length()>labelValue.length())
			return false;
		// Case-insensitive prefix test: filter "ab" accepts "ABC" and "abx" but rejects "xab".
		for(int i=0;i<filter.length();i++){
			if(Character.toLowerCase(filter.charAt(i))!=Character.toLowerCase(labelValue.charAt(i))){
				accepted = false;
				break;
			}
		}
	}
	return accepted;
  }

  /**
   * Returns the selected combo value.
   * @param combo
   * @param propertyBinding
   * @return the selected combo value
   */
  public static Object getSelectedComboValue(CCombo combo, IPropertyBinding propertyBinding) {
	if (combo != null) {
      // The selected item is mapped back to a value by its label. With duplicate labels, the first
      // matching value in getChoiceOfValues wins.
      int index = combo.getSelectionIndex();
      if (index != -1) {
        String item = combo.getItem(index);
        for (Object value : propertyBinding.getChoiceOfValues()) {
          // getValueLabel must not return null for any choice.
          if (propertyBinding.getValueLabel(value).equals(item)) {
            return value;
          }
        }
      }
    }
    return null; // if nothing is selected.
  }

  /**
   * Returns the combo value index.
   * @param combo
   * @param propertyBinding
   * @return
   */
  public static int getComboItemIndexOf(CCombo combo, IPropertyBinding propertyBinding,Object value) {
    if (combo != null) {
      List<String> items = Arrays.asList(combo.getItems());
      // Lookup by label returns the first matching item, or -1 when the label is not in the combo.
      return items.indexOf(propertyBinding.getValueLabel(value));
    } else {
      return -1;
    }
  }

  /**
   * Returns the selected combo value.
   * @param combo
   * @param propertyBinding
   * @return the selected combo value
   */
  public static Object getSelectedComboValue(Combo combo, IPropertyBinding propertyBinding) {
	if (combo != null) {
      // Same label-based matching as the CCombo variant: duplicate labels resolve to the first
      // matching value.
      int index = combo.getSelectionIndex();
      if (index != -1) {
        String item = combo.getItem(index);
        for (Object value : propertyBinding.getChoiceOfValues()) {
          if (propertyBinding.getValueLabel(value).equals(item)) {
            return value;
          }
        }
      }
    }
    return null; // if nothing is selected.
  }

  /**
   * Returns the combo value index.
   * @param combo
   * @param propertyBinding
   * @return
   */
  public static int getComboItemIndexOf(Combo combo, IPropertyBinding propertyBinding,Object value) {
    if (combo != null) {
      List<String> items = Arrays.asList(combo.getItems());
      // Lookup by label returns the first matching item, or -1 when the label is not in the combo.
      return items.indexOf(propertyBinding.getValueLabel(value));
    } else {
      return -1;
    }
  }
  
}
