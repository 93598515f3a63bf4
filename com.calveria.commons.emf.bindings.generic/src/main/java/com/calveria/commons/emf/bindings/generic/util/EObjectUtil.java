package com.calveria.commons.emf.bindings.generic.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Set of utility functions made available to improve {@link EObject} handling.
 *
 */
@Deprecated
public final class EObjectUtil {

	/* Checks if the given {@link EObject} can be added to the provided {@link java.util.List}, according to the specified parameters */
	private static <T> boolean isAddable(EObject eObject, Class<T> clazz, boolean exactType) {
		// In exact mode the EClass's instance class name must equal clazz's name, so subclasses
		// are rejected even though they passed the isInstance check in the caller.
		if(!exactType || (exactType && eObject.eClass().getInstanceClassName().equals(clazz.getName())) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a list of all the objects of a given type that are contained within the context of the given {@link EObject}.<br>
	 * This type can be a base class.
	 * 
	 * @param context the {@link EObject} defining the context. This can be any {@link EObject} having a {@link Resource}
	 * @param clazz the {@link Class} that represents the type of objects to be found. Can be an abstract class.
	 */
	public static <T> List<T> getAllInstancesOf(EObject context, Class<T> clazz) {
		// flag set to false so that that the provided type can be a base class, not necessarily the exact class you want.
		return getAllInstancesInContextOf(context, clazz, false);
	}
	
	/**
	 * Returns a list of all the objects of a given type that are contained within the context of the given {@link EObject}.<br>
	 * This type can be a base class.
	 * 
	 * @param context the {@link EObject} defining the context. This can be any {@link EObject} having a {@link Resource}
	 * @param clazz the {@link Class} that represents the type of objects to be found. Can be an abstract class.
	 * @param exactType whether or not to limit the search to the exact class specified (safer but less flexible)
	 */
	static <T> List<T> getAllInstancesInContextOf(EObject context, Class<T> clazz, boolean exactType) {
		Assert.isNotNull(context);
		// The context object must be attached to a resource; a detached object fails this
		// assertion rather than yielding an empty list.
		Assert.isNotNull(context.eResource());
		return getAllInstancesInContextOfResource(context.eResource(), clazz, exactType);
	}
	
	/**
	 * Returns a list of all the objects of a given type that are contained within the context of the given {@link Resource}.<br>
	 * This type can be a base class.
	 * <p><b>NOTE</b> : this method will handle instances being contained over several resources.</p>
	 * 
	 * @param resource the {@link Resource} defining the context.
	 * @param clazz the {@link Class} that represents the type of objects to be found. Can be an abstract class.
	 * @param exactType whether or not to limit the search to the exact class specified (safer but less flexible)
	 * @return a list of instances.
	 */
	static <T> List<T> getAllInstancesInContextOfResource(Resource resource, Class<T> clazz, boolean exactType) {
		// Every resource returned for this resource's context is searched, so the result can span
		// several resources.
		List<Resource> resources = EcorePlatformUtil.getResources(resource);
		return getAllInstancesOf(resources, clazz, exactType);
	}
	
	
	/**
	 * Returns a list of all the objects of a given type that are contained within a {@link Resource}
	 * <p><b>NOTE</b> : this method will only handle one resource context.</p>
	 * 
	 * @param resource a {@link Resource} representing the resource in which the {@link EObject} instances search will be performed.
	 * @param clazz the {@link Class} of the {@link EObject} to be retrieved.
	 * @param exactType whether or not to limit the search to the exact class specified (safer but less flexible)
	 * @return a list of instances.
	 */
	static <T> List<T> getAllInstancesOf(Resource resource, Class<T> clazz, boolean exactType) {
		Assert.isNotNull(resource);
		List<T> instances = new ArrayList<T>();
		// getAllContents walks the whole containment tree of the resource, including its roots, so
		// results follow that traversal order.
		TreeIterator<EObject> objects = resource.getAllContents();
		while(objects.hasNext()) {
			EObject object = objects.next();
			// isInstance runs first so the cast below cannot fail; isAddable can only narrow the
			// match further, never widen it.
			if(clazz.isInstance(object) && isAddable(object, clazz, exactType)) {
				instances.add(clazz.cast(object));
			}
		}
		return instances;
	}

	/**
	 * Returns all instances of an {@link EObject} type in a given list of {@link Resource resources}.
	 * @param resources the {@link List list} of {@link Resource resources} to parse in order to find out the {@link EObject} instances.
	 * @param clazz the type of the {@link EObject} to be retrieved.
	 * @param exactType whether or not to limit the search to the exact class specified (safer but less flexible)
	 * @return a {@link List} object used to store all the relevant instances.
	 */
	static <T> List<T> getAllInstancesOf(List<Resource> resources, Class<T> clazz, boolean exactType) {
		Assert.isNotNull(resources);
		List<T> instances = new ArrayList<T>();
		// Results are concatenated in list order; an empty list yields an empty result.
		for(Resource resource : resources) {
			instances.addAll(getAllInstancesOf(resource, clazz, exactType));
		}
		return instances;
	}
	
	/**
	 * Returns the {@link EClassifier} whose name corresponds to the simple name of the given {@link Class}
	 *  @param rootEPackage the {@link EPackage EPackage} at the root of the package hierarchy.
	 *  @param clazz the {@link Class} from which the simple name will be retrieved.
	 *  @return the {@link EClassifier} which name corresponds to the simple name of the class. <code>null</code> otherwise.
	 */
	public static EClassifier getEClassifierFor(EPackage rootEPackage, Class<?> clazz) {
		Assert.isNotNull(rootEPackage);
		Assert.isNotNull(clazz);
		// Only the simple name is used, so the Java package of clazz plays no part in the match.
		return getEClassifierFor(rootEPackage, clazz.getSimpleName());
	}
	
	private static EClassifier getEClassifierFor(EPackage ePackage, String name) {
		EClassifier eClassifier = null;
		// A null package returns null here instead of failing an assertion.
		if(ePackage != null) {
			// Matching is by name only, and the parent package is checked before any subpackage.
			eClassifier = ePackage.getEClassifier(name);
			if(eClassifier != null) {
				return eClassifier;
			} else {
				// Subpackages are searched depth-first in list order, so if two subpackages hold
				// the same name, the first one found wins.
				for(Iterator<EPackage> iterator = ePackage.getESubpackages().iterator(); iterator.hasNext(); ) {
					EPackage childPackage = iterator.next();
					eClassifier = getEClassifierFor(childPackage, name);
					if(eClassifier != null) {
						return eClassifier;
					}
				}
			}
		}
		return null;
	}
	
}
