package com.calveria.commons.treeviewer;

import com.calveria.commons.treeviewer.dynamic.DynamicCategory;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Orders delegate item providers for display: categories come before everything else and sort
 * among themselves by label, and other items sort by wrapped class, then by label. Any pair
 * involving a non-delegate compares as equal.
 */
class DelegateItemProviderClosure implements Comparator<Object> {

	@Override
	public int compare(Object a, Object b) {
		if (a instanceof IDelegateItemProvider && b instanceof IDelegateItemProvider) {
			IDelegateItemProvider ad = (IDelegateItemProvider)a;
			boolean a_isCateg =
			                ad.isCategory()
			                || ad.getWrapped() instanceof DynamicCategory;
			String firstLabel =
			                ad.getText(ad.getWrapped());
			IDelegateItemProvider bd = (IDelegateItemProvider) b;
			String secondLabel =
			                bd.getText(bd.getWrapped());
			boolean b_isCateg =
			                bd.isCategory()
			                || bd.getWrapped() instanceof DynamicCategory;
			// no label text sorts as an empty label
			if (firstLabel == null) firstLabel = "";
			if (secondLabel == null) secondLabel = "";
			// categories always appear first, regardless of alphabetical
			// order or class comparison
			if (a_isCateg && !b_isCateg) return -1;
			if (!a_isCateg && b_isCateg) return 1;

			if (a_isCateg && b_isCateg)
				return numCmp(firstLabel, secondLabel);

			// Only reached when neither side is a category.
			int d = clsCmp(ad.getWrapped().getClass(),
					bd.getWrapped().getClass());
			if (d != 0) return d;

			//last resort, if everything is the same, compare labels
			return numCmp(firstLabel, secondLabel);
		}
		return 0;
	}

	/**
	 * Class comparison.
	 * It is assumed that the names of the classes follow the
	 * hierarchy of the object it encapsulates. So we simply compare their
	 * names.
	 *
	 * @param class1 A class
	 * @param class2 Another class
	 * @return value as per comparable
	 */
	protected int clsCmp(Class<?> class1, Class<?> class2) {
		if (class1 == class2) return 0;

		//find common ancestor, then compare the simple names of the
		//subclasses of that ancestor on each side
		Set<Class<?>> hierarchy = new HashSet<Class<?>>();
		// Collects the superclasses of class1, not class1 itself. Interfaces play no part.
		Class<?> sup = class1.getSuperclass();
		while (sup != null) {
			hierarchy.add(sup);
			sup = sup.getSuperclass();
		}

		Class<?> common2 = class2;
		sup = common2.getSuperclass();
		// Climbs from class2 until the next superclass is shared with class1. common2 is then the
		// class just below the common ancestor on that side, and sup is the ancestor, Object at
		// worst.
		while (sup != null && !hierarchy.contains(sup)) {
			common2 = sup;
			sup = common2.getSuperclass();
		}

		Class<?> common1 = class1;
		// Example: FolderNode extends AbstractNode and FileItem extends Object give common1
		// AbstractNode and common2 FileItem, so "Node" is compared with "FileItem".
		while (common1 != null && common1.getSuperclass() != sup) {
			common1 = common1.getSuperclass();
		}

		String name1 = common1.getSimpleName();
		String name2 = common2.getSimpleName();

		// Drops the 8-character "Abstract" prefix, so an abstract base sorts under its remaining
		// name.
		if (name1.startsWith("Abstract"))
          name1 = name1.substring(8);

		if (name2.startsWith("Abstract"))
          name2 = name2.substring(8);

		return name1.compareToIgnoreCase(name2);
	}

	protected int numCmp(String s1, String s2) {
        NumStr ns1 = new NumStr(s1), ns2 = new NumStr(s2);
        return ns1.compareTo(ns2);
    }

	/**
	 * A label split into a text prefix and an optional number, so that
	 * numbers compare by value.
	 */
	static class NumStr implements Comparable<NumStr> {
		String str;
		Long num;
		/**
		 * Trailing digits split the label, so "item12" gives "item" and 12. Otherwise the first
		 * digit run inside the leading identifier characters is taken: "v2 beta" gives "v" and 2.
		 * "a-1b" keeps no number because the scan stops at '-'. An empty label gives "" and no
		 * number.
		 */
		public NumStr(String s) {
			str=s;
			num=null;
			int l=s.length();
			int i=s.length()-1;
			for (;i>=0;i--) {
				if (s.charAt(i)<'0' || s.charAt(i)>'9')
					break;
			}
			i++;
			if (i!=l) {
				// trailing digits
				long v=0;
				str=s.substring(0, i);
				while (i<l)
					v=v*10+s.charAt(i++)-'0';
				num=v;
			} else {
				// first digits inside the leading identifier part
				for (i=0;i<l;) {
					char c=s.charAt(i++);
					if (c>='0' && c<='9') {
						int start=i-1;
						long v=c-'0';
						while (i<l) {
							char c1=s.charAt(i);
							if (c1>='0' && c1<='9')
								v=v*10+s.charAt(i++)-'0';
							else
								break;
						}
						num=v;
						str=s.substring(0, start);
						break;
					} else if (!Character.isJavaIdentifierPart(c))
						break;
				}
			}
		}

		@Override
		public int compareTo(NumStr o) {
			int d=str.compareToIgnoreCase(o.str);
			if (d==0)
				d=num==null?o.num==null?0:-1:o.num==null?1:num.compareTo(o.num);
			return d;
		}
	}
}
