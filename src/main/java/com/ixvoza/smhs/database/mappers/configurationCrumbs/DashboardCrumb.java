/*
 * Groups a dashboard's module entries with the settings for newly added modules; both references
 * start null until their setters are called.
 */
package com.ixvoza.smhs.database.mappers.configurationCrumbs;

public class DashboardCrumb {
	private NewModuleCrumb newModuleCrumb;

	private ModuleCrumb[] modules;

	public ModuleCrumb[] getModules() {
		return modules;
	}

	public void setModules(ModuleCrumb[] modules) {
		this.modules = modules;
	}

	public NewModuleCrumb getNewModuleCrumb() {
		return newModuleCrumb;
	}

	public void setNewModuleCrumb(NewModuleCrumb newModuleCrumb) {
		this.newModuleCrumb = newModuleCrumb;
	}
}
