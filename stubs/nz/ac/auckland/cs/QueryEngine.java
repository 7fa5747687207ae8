// Stand-in for the query host that loads the plug-in: reads an IFC2x3 STEP file, runs the query on it
// with a fresh target model and writes the returned model as IFC STEP.
package nz.ac.auckland.cs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.bimserver.emf.IfcModelInterface;
import org.bimserver.emf.MetaDataManager;
import org.bimserver.emf.PackageMetaData;
import org.bimserver.ifc.BasicIfcModel;
import org.bimserver.ifc.step.deserializer.Ifc2x3tc1StepDeserializer;
import org.bimserver.ifc.step.serializer.Ifc2x3tc1StepSerializer;
import org.bimserver.plugins.ModelHelper;
import org.bimserver.plugins.PluginConfiguration;
import org.bimserver.plugins.Reporter;
import org.bimserver.plugins.serializers.ProjectInfo;

import com.quavetix.mvdlibtest.getFloorCoordinates;

public class QueryEngine {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: QueryEngine <input.ifc> <output.ifc>");
			System.exit(1);
		}
		MetaDataManager metaDataManager = new MetaDataManager(Files.createTempDirectory("metadata"));
		metaDataManager.init(false);
		PackageMetaData packageMetaData = metaDataManager.getPackageMetaData("ifc2x3tc1");
		Ifc2x3tc1StepDeserializer deserializer = new Ifc2x3tc1StepDeserializer();
		deserializer.init(packageMetaData);
		IfcModelInterface model;
		try (InputStream in = new FileInputStream(args[0])) {
			model = deserializer.read(in, args[0], Path.of(args[0]).toFile().length(), null);
		}
		ModelHelper helper = new ModelHelper(metaDataManager, new BasicIfcModel(packageMetaData, new HashMap<>()));
		Reporter reporter = new Reporter() {
			public void error(Throwable error) { System.err.println("error: " + error); }
			public void warning(String warning) { System.out.println("warning: " + warning); }
			public void info(String info) { System.out.println(info); }
		};
		IfcModelInterface result = new getFloorCoordinates().query(model, reporter, helper);
		Ifc2x3tc1StepSerializer serializer = new Ifc2x3tc1StepSerializer(new PluginConfiguration());
		serializer.init(result, new ProjectInfo(), true);
		try (OutputStream out = new FileOutputStream(args[1])) {
			serializer.writeToOutputStream(out, null);
		}
	}
}
