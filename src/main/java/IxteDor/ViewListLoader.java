/*
 * Loads view names and their definitions by calling listViews and getView on a target object
 * through reflection, once per instance.
 */
package IxteDor;

import java.util.List;

class ViewListLoader extends ViewLoader {

    private ReflectiveInvoker invoker;

    private Object target;

    public ViewListLoader(Project proj, Object view) {
        super(proj);

        target = view;
        if (target != null) {
            enabled = true;
        }
    }

    @Override
    protected void load() throws Exception {
        // Names are set on the first load, even to an empty array, so later calls return at once.
        if (names != null) {
            return;
        }

        invoker = new ReflectiveInvoker(target, 2);

        invoker.register(0, "listViews", new Class[]{});

        invoker.register(1, "getView", new Class[]{String.class});

        Object viewNames = invoker.invoke(0);

        // Anything other than a List leaves empty arrays and does not call onViewsLoaded.
        if (viewNames instanceof List) {
            names = (String[]) ((List) viewNames).toArray(new String[0]);

            definitions = new String[names.length];

            for (int i = 0; i < names.length; i++) {
                Object view = invoker.invoke(1, new Object[]{names[i]});

                // A null view becomes an empty definition, and any other non-String value fails
                // the cast.
                if (view == null) {
                    definitions[i] = "";
                } else {
                    definitions[i] = (String) view;
                }
            }

            onViewsLoaded();
        } else {
            names = new String[0];
            definitions = new String[0];
        }
    }

    @Override
    protected boolean acceptView(int viewIndex, String columnName, QueryResult result) throws Exception {
        // Accepts no view for any column, whatever was loaded.
        return false;
    }

}
