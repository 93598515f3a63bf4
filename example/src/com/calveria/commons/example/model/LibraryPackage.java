package com.calveria.commons.example.model;

import java.lang.reflect.Modifier;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

/**
 * The example's model: the package of model/library.ecore, registered by the plug-in's
 * generated_package extension. Each class of the model has a Java class of the same name in this
 * package, so that bindings and tree delegates can name it; its factory creates instances of those.
 */
public final class LibraryPackage {

	public static final String NS_URI = "http://www.calveria.com/commons/example/library"; //$NON-NLS-1$

	/**
	 * Loaded once, when the class is initialized. A missing /model/library.ecore or a missing Java
	 * class fails that initialization.
	 */
	public static final EPackage eINSTANCE = load();

	private LibraryPackage() {
	}

	private static EPackage load() {
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		// Registered on this resource set only, so the .ecore file loads without the global
		// registry.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl()); //$NON-NLS-1$
		URI uri = URI.createURI(LibraryPackage.class.getResource("/model/library.ecore").toString()); //$NON-NLS-1$
		Resource resource = resourceSet.getResource(uri, true);
		EPackage ePackage = (EPackage) resource.getContents().get(0);
		for (EClassifier classifier : ePackage.getEClassifiers()) {
			if (classifier instanceof EClass) {
				try {
					// Each EClass needs a Java class of exactly its name in this package, for
					// example Book for com.calveria.commons.example.model.Book.
					classifier.setInstanceClass(Class.forName(LibraryPackage.class.getPackage().getName() + "." + classifier.getName())); //$NON-NLS-1$
				} catch (ClassNotFoundException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		ePackage.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				Class<?> instanceClass = eClass.getInstanceClass();
				// Item is abstract, so creating one throws here; only Book, Magazine and the other
				// concrete classes can be created.
				if (eClass.getEPackage() != getEPackage() || Modifier.isAbstract(instanceClass.getModifiers())) {
					throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				try {
					// Instance classes need a public no-argument constructor and must extend
					// DynamicEObjectImpl.
					DynamicEObjectImpl eObject = (DynamicEObjectImpl) instanceClass.getConstructor().newInstance();
					eObject.eSetClass(eClass);
					return eObject;
				} catch (ReflectiveOperationException ex) {
					throw new IllegalStateException(ex);
				}
			}
		});
		// From here on the package is in no resource: its eResource() is null.
		resource.getContents().clear();
		return ePackage;
	}
}
