package IxteDor;

/**
 * Tells whether a project filters rows by the user's permissions.
 */
public class PermissionChecker {
	private final Project project;

	public PermissionChecker(Project project) {
		this.project = project;
	}

	public boolean isEnabled() {
		return project != null && Util.toBoolean(project.getSettings().get("CheckPermissions"), false);
	}
}
