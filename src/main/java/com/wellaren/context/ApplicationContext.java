/*
 * Builds the shared managers once, when the process starts, and makes every activity started
 * through it open in a new task. Screens read these public fields through their application
 * context.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.view.NavigationBar;

import app.core.data.forum.ForumSession;
import app.core.manager.ForumManager;
import app.core.manager.ModuleManager;
import app.core.manager.ModuleSettings;
import app.core.manager.ScreenTracker;
import app.core.manager.Settings;
import app.core.manager.ThemeManager;

/** The application: holds the managers every screen reaches. */
public class ApplicationContext extends Application {
	public ForumManager forumManager;
	public ThemeManager themeManager;
	public ForumSession forumSession;
	public ModuleManager moduleManager;
	public Settings settings;
	public ModuleSettings moduleSettings;
	public ScreenTracker screenTracker;
	public NavigationBar navigationBar;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco is set up before any screen can inflate its image views.
		Fresco.initialize(this);
		// ModuleSettings must exist first because the forum manager is built on it.
		moduleSettings = new ModuleSettings(this);
		forumManager = new ForumManager(moduleSettings);
		themeManager = new ThemeManager(this);
		forumSession = new ForumSession();
		moduleManager = new ModuleManager();
		settings = new Settings(this);
		screenTracker = new ScreenTracker();
		navigationBar = new NavigationBar();
	}

	/** Screens are started from this context too, outside any activity, so they need a new task. */
	@Override
	public void startActivity(Intent intent) {
		// The flag is added to the caller's own Intent object, so the caller sees it afterwards
		// too.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}
}
