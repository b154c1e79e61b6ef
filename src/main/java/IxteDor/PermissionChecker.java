package IxteDor;

/**
 * Tells whether the rows a project reads are filtered by the user's permissions on the server,
 * as a cloud instance does; its reads then page by tokens.
 */
public class PermissionChecker {
	private final Project project;

	public PermissionChecker(Project project) {
		this.project = project;
	}

	public boolean isEnabled() {
		// A null project is never enabled, and false is the default for the setting.
		return project != null && Util.toBoolean(project.getSettings().get("IsCloudInstance"), false);
	}
}
