/*
 * Rewrites the placements of a spatial structure and everything under it in the helper's target
 * model. transformer visits the products contained in one element and the children it decomposes
 * into, passing each to transformProduct. For a spatial child, transformProduct first recurses
 * through transformer with an origin shifted by translate, then sets the child's own location and
 * axes. For any other product it sets only the location. translate always builds a new point, so
 * the point passed in is not modified.
 */
package unnamed;

import org.bimserver.emf.IfcModelInterfaceException;
import org.bimserver.models.ifc2x3tc1.IfcAxis2Placement3D;
import org.bimserver.models.ifc2x3tc1.IfcCartesianPoint;
import org.bimserver.models.ifc2x3tc1.IfcDirection;
import org.bimserver.models.ifc2x3tc1.IfcLocalPlacement;
import org.bimserver.models.ifc2x3tc1.IfcObjectDefinition;
import org.bimserver.models.ifc2x3tc1.IfcPlacement;
import org.bimserver.models.ifc2x3tc1.IfcProduct;
import org.bimserver.models.ifc2x3tc1.IfcRelContainedInSpatialStructure;
import org.bimserver.models.ifc2x3tc1.IfcRelDecomposes;
import org.bimserver.models.ifc2x3tc1.IfcSpatialStructureElement;
import org.bimserver.plugins.ModelHelper;
import org.bimserver.plugins.ObjectAlreadyExistsException;
import org.eclipse.emf.common.util.EList;

public class Transform {

	/**
	 * Used only by translate, to add new points to the target model.
	 */
	private ModelHelper modelHelper;
	
	public Transform (ModelHelper helper){
		modelHelper = helper;
	}
	
	/**
	 * Spatial elements recurse first, then get the given origin and axes. Other products only have
	 * their location set, and only when their local placement's relative placement is a 3D placement.
	 * Returns null when neither branch applies.
	 */
	public IfcAxis2Placement3D transformProduct(IfcProduct child, IfcCartesianPoint origin_point,
			IfcDirection x_axis, IfcDirection z_axis) throws IfcModelInterfaceException, ObjectAlreadyExistsException {
		IfcAxis2Placement3D child_placement;
		
		IfcAxis2Placement3D result = null;
		
		if (child instanceof IfcSpatialStructureElement) {
			// Assumes every spatial element has a local placement whose relative placement is 3D;
			// otherwise the casts throw ClassCastException.
			child_placement = IfcAxis2Placement3D.class.cast(IfcLocalPlacement.class.cast(child.getObjectPlacement()).getRelativePlacement());
			IfcCartesianPoint site_origin_point = ((IfcPlacement) child_placement).getLocation();
			
			IfcDirection site_x_axis = child_placement.getRefDirection();
			IfcDirection site_z_axis = child_placement.getAxis();

			// Example: an origin of (77777.777, 77777.777, 77777.777) becomes (86777.777,
			// 77477.777, 77854.777); each deeper spatial level adds the offset again, because the
			// shifted point is passed down.
			IfcCartesianPoint new_origin_point = translate(origin_point, 9000.0, -300.0, 77.0); // XXX: put these vars somewhere
			IfcDirection new_x_axis = x_axis;
			IfcDirection new_z_axis = z_axis;
			
			// recursive down
			transformer(IfcSpatialStructureElement.class.cast(child), new_origin_point, new_x_axis, new_z_axis); // TODO: change according to offset from previous
			
			// by here all children of this site/building/storey/space have had their coords changed
			
			((IfcPlacement) child_placement).setLocation(origin_point);
			// The child itself gets the unshifted origin and the axes passed in, while its
			// descendants received the shifted point; the point and direction objects are shared,
			// not copied.
			child_placement.setAxis(z_axis);
			child_placement.setRefDirection(x_axis);	
			
			result = child_placement;
			
		} else if (child.getObjectPlacement() instanceof IfcLocalPlacement && IfcLocalPlacement.class.cast(child.getObjectPlacement()).getRelativePlacement() instanceof IfcAxis2Placement3D)
		{
			// The checks in the condition above make these casts succeed.
			child_placement = IfcAxis2Placement3D.class.cast(IfcLocalPlacement.class.cast(child.getObjectPlacement()).getRelativePlacement());
			
			result = child_placement;
			((IfcPlacement) result).setLocation(origin_point);
		}
		return result;
	}

	public Object transformer(IfcSpatialStructureElement entity, IfcCartesianPoint origin_point,
			IfcDirection x_axis, IfcDirection z_axis) throws IfcModelInterfaceException, ObjectAlreadyExistsException
	{
		// first translate all IfcProduct derived elements in this structure
		EList doublechildren = entity.getContainsElements();
		// Every element of each containment relationship gets the same origin and axes, one level
		// deep; any recursion happens inside transformProduct.
		for (Object structure : doublechildren) {
			for (IfcProduct product : IfcRelContainedInSpatialStructure.class.cast(structure).getRelatedElements())
			{
				transformProduct(product, origin_point, x_axis, z_axis);
			}
		}
		
		//here translate IfcObjectDefinition instances aggregates
		EList doublechildren2 = entity.getIsDecomposedBy();
		// Each decomposition child is cast to IfcProduct, so a child that is not a product throws
		// ClassCastException.
		for (Object decomposes : doublechildren2) {
			for (IfcObjectDefinition child : IfcRelDecomposes.class.cast(decomposes).getRelatedObjects())
			{
				transformProduct(IfcProduct.class.cast(child), origin_point, x_axis, z_axis);
			}
		}
		// Always returns null; the placements returned by transformProduct are discarded above.
		return null;
	}
	
	public IfcCartesianPoint translate(IfcCartesianPoint point, Double x, Double y, Double z) throws IfcModelInterfaceException, ObjectAlreadyExistsException
	{
		IfcCartesianPoint new_point = modelHelper.getTargetModel().createAndAdd(IfcCartesianPoint.class);
		
		// Expects the point to have three coordinates; a 2D point throws IndexOutOfBoundsException
		// when index 2 is read.
		new_point.getCoordinates().add(0, new Double(point.getCoordinates().get(0) + x));
		new_point.getCoordinates().add(1, new Double(point.getCoordinates().get(1) + y));
		new_point.getCoordinates().add(2, new Double(point.getCoordinates().get(2) + z));
		
		return new_point;
	}
}
