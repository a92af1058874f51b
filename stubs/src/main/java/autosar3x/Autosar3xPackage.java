/*
 * Stand-in for the AUTOSAR 3.x metamodel of the AUTOSAR tool platform, which no registry serves:
 * the EMF package of the element kinds the workflow tasks look for, built in code. Model files are
 * XMI files with the extension "arxml". Its validator checks EMF's own constraints (every
 * element needs a shortName) and warns about an ARPackage that holds nothing, counting how often
 * each rule was evaluated in the context map under STATISTICS.
 */
package autosar3x;

import java.util.Map;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EObjectValidator;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.autosar.AUTOSAR;
import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public class Autosar3xPackage extends EPackageImpl {
	public static final String eNS_URI = "urn:workflow-stubs:autosar3x";
	public static final String FILE_EXTENSION = "arxml";
	public static final String STATISTICS = "statistics";

	private static final Class<?>[] KINDS = { autosar3x.bswmodule.bswbehavior.BswBehavior.class,
			autosar3x.bswmodule.bswimplementation.BswImplementation.class, autosar3x.commonstructure.implementation.Implementation.class,
			autosar3x.ecucdescription.ModuleConfiguration.class, autosar3x.ecuresource.HWElement.class,
			autosar3x.swcomponent.components.ComponentType.class, autosar3x.swcomponent.datatype.computationmethod.CompuMethod.class,
			autosar3x.swcomponent.datatype.constants.ConstantSpecification.class, autosar3x.swcomponent.datatype.datatypes.Datatype.class,
			autosar3x.swcomponent.datatype.units.PhysicalDimension.class, autosar3x.swcomponent.datatype.units.Unit.class,
			autosar3x.swcomponent.modedeclaration.ModeDeclarationGroup.class, autosar3x.swcomponent.portinterface.PortInterface.class,
			autosar3x.swcomponent.swcinternalbehavior.InternalBehavior.class, autosar3x.system.fibex.fibexcore.FibexElement.class,
			autosar3x.system.fibex.fibexcore.corecommunication.AbstractSignal.class, autosar3x.system.System.class };

	public static final Autosar3xPackage eINSTANCE = create();

	private static Autosar3xPackage create() {
		Autosar3xPackage p = new Autosar3xPackage();
		p.setName("autosar3x");
		p.setNsPrefix("autosar3x");
		p.setNsURI(eNS_URI);
		p.setEFactoryInstance(new EFactoryImpl() {
			public EObject create(EClass eClass) {
				try {
					return (EObject) eClass.getInstanceClass().getConstructor(EClass.class).newInstance(eClass);
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(eClass.getName(), e);
				}
			}
		});
		EClass element = p.eClass("PackageableElement", PackageableElement.class);
		element.setAbstract(true);
		p.shortName(element);
		EClass arPackage = p.eClass("ARPackage", ARPackage.class);
		p.shortName(arPackage);
		p.contains(arPackage, "elements", element);
		p.contains(arPackage, "subPackages", arPackage);
		p.contains(p.eClass("AUTOSAR", AUTOSAR.class), "topLevelPackages", arPackage);
		for (Class<?> kind : KINDS) {
			p.eClass(kind.getSimpleName(), kind).getESuperTypes().add(element);
		}
		EPackage.Registry.INSTANCE.put(eNS_URI, p);
		EValidator.Registry.INSTANCE.put(p, new EObjectValidator() {
			public boolean validate(EClass eClass, EObject eObject, DiagnosticChain diagnostics, Map<Object, Object> context) {
				count(context, "emf.EObjectValidator");
				boolean valid = super.validate(eClass, eObject, diagnostics, context);
				if (eObject instanceof ARPackage) {
					count(context, "autosar3x.ARPackage.notEmpty");
					ARPackage pkg = (ARPackage) eObject;
					if (pkg.getElements().isEmpty() && pkg.getSubPackages().isEmpty() && diagnostics != null) {
						diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING, eNS_URI, 1,
								"The package " + EObjectValidator.getObjectLabel(eObject, context) + " is empty", new Object[] { eObject }));
					}
				}
				return valid;
			}

			@SuppressWarnings("unchecked")
			private void count(Map<Object, Object> context, String rule) {
				if (context != null && context.get(STATISTICS) instanceof Map) {
					((Map<String, Integer>) context.get(STATISTICS)).merge(rule, 1, Integer::sum);
				}
			}
		});
		return p;
	}

	/** A resource set that reads and writes AUTOSAR model files. */
	public static ResourceSet createResourceSet() {
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getPackageRegistry().put(eNS_URI, eINSTANCE);
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(FILE_EXTENSION, new XMIResourceFactoryImpl());
		return resourceSet;
	}

	private EClass eClass(String name, Class<?> instanceClass) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		c.setInstanceClass(instanceClass);
		getEClassifiers().add(c);
		return c;
	}

	private void shortName(EClass c) {
		EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
		a.setName("shortName");
		a.setEType(EcorePackage.Literals.ESTRING);
		a.setLowerBound(1);
		c.getEStructuralFeatures().add(a);
	}

	private void contains(EClass c, String name, EClass type) {
		EReference r = EcoreFactory.eINSTANCE.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(true);
		r.setUpperBound(-1);
		c.getEStructuralFeatures().add(r);
	}
}
