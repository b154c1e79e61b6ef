/*
 * Holds one table reference of a query: its catalog, schema, name and alias, an optional join,
 * derived-table links, a sample, hints and a position. Fields are set only through Builder, which
 * writes straight into the instance it created; build hands that same instance out, so a builder
 * should not be reused after build. toBuilder copies every field into a new builder, which is how
 * changed copies are made. Equality and hashing ignore case and look only at catalog, schema, name
 * and alias.
 */
package IxteDor;

import java.util.Objects;

/**
 * A table in a query: catalog, schema, name and alias, the join that follows it, and for a
 * derived table the select it stands for and that select's own table (getSubQuery). Instances
 * never change; the builder makes changed copies.
 */
public class TableRef {
	private String catalog;
	private String schema;
	private String name;
	private String alias;
	private Join join;
	private TableRef subQuery;
	private SelectNode select;
	private TableSample sample;
	private String hints;
	/**
	 * Stays -1 until a position is given through the builder.
	 */
	private int position = -1;

	public static Builder builder(String name) {
		return builder(null, null, name);
	}

	public static Builder builder(String catalog, String schema, String name) {
		Builder b = new Builder();
		b.ref.catalog = catalog;
		b.ref.schema = schema;
		b.ref.name = name;
		return b;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public Join getJoin() {
		return join;
	}

	public TableRef getSubQuery() {
		return subQuery;
	}

	public SelectNode getSelect() {
		return select;
	}

	public TableSample getSample() {
		return sample;
	}

	public String getHints() {
		return hints;
	}

	public int getPosition() {
		return position;
	}

	/** A stored table, not a derived one. */
	public boolean isPhysical() {
		return subQuery == null && select == null;
	}

	/** A derived table resolves to the table its select reads. */
	public TableRef resolve() {
		// Follows subQuery links recursively until it reaches a reference without one. For
		// example, a derived table whose subQuery is the physical table t resolves to t.
		return subQuery != null ? subQuery.resolve() : this;
	}

	/** A builder starting from this reference. */
	public Builder toBuilder() {
		return builder(catalog, schema, name).withAlias(alias).withJoin(join).withSubQuery(subQuery).withSelect(select)
				.withSample(sample).withHints(hints).withPosition(position);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TableRef)) return false;
		TableRef t = (TableRef) o;
		return Util.equalsIgnoreCase(catalog, t.catalog) && Util.equalsIgnoreCase(schema, t.schema)
				&& Util.equalsIgnoreCase(name, t.name) && Util.equalsIgnoreCase(alias, t.alias);
	}

	@Override
	public int hashCode() {
		// Lower-cases with Locale.ROOT so that names differing only in case hash alike, in line
		// with equals.
		return Objects.hash(Util.toLowerCase(catalog), Util.toLowerCase(schema), Util.toLowerCase(name), Util.toLowerCase(alias));
	}

	@Override
	public String toString() {
		// Alias, join and derived-table parts are left out. For example, schema s and name t with
		// no catalog give "s.t".
		return (catalog == null ? "" : catalog + ".") + (schema == null ? "" : schema + ".") + name;
	}

	public static class Builder {
		/**
		 * Created together with the builder; each with-method writes into it, and build returns
		 * it.
		 */
		private final TableRef ref = new TableRef();

		public Builder withCatalog(String catalog) {
			ref.catalog = catalog;
			return this;
		}

		public Builder withSchema(String schema) {
			ref.schema = schema;
			return this;
		}

		public Builder withAlias(String alias) {
			ref.alias = alias;
			return this;
		}

		public Builder withJoin(Join join) {
			ref.join = join;
			return this;
		}

		public Builder withSubQuery(TableRef subQuery) {
			ref.subQuery = subQuery;
			return this;
		}

		public Builder withSelect(SelectNode select) {
			ref.select = select;
			return this;
		}

		public Builder withSample(TableSample sample) {
			ref.sample = sample;
			return this;
		}

		public Builder withHints(String hints) {
			ref.hints = hints;
			return this;
		}

		public Builder withPosition(int position) {
			ref.position = position;
			return this;
		}

		public TableRef build() {
			return ref;
		}
	}
}
