package IxteDor;

/**
 * A field of a source: direct fields are named by type, name and path, the others by their
 * field info.
 */
public class FieldRef extends Expression {
	private final boolean direct;
	private final int type;
	private final String fieldName;
	private final Object path;
	private final FieldInfo fieldInfo;

	public FieldRef(int type, String fieldName, Object path) {
		// A direct field has no field info.
		this(true, type, fieldName, path, null);
	}

	public FieldRef(FieldInfo fieldInfo) {
		// An indirect field has only its field info, with type 0 and a null name and path.
		this(false, 0, null, null, fieldInfo);
	}

	private FieldRef(boolean direct, int type, String fieldName, Object path, FieldInfo fieldInfo) {
		this.direct = direct;
		this.type = type;
		this.fieldName = fieldName;
		this.path = path;
		this.fieldInfo = fieldInfo;
	}

	public boolean isDirect() {
		return direct;
	}

	public int getType() {
		return type;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getPath() {
		return path;
	}

	public FieldInfo getFieldInfo() {
		return fieldInfo;
	}
}
