/*
 * Checks that the getFloorCoordinates query rewrites object placements in a deserialized IFC2x3
 * sample. setUp builds the shared metadata once, and every other helper and model depends on it.
 * The main test reads /sample.ifc and runs the query into a fresh target model. It then checks the
 * resulting placement locations, whether the building placement shares the world coordinate
 * system's direction objects, and that the input model is left unchanged. The second test expects
 * an empty model to fail.
 */
package com.quavetix.mvdlibtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.bimserver.emf.IfcModelInterface;
import org.bimserver.emf.MetaDataManager;
import org.bimserver.emf.PackageMetaData;
import org.bimserver.ifc.BasicIfcModel;
import org.bimserver.ifc.step.deserializer.Ifc2x3tc1StepDeserializer;
import org.bimserver.models.ifc2x3tc1.IfcAxis2Placement3D;
import org.bimserver.models.ifc2x3tc1.IfcBuilding;
import org.bimserver.models.ifc2x3tc1.IfcBuildingStorey;
import org.bimserver.models.ifc2x3tc1.IfcGeometricRepresentationContext;
import org.bimserver.models.ifc2x3tc1.IfcLocalPlacement;
import org.bimserver.models.ifc2x3tc1.IfcProduct;
import org.bimserver.models.ifc2x3tc1.IfcProject;
import org.bimserver.models.ifc2x3tc1.IfcSite;
import org.bimserver.models.ifc2x3tc1.IfcSpace;
import org.bimserver.models.ifc2x3tc1.IfcWall;
import org.bimserver.plugins.ModelHelper;
import org.junit.BeforeClass;
import org.junit.Test;

public class getFloorCoordinatesTest {

	private static MetaDataManager metaDataManager;
	private static PackageMetaData packageMetaData;

	@BeforeClass
	public static void setUp() throws Exception {
		metaDataManager = new MetaDataManager(Files.createTempDirectory("metadata"));
		metaDataManager.init(false);
		// The "ifc2x3tc1" schema must match the Ifc2x3tc1StepDeserializer, so that parsed objects
		// belong to this package.
		packageMetaData = metaDataManager.getPackageMetaData("ifc2x3tc1");
	}

	/**
	 * Each call wraps a new empty target model, so the two tests never share query output.
	 */
	private static ModelHelper helper() {
		return new ModelHelper(metaDataManager, new BasicIfcModel(packageMetaData, new HashMap<>()));
	}

	/**
	 * Takes the first instance of the type and throws IndexOutOfBoundsException when there is
	 * none. It casts on the assumption of a local placement with a 3D relative placement.
	 */
	private static IfcAxis2Placement3D placement(IfcModelInterface model, Class<? extends IfcProduct> type) {
		IfcProduct product = model.getAll(type).get(0);
		return (IfcAxis2Placement3D) ((IfcLocalPlacement) product.getObjectPlacement()).getRelativePlacement();
	}

	/**
	 * Compares only the first three coordinates, each within 1e-6.
	 */
	private static void assertLocation(IfcAxis2Placement3D placement, double x, double y, double z) {
		List<Double> coordinates = placement.getLocation().getCoordinates();
		assertEquals(x, coordinates.get(0), 1e-6);
		assertEquals(y, coordinates.get(1), 1e-6);
		assertEquals(z, coordinates.get(2), 1e-6);
	}

	@Test
	public void rewritesPlacementsUnderTheSite() throws Exception {
		Ifc2x3tc1StepDeserializer deserializer = new Ifc2x3tc1StepDeserializer();
		deserializer.init(packageMetaData);
		IfcModelInterface model;
		try (InputStream in = getClass().getResourceAsStream("/sample.ifc")) {
			// Passes 0 as the size and no progress listener.
			model = deserializer.read(in, "sample.ifc", 0, null);
		}

		// The reporter is null here, so the query has to run without one.
		IfcModelInterface result = new getFloorCoordinates().query(model, null, helper());

		IfcProject project = result.getAll(IfcProject.class).get(0);
		IfcAxis2Placement3D wcs = (IfcAxis2Placement3D) ((IfcGeometricRepresentationContext) project.getRepresentationContexts().get(0)).getWorldCoordinateSystem();
		IfcAxis2Placement3D building = placement(result, IfcBuilding.class);
		assertLocation(building, 77777.777, 77777.777, 77777.777);
		// assertSame checks identity: the building must reuse the world coordinate system's axis
		// and reference direction objects, not equal copies of them.
		assertSame(wcs.getAxis(), building.getAxis());
		assertSame(wcs.getRefDirection(), building.getRefDirection());
		// The storey lies (9000, -300, 77) from the building, and the space lies that same step
		// again from the storey.
		assertLocation(placement(result, IfcBuildingStorey.class), 86777.777, 77477.777, 77854.777);
		assertLocation(placement(result, IfcSpace.class), 95777.777, 77177.777, 77931.777);
		// The wall is expected at exactly the space's location.
		assertLocation(placement(result, IfcWall.class), 95777.777, 77177.777, 77931.777);
		// The site's own placement keeps its original coordinates.
		assertLocation(placement(result, IfcSite.class), 10, 20, 30);
		// In the input model the building still sits at (1, 2, 3), so the rewrite lands only in
		// the returned model.
		assertLocation(placement(model, IfcBuilding.class), 1, 2, 3);
	}

	@Test
	public void failsWithoutProject() {
		IfcModelInterface empty = new BasicIfcModel(packageMetaData, new HashMap<>());
		// An empty model holds no IfcProject, and the query is expected to fail with
		// IndexOutOfBoundsException.
		assertThrows(IndexOutOfBoundsException.class, () -> new getFloorCoordinates().query(empty, null, helper()));
	}
}
