package IxteDor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls public methods of a target by slot; each slot is registered with a method name and its
 * parameter types.
 */
public class ReflectiveInvoker {
	private final Object target;
	private final Method[] methods;

	public ReflectiveInvoker(Object target, int slots) {
		this.target = target;
		// The number of slots is fixed here. A slot never registered fails when invoked.
		this.methods = new Method[slots];
	}

	public void register(int slot, String name, Class[] parameterTypes) throws NoSuchMethodException {
		// getMethod finds only public methods, inherited ones included, and needs the exact
		// parameter types.
		methods[slot] = target.getClass().getMethod(name, parameterTypes);
		methods[slot].setAccessible(true);
	}

	public Object invoke(int slot, Object... args) throws Exception {
		try {
			return methods[slot].invoke(target, args);
		} catch (InvocationTargetException e) {
			// Rethrows the callee's own exception. A cause that is not an Exception stays wrapped.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}
}
