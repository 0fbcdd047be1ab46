/*
 * Holds the id of the current module, set through setCurrentModule.
 */
package app.core.manager;

public class ModuleManager {
	public long currentModuleId;

	public void setCurrentModule(long moduleId) {
		currentModuleId = moduleId;
	}
}
