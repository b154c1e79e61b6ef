package IxteDor;

/**
 * The catalog's routines: the stored procedures of the .RSB scripts. The catalog has no
 * functions of its own.
 */
public class RoutineCatalog {
	public static boolean isProcedure(String name) {
		// A procedure exists only as a resource named name plus .RSB; null never is one.
		return name != null && RequestFactory.resources().hasResource(name + ".RSB");
	}

	public static boolean isFunction(String name) {
		return false;
	}
}
