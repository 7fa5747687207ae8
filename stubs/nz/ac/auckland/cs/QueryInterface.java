// Stand-in for the query host's plug-in interface, which no registry serves: only the member the plug-in overrides.
package nz.ac.auckland.cs;

import org.bimserver.emf.IfcModelInterface;
import org.bimserver.emf.IfcModelInterfaceException;
import org.bimserver.plugins.ModelHelper;
import org.bimserver.plugins.ObjectAlreadyExistsException;
import org.bimserver.plugins.Reporter;

public interface QueryInterface {

	IfcModelInterface query(IfcModelInterface model, Reporter reporter, ModelHelper helper)
			throws IfcModelInterfaceException, ObjectAlreadyExistsException;
}
