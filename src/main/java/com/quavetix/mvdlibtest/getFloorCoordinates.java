/*
 * Copies every object of the input model into the helper's target model, then re-places each
 * site's spatial tree in that copy. The first project's first representation context supplies the
 * world coordinate system axes, and a new point with fixed coordinates becomes the origin. Each
 * site is handed to Transform with that origin and those axes, and Transform walks down through
 * buildings, storeys and contained products. The edited target model is returned.
 */
package com.quavetix.mvdlibtest;

import java.util.List;

import nz.ac.auckland.cs.QueryInterface;

import org.bimserver.emf.IdEObject;
import org.bimserver.emf.IfcModelInterface;
import org.bimserver.emf.IfcModelInterfaceException;
import org.bimserver.models.ifc2x3tc1.IfcAxis2Placement3D;
import org.bimserver.models.ifc2x3tc1.IfcCartesianPoint;
import org.bimserver.models.ifc2x3tc1.IfcDirection;
import org.bimserver.models.ifc2x3tc1.IfcGeometricRepresentationContext;
import org.bimserver.models.ifc2x3tc1.IfcPlacement;
import org.bimserver.models.ifc2x3tc1.IfcProject;
import org.bimserver.models.ifc2x3tc1.IfcSite;
import org.bimserver.models.ifc2x3tc1.IfcSpatialStructureElement;
import org.bimserver.plugins.ModelHelper;
import org.bimserver.plugins.ObjectAlreadyExistsException;
import org.bimserver.plugins.Reporter;

import unnamed.Transform;

public class getFloorCoordinates implements QueryInterface {

	@Override
	public IfcModelInterface query(IfcModelInterface model, Reporter reporter, ModelHelper helper) throws IfcModelInterfaceException, ObjectAlreadyExistsException {
		for (IdEObject thing : model.getValues()) {
			helper.copy(thing, false);
		}
		
		IfcModelInterface new_model = helper.getTargetModel();
		
		// Takes the first project only, so a model with no project throws
		// IndexOutOfBoundsException here.
		IfcProject project = new_model.getAll(IfcProject.class).get(0);
		
		List<IfcSite> sites = new_model.getAll(IfcSite.class);
		
		// Throws ClassCastException if the first representation context is not a geometric one.
		IfcGeometricRepresentationContext geo_rep_context = IfcGeometricRepresentationContext.class.cast(project.getRepresentationContexts().get(0));
		IfcAxis2Placement3D wcs = IfcAxis2Placement3D.class.cast(geo_rep_context.getWorldCoordinateSystem());
		IfcCartesianPoint wcs_origin = ((IfcPlacement) wcs).getLocation(); // XXX: i don't think the origin should stay the same
		
		// Created in the target model, so the new origin point is part of the returned model.
		wcs_origin = helper.getTargetModel().createAndAdd(IfcCartesianPoint.class);
		
		// this redefines origin of site
		wcs_origin.getCoordinates().add(0, 77777.777 );
		wcs_origin.getCoordinates().add(1, 77777.777 );
		wcs_origin.getCoordinates().add(2, 77777.777 );
		
		
		// x wcs direction then z wcs direction
		IfcDirection wcs_x_axis = wcs.getRefDirection();
		IfcDirection wcs_z_axis = wcs.getAxis();
		
		Transform transform = new Transform(helper);
		// Every site gets the same point and direction objects, so all sites end up sharing them.
		for (IfcSite site : sites) {
			// for building, storey, space, so on
			transform.transformer(IfcSpatialStructureElement.class.cast(site), wcs_origin, wcs_x_axis, wcs_z_axis);
		}
		
		return helper.getTargetModel();
	}
}
